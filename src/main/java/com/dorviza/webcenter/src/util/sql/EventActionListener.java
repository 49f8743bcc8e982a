/*
 * A single no-argument callback that returns nothing and declares no checked exceptions.
 */
package com.dorviza.webcenter.src.util.sql;

/**
 * An action to run once a transaction is over (see Connection.afterTransaction).
 */
public interface EventActionListener
{
	void executeAction();
}
