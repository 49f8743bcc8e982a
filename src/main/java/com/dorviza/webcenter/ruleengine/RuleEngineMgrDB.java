/*
 * Copies nothing. deepCopyRulesByProjectId only writes a FINE-level log entry that names the
 * project, so no database is read or written and the project keeps the rule set collection id it
 * already has. The context argument is not used.
 */
package com.dorviza.webcenter.ruleengine;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the rule engine's store: the rules that projects run are kept by the rule engine,
 * which is not part of this server. A project refers to its rules only by its rule set collection
 * id (Projects.RuleSet_Collection_ID), which is copied with the project.
 */
public class RuleEngineMgrDB
{
	private static final Logger _logger = LogMgr.getLogger(RuleEngineMgrDB.class);

	/**
	 * Gives a project that became a template its own copy of its rules. Without the rule engine
	 * there are no rules to copy: the project keeps its rule set collection id.
	 */
	public void deepCopyRulesByProjectId(AppContext ctx, String projectID)
	{
		_logger.log(Level.FINE, "No rule engine: the rules of project " + projectID + " stay with its rule set collection.");
	}
}
