package com.dorviza.webcenter.ruleengine;

/**
 * An error that an action of a rule reported when the rule was evaluated.
 */
public interface IActionError
{
	/**
	 * The text of the error, as shown in the rule notification.
	 */
	String getMessage();
}
