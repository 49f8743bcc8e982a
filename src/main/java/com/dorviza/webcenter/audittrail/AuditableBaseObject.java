/*
 * Joins the shared BaseObject with the audit trail's equality check.
 */
package com.dorviza.webcenter.audittrail;

import com.dorviza.webcenter.src.root.BaseObject;

/**
 * A BaseObject whose changes are written to the audit trail.
 *
 * @param <T> the type itself
 */
public abstract class AuditableBaseObject<T extends AuditableBaseObject<T>> extends BaseObject implements AuditableObject<T>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Declared again as abstract so that every concrete subclass has to write its own comparison.
	 */
	@Override
	public abstract boolean auditTrailEquals(T other);
}
