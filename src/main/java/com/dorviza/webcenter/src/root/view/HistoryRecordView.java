/*
 * Bundles a history record with an operator user and a delegator user; all three start null, and
 * the delegator can only be written here, through setDelegator.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.HistoryRecord;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;

/**
 * A history record with the user who did it and, for a delegate, the user it was done for.
 */
public class HistoryRecordView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The record itself starts null, so callers of getHistory must check it before use.
	 */
	protected HistoryRecord _History = null;
	protected User _Operator = null;
	protected User _Delegator = null;

	public HistoryRecord getHistory()
	{
		return _History;
	}

	public void setHistory(HistoryRecord history)
	{
		_History = history;
	}

	public User getOperator()
	{
		return _Operator;
	}

	public void setOperator(User operator)
	{
		_Operator = operator;
	}

	public void setDelegator(User delegator)
	{
		_Delegator = delegator;
	}
}
