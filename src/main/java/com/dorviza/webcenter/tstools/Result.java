/*
 * Immutable holder for the outcome of one troubleshooting check. The detail has no getter and
 * shows only through toString.
 */
package com.dorviza.webcenter.tstools;

/**
 * The outcome of one troubleshooting check: its value, the message for the user and, when there
 * is one, more detail.
 */
public class Result {

	private final ResultValue value;

	private final String message;

	private final String detail;

	public Result(final ResultValue value, final String message, final String detail) {
		this.value = value;
		this.message = message;
		this.detail = detail;
	}

	public ResultValue getValue() {
		return value;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// For example, BAD with message disk full and a null detail gives BAD: disk full. With
		// detail x it gives BAD: disk full (x).
		return value + ": " + message + (detail == null ? "" : " (" + detail + ")");
	}
}
