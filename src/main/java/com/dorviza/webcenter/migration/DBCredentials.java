/*
 * Serializable holder for the credentials an import runs with.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;

/**
 * The database credentials an import runs with.
 */
public class DBCredentials implements Serializable {

	private static final long serialVersionUID = 1L;
}
