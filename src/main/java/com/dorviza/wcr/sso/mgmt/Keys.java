/*
 * Hands out jOOQ unique and foreign keys to the table classes of this package by opening up
 * AbstractKeys' protected factory methods.
 */
package com.dorviza.wcr.sso.mgmt;

import org.jooq.ForeignKey;
import org.jooq.Record;
import org.jooq.Table;
import org.jooq.TableField;
import org.jooq.UniqueKey;
import org.jooq.impl.AbstractKeys;

/**
 * Makes the keys of the tables of this package.
 */
class Keys extends AbstractKeys
{
	static <R extends Record> UniqueKey<R> uniqueKey(Table<R> table, TableField<R, ?> field)
	{
		// A single-column unique key on field of table.
		return createUniqueKey(table, field);
	}

	static <R extends Record, U extends Record> ForeignKey<R, U> foreignKey(UniqueKey<U> key, Table<R> table, TableField<R, ?> field)
	{
		// A foreign key from field of table that refers to key.
		return createForeignKey(key, table, field);
	}
}
