/*
 * A jOOQ record bound to the one SSO_USER_CONFIG table instance.
 */
package com.dorviza.wcr.sso.mgmt;

/**
 * A row of SSO_USER_CONFIG.
 */
public class SSOUserConfigRecord extends BaseRecord<SSOUserConfigRecord, SSOUserConfig>
{
	private static final long serialVersionUID = 1L;

	public SSOUserConfigRecord()
	{
		super(SSOUserConfig.SSO_USER_CONFIG);
	}
}
