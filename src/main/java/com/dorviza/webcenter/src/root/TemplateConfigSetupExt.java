/*
 * Adds nothing to TemplateConfigSetup; it is the type TemplateConfigSetupMgrDB returns.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;

/**
 * A template configuration as loaded by TemplateConfigSetupMgrDB.
 */
public class TemplateConfigSetupExt extends TemplateConfigSetup implements Serializable
{
	private static final long serialVersionUID = 1L;
}
