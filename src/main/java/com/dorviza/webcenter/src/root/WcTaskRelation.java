/*
 * Holds a successor task id and its predecessor task id, with change tracking on the setters, a
 * constructor that builds a new relation, and a helper that pulls the predecessor ids out of a
 * list of relations.
 */
package com.dorviza.webcenter.src.root;

import java.io.Serializable;
import java.util.Objects;
import java.util.Vector;

/**
 * A dependency between two project tasks: the task waits for its predecessor.
 */
public class WcTaskRelation extends BaseObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected String _TaskID = "";
	protected String _PredecessorID = "";

	@Override
	public void clear()
	{
		super.clear();
		_TaskID = "";
		_PredecessorID = "";
	}

	public String getTaskID()
	{
		return _TaskID;
	}

	public void setTaskID(String taskID)
	{
		if (!Objects.equals(_TaskID, taskID))
		{
			_TaskID = taskID;
			_Modified = true;
		}
	}

	public String getPredecessorID()
	{
		return _PredecessorID;
	}

	public void setPredecessorID(String predecessorID)
	{
		if (!Objects.equals(_PredecessorID, predecessorID))
		{
			_PredecessorID = predecessorID;
			_Modified = true;
		}
	}

	/**
	 * Creates an empty relation for the loaders to fill.
	 */
	public WcTaskRelation()
	{
	}

	public WcTaskRelation(String taskID, String predecessorID)
	{
		// Stores the ids directly, without the setters' null handling, and marks the new relation
		// modified, so a save writes it.
		_TaskID = taskID;
		_PredecessorID = predecessorID;
		_Modified = true;
	}

	/**
	 * The predecessor ids of the given relations, in order.
	 */
	public static Vector<String> getPredecessorIDsFromVector(Vector<WcTaskRelation> relations)
	{
		Vector<String> ids = new Vector<>();
		// A null list gives an empty result rather than null.
		if (relations != null)
		{
			for (WcTaskRelation relation : relations)
			{
				// Keeps list order and duplicates, so two relations to the same predecessor yield
				// that id twice.
				ids.add(relation.getPredecessorID());
			}
		}
		return ids;
	}
}
