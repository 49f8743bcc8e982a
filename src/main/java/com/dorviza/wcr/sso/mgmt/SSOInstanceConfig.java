/*
 * Defines the SSO_INSTANCE_CONFIG table: the ID and DELETED columns of BaseTable plus a NAME
 * column.
 */
package com.dorviza.wcr.sso.mgmt;

import org.jooq.TableField;
import org.jooq.impl.SQLDataType;

/**
 * Table SSO_INSTANCE_CONFIG: the configured single sign-on instances.
 */
public class SSOInstanceConfig extends BaseTable<SSOInstanceConfigRecord, SSOInstanceConfig>
{
	private static final long serialVersionUID = 1L;

	/**
	 * The only instance; its private constructor keeps it so.
	 */
	public static final SSOInstanceConfig SSO_INSTANCE_CONFIG = new SSOInstanceConfig();

	/**
	 * Unicode text of up to 255 characters.
	 */
	public final TableField<SSOInstanceConfigRecord, String> NAME = createField("NAME", SQLDataType.NVARCHAR.length(255), this);

	private SSOInstanceConfig()
	{
		super("SSO_INSTANCE_CONFIG", SSOInstanceConfigRecord.class);
	}
}
