/*
 * Base of the jOOQ records of this package. It keeps a typed reference to the table, marks every
 * new record as not deleted, and gives the id column with its padding cut off.
 */
package com.dorviza.wcr.sso.mgmt;

import org.jooq.impl.UpdatableRecordImpl;

/**
 * A row of a BaseTable: identified by its ID, marked by DELETED instead of being removed.
 *
 * @param <R> the record type itself
 * @param <T> its table
 */
public abstract class BaseRecord<R extends BaseRecord<R, T>, T extends BaseTable<R, T>> extends UpdatableRecordImpl<R>
{
	private static final long serialVersionUID = 1L;

	/** the table this record belongs to */
	public final T TABLE;

	protected BaseRecord(T table)
	{
		super(table);
		TABLE = table;
		// A record made in code starts with DELETED false, so an insert that never sets the flag
		// stores false.
		setValue(TABLE.DELETED, false);
	}

	public String getId()
	{
		String id = getValue(TABLE.ID);
		// ID is CHAR(16), so shorter ids come back padded with blanks; trimming gives the id as it
		// was set.
		return id == null ? null : id.trim();
	}

	public void setId(String id)
	{
		setValue(TABLE.ID, id);
	}
}
