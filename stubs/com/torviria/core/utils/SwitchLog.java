// Stands in for the maker's UI core utilities (com.torviria.core.utils): widget switchable log.
// The built code names it only as a type.
package com.torviria.core.utils;

public class SwitchLog {
}
