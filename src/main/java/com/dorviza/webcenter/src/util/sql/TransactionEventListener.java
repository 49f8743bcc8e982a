/*
 * Callback contract for commit and rollback events. interest() says which event types a listener
 * wants. commitEvent reports a finished commit or rollback, and exception reports a failed one.
 * Each call carries the event type, whether it reached the database, and its nesting level.
 */
package com.dorviza.webcenter.src.util.sql;

/**
 * Listener told by a SubTransaction about its commits and rollbacks.
 */
public interface TransactionEventListener
{
	/**
	 * The kinds of event a listener can ask for.
	 */
	enum Type
	{
		COMMIT,
		ROLLBACK
	}

	/**
	 * What happened to the transaction.
	 */
	interface CommitInfo
	{
		Type type();

		/**
		 * @return true when the event reaches the database (outermost transaction)
		 */
		boolean real();

		/**
		 * @return the nesting level, 0 for the outermost transaction
		 */
		int level();
	}

	/**
	 * The transaction committed or rolled back (as asked for by interest()).
	 */
	void commitEvent(CommitInfo info);

	/**
	 * The commit or rollback failed with e.
	 */
	void exception(CommitInfo info, Exception e);

	/**
	 * @return the types of event this listener wants to hear about
	 */
	Type[] interest();
}
