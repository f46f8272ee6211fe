// Stands in for the maker's security-key SDK error type (com.vivo.seckeysdk.utils.SecurityKeyException),
// which the built code names only in a throws clause.
package com.vivo.seckeysdk.utils;

public class SecurityKeyException extends Exception {
}
