package com.dorviza.jm.documents;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.SecureJDFParser;

import java.io.InputStream;
import java.util.Date;
import java.util.logging.Logger;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.resource.JDFNotification;

/**
 * Class to process milestone jmf notifications
 *
 */
public class JM_TMilestone {

	private static Logger sLogger = LogMgr.getLogger(JM_TMilestone.class);
	JDFNotification iJMF;
		
	/**
	 * Constructor for incoming milestones
	 * @param is inputstream from which to construct jdf document
	 * @throws Exception
	 */
	public JM_TMilestone(InputStream is) throws Exception
	{
		this(new SecureJDFParser().parseStream(is));
	}
	
	/**
	 * Constructor for incoming milestones
	 * Does not have side-effects on the passed jdf document
	 *
	 * @param jmfdoc JDF Document that has been received as JMF
	 */
	public JM_TMilestone(JDFDoc jmfdoc) throws Exception
	{
		// Only the notification of the first signal is read; any further signals in the same JMF
		// are ignored.
		this(jmfdoc.getJMFRoot().getSignal(0).getNotification());
	}
	
	/**
	 * Constructor for incoming milestones
	 * Does not have side-effects on the passed jdf notification
	 *
	 * @param jmf JDFNotification that has been received as JMF
	 */
	public JM_TMilestone(JDFNotification jmf) throws Exception
	{
		iJMF = jmf;
		// The type match is exact and case-sensitive, so anything other than "Milestone" is
		// rejected here and the getters below can assume a milestone body.
		if (!iJMF.getType().equals("Milestone")) {
			throw (new Exception("Not a Milestone JMF"));
		}
	}

	/**
	 * @return The jobID to which this milestone relates
	 */
	public String getJobID() {
		return iJMF.getJobID();
	}

	/**
	 * @return The jobpartID to which this milestone relates
	 */
	public String getJobPartID() {
		return iJMF.getJobPartID();
	}
	
	/**
	 * @return The milestone name
	 */
	public String getMilestoneName() {
		return iJMF.getMilestone().getMilestoneType();
	}

	/**
	 * @return The the date attribute from the body
	 */
	public Date getConfirmDate() {
		return iJMF.getTimeStampDate().getTime();
	}

	/**
	 * @return The the optional comment
	 */
	public String getComment() {
		// Returns only the text of the first comment.
		return iJMF.getComment(0) == null ? null : iJMF.getComment(0).getText();
	}

	public String toString() {
		return iJMF.toXML();
	}

}
