/*
 * The three check outcomes; Result prints the constant name first in its toString.
 */
package com.dorviza.webcenter.tstools;

/**
 * The value of a troubleshooting check: passed, found a problem, or could not be run.
 */
public enum ResultValue {
	OK,
	BAD,
	SKIPPED
}
