/*
 * Holds one fixed int identifier as a compile-time constant, inlined into referencing classes.
 */
package app.res3;

public abstract class ResIdGroupE{
	public static final int firstId=2131492929;
}
