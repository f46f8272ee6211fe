/*
 * Holds one fixed int identifier as a compile-time constant, inlined into referencing classes.
 */
package app.res3;

public abstract class ResIdGroupC{
	public static final int firstId=2131231420;
}
