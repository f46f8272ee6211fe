/*
 * Groups four fixed int identifiers as compile-time constants, inlined into referencing classes.
 */
package app.res3;

public abstract class ResIdGroupB{
	public static final int firstId=2131165358;
	public static final int secondId=2131165368;
	public static final int thirdId=2131165381;
	public static final int fourthId=2131165382;
}
