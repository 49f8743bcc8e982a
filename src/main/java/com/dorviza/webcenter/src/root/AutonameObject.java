/*
 * Serializable carrier for a document type's naming rules; it declares no fields, so every
 * instance holds the same state.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * The automatic naming rules that a document type carries.
 */
public class AutonameObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * A new rules object equal to the given one.
	 */
	public AutonameObject clone(AutonameObject source)
	{
		return new AutonameObject();
	}
}
