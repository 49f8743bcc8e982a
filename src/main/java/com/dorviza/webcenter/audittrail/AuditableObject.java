package com.dorviza.webcenter.audittrail;

/**
 * An object whose changes are written to the audit trail.
 *
 * @param <T> the type it is compared with
 */
public interface AuditableObject<T>
{
	/**
	 * @return true when other holds the same values for everything the audit trail records
	 */
	boolean auditTrailEquals(T other);
}
