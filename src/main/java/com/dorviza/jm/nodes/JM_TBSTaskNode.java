/*
 * Adds to a parent node a child JDF node of type eg:BackStageTask with status Ready. The node gets
 * an eg:BackStageTaskParams input resource that holds the ticket name, and it links the run list
 * it is given as another input. The eg namespace URI comes from the parent's prefix declaration,
 * so the parent document must declare the eg prefix before this constructor is called.
 */
package com.dorviza.jm.nodes;

import com.dorviza.jm.core.JM_TUtl;

import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.process.JDFRunList;

/**
 * A job server task node (eg:BackStageTask): runs the ticket named in its eg:BackStageTaskParams
 * on the files of a run list.
 */
public class JM_TBSTaskNode implements JM_INode {

	private final JDFNode theNode;

	/**
	 * @param parentNode node to add the task node to
	 * @param inputRunList the files the ticket runs on
	 * @param ticketName name of the ticket on the job server
	 */
	public JM_TBSTaskNode(JDFNode parentNode, JDFRunList inputRunList, String ticketName) {
		// the eg namespace that the job root declares
		final String egNs = parentNode.getNamespaceURIFromPrefix("eg");
		// The node has to exist before any resource can be added or linked to it.
		theNode = parentNode.addJDFNode("eg:BackStageTask");
		theNode.setStatus(JDFElement.EnumNodeStatus.Ready);
		// Reuses the node's first linked input params resource if it has one; otherwise a new one
		// is made. A null ticket name is stored as "".
		JM_TUtl.getJDFResource(theNode, "eg:BackStageTaskParams", JDFResourceLink.EnumUsage.Input, egNs)
				.setAttribute("eg:TicketName", JM_TUtl.getValidJDFString(ticketName), egNs);
		// The run list is linked as is; it is not copied into the node.
		theNode.linkResource(inputRunList, JDFResourceLink.EnumUsage.Input, null);
	}

	@Override
	public JDFNode getNode() {
		return theNode;
	}
}
