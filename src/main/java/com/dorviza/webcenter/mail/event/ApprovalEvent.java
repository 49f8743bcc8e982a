/*
 * Serializable record of an approval notification to send: the document version id and the stage
 * id.
 */
package com.dorviza.webcenter.mail.event;

import java.io.Serializable;

/**
 * An approval notification to be sent: the document version and the approval stage it is about.
 */
public class ApprovalEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String docVersionID;
	private final String stageID;

	public ApprovalEvent(String docVersionID, String stageID)
	{
		this.docVersionID = docVersionID;
		this.stageID = stageID;
	}
}
