/*
 * Defines the SSO_USER_CONFIG table: its rows tie a user id to an instance id. INSTANCE_ID refers
 * to the primary key of SSO_INSTANCE_CONFIG, and jOOQ learns of that link through getReferences.
 */
package com.dorviza.wcr.sso.mgmt;

import java.util.Collections;
import java.util.List;

import org.jooq.ForeignKey;
import org.jooq.TableField;
import org.jooq.impl.SQLDataType;

/**
 * Table SSO_USER_CONFIG: the single sign-on settings of a user for an instance.
 */
public class SSOUserConfig extends BaseTable<SSOUserConfigRecord, SSOUserConfig>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Static fields are set up in text order, so this one has to stay above INSTANCE_FK, which
	 * reads it.
	 */
	public static final SSOUserConfig SSO_USER_CONFIG = new SSOUserConfig();

	/**
	 * Same CHAR(16) type as the ID it refers to.
	 */
	public final TableField<SSOUserConfigRecord, String> INSTANCE_ID = createField("INSTANCE_ID", SQLDataType.CHAR.length(16), this);
	public final TableField<SSOUserConfigRecord, String> USER_ID = createField("USER_ID", SQLDataType.CHAR.length(16), this);

	/** the instance configuration a user configuration belongs to */
	public static final ForeignKey<SSOUserConfigRecord, SSOInstanceConfigRecord> INSTANCE_FK =
			Keys.foreignKey(SSOInstanceConfig.SSO_INSTANCE_CONFIG.getPrimaryKey(), SSO_USER_CONFIG, SSO_USER_CONFIG.INSTANCE_ID);

	private SSOUserConfig()
	{
		super("SSO_USER_CONFIG", SSOUserConfigRecord.class);
	}

	@Override
	public List<ForeignKey<SSOUserConfigRecord, ?>> getReferences()
	{
		// The instance link is the only foreign key this table declares.
		return Collections.<ForeignKey<SSOUserConfigRecord, ?>>singletonList(INSTANCE_FK);
	}
}
