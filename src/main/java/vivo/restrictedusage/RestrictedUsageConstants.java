/*
 * A constant holder whose private constructor blocks instantiation. It declares no other members.
 */
package vivo.restrictedusage;

public final class RestrictedUsageConstants {
    private RestrictedUsageConstants() {
    }
}
