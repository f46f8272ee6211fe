package common;

/**
 * Common supertype of the app's cipher services (SecurityKeyService); it declares no members.
 */
public interface CipherBase {
}
