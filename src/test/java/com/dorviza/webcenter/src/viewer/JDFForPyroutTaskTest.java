/*
 * Builds a JDF ticket for a task with two input files and an output folder. It parses the ticket
 * back with SecureJDFParser, then checks the job part id, the node type and the raw attribute
 * text.
 */
package com.dorviza.webcenter.src.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.security.SecureJDFParser;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.node.JDFNode;
import org.junit.jupiter.api.Test;

class JDFForPyroutTaskTest
{
	@Test
	void ticketNamesTheInputFilesOutputFolderAndTask()
	{
		String ticket = JDFForPyroutTask.generateJDFTicket("00002_0000000020", new String[] { "file:///store/a.pdf", "file:///store/b&c.pdf" },
				"\\\\localhost\\FileStore\\temp\\job", "localhost", "doc2", "Proof", false, false);
		JDFDoc doc = new SecureJDFParser().parseString(ticket);
		JDFNode root = doc.getJDFRoot();
		assertEquals("00002_0000000020", root.getJobPartID(false));
		assertEquals("eg:BackStageTask", root.getType());
		assertTrue(ticket.contains("eg:TicketName=\"/pyrout/Proof\""), ticket);
		// The ampersand in the second URL must appear escaped in the attribute. OutDir is the
		// given folder with doc2 appended after a backslash.
		assertTrue(ticket.contains("URL=\"file:///store/b&amp;c.pdf\""), ticket);
		assertTrue(ticket.contains("OutDir=\"\\\\localhost\\FileStore\\temp\\job\\doc2\""), ticket);
	}
}
