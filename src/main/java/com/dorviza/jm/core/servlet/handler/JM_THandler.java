/*
 * Receives milestone notifications over HTTP POST: the request body is parsed into a
 * JM_TMilestone, and its job ID, job part ID, milestone name, confirm date, comment and full text
 * are printed to standard output. Any failure while reading or parsing is printed together with
 * the request and is not rethrown, so nothing is written to the response. GET requests go to the
 * default servlet handling.
 */
package com.dorviza.jm.core.servlet.handler;

import com.dorviza.jm.documents.JM_TMilestone;
import com.dorviza.webcenter.log.LogMgr;

import java.io.IOException;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JM_THandler extends HttpServlet
{
	private static Logger sLogger = LogMgr.getLogger(JM_THandler.class);

	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{
			// The milestone is built straight from the request input stream, so the body must hold
			// the milestone document itself.
			JM_TMilestone ms = new JM_TMilestone(req.getInputStream());
			System.out.println("JobID: " + ms.getJobID());
			System.out.println("JobPartID: " + ms.getJobPartID());
			System.out.println("Milestone name: " + ms.getMilestoneName());
			System.out.println("Confirm date: " + ms.getConfirmDate());
			System.out.println("Comment: " + ms.getComment());
			System.out.println("Full: " + ms.toString());
		}
		catch (Exception ex)
		{
			 // Exceptions end here, so the sender gets no error status from this method.
			 ex.printStackTrace();
			 System.out.println(req);
		}
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// Only delegates to HttpServlet, whose default doGet rejects the request as unsupported.
		super.doGet(req, resp);
	}
}
