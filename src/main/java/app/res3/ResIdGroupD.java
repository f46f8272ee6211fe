/*
 * Groups four fixed int identifiers as compile-time constants, inlined into referencing classes.
 */
package app.res3;

public abstract class ResIdGroupD{
	public static final int firstId=2131296474;
	public static final int secondId=2131296475;
	public static final int thirdId=2131296940;
	public static final int fourthId=2131296941;
}
