/*
 * Abstract class with no members, carrying no state or behavior.
 */
package com.torviria.widget.selection;

public abstract class SelectionHelperBase {
}
