/*
 * A jOOQ record bound to the one SSO_INSTANCE_CONFIG table instance.
 */
package com.dorviza.wcr.sso.mgmt;

/**
 * A row of SSO_INSTANCE_CONFIG.
 */
public class SSOInstanceConfigRecord extends BaseRecord<SSOInstanceConfigRecord, SSOInstanceConfig>
{
	private static final long serialVersionUID = 1L;

	public SSOInstanceConfigRecord()
	{
		super(SSOInstanceConfig.SSO_INSTANCE_CONFIG);
	}
}
