/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.android.bbkcalculator.exchange;

public abstract class ExchangeBase {

}
