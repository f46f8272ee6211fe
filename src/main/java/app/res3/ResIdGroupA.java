/*
 * Groups three fixed int identifiers as compile-time constants, inlined into referencing classes.
 */
package app.res3;

public abstract class ResIdGroupA{
	public static final int firstId=2130968807;
	public static final int secondId=2130968809;
	public static final int thirdId=2130969310;
}
