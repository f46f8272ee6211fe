/*
 * Declares an empty abstract class with no members or behaviour.
 */
package com.android.bbkcalculator.keybord;

public abstract class KeyboardBase {
}
