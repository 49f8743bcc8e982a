/*
 * Base of the jOOQ table definitions in schema WEBCENTER. Each subclass is one table, with a
 * 16-character ID as its only key and a boolean DELETED column. Subclasses pass their record
 * class, which jOOQ uses to build records when it reads rows. The primary key is built on first
 * use through Keys.
 */
package com.dorviza.wcr.sso.mgmt;

import java.util.Collections;
import java.util.List;

import org.jooq.Schema;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.SQLDataType;
import org.jooq.impl.SchemaImpl;
import org.jooq.impl.TableImpl;

/**
 * A table of schema WEBCENTER whose rows (BaseRecords) have the id column ID (primary key) and
 * the deleted flag DELETED.
 *
 * @param <R> the record type
 * @param <T> the table type itself
 */
public abstract class BaseTable<R extends BaseRecord<R, T>, T extends BaseTable<R, T>> extends TableImpl<R>
{
	private static final long serialVersionUID = 1L;

	public static final Schema WEBCENTER = new SchemaImpl("WEBCENTER");

	/**
	 * Fixed length 16; values come back padded, which BaseRecord.getId trims.
	 */
	public final TableField<R, String> ID = createField("ID", SQLDataType.CHAR.length(16), this);
	public final TableField<R, Boolean> DELETED = createField("DELETED", SQLDataType.BOOLEAN, this);

	/**
	 * The class jOOQ instantiates for each row read from this table.
	 */
	private final Class<R> recordType;
	private UniqueKey<R> primaryKey;

	protected BaseTable(String name, Class<R> recordType)
	{
		super(name, WEBCENTER);
		this.recordType = recordType;
	}

	@Override
	public Class<R> getRecordType()
	{
		return recordType;
	}

	/**
	 * Built on the first call; synchronized so that concurrent first callers get the same key
	 * object.
	 */
	@Override
	public synchronized UniqueKey<R> getPrimaryKey()
	{
		if (primaryKey == null)
		{
			primaryKey = Keys.uniqueKey(this, ID);
		}
		return primaryKey;
	}

	@Override
	public List<UniqueKey<R>> getKeys()
	{
		// The primary key is the only key the table declares.
		return Collections.singletonList(getPrimaryKey());
	}
}
