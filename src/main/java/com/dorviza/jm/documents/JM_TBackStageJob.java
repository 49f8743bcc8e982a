/*
 * Builds a JDF job ticket in memory and sends it as a MIME package. Each constructor creates a
 * "JDF" document, and prepareJDFFile clears its comments, stamps the Created audit with author,
 * version and agent, sets status Setup and the node type, and declares the eg namespace. The
 * setters then append comments, eg:SmartName parameters, NodeInfo data, milestones, customers and
 * upload files to that single root node. addTicket reads the output run list of the digital
 * delivery that addUploadFile creates, so at least one upload must come first. submitToBackStage
 * wraps the ticket in a SubmitQueueEntry JMF command and posts both with JMFSender.
 */
package com.dorviza.jm.documents;

import com.dorviza.jdf.jmf.sender.JMFSender;
import com.dorviza.jdf.jmf.sender.JMFSenderConnectionConfigurator;
import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.jm.nodes.JM_TBSTaskNode;
import com.dorviza.jm.nodes.JM_TDigitalDelivery;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoComChannel;
import org.cip4.jdflib.core.JDFComment;
import org.cip4.jdflib.core.JDFCustomerInfo;
import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFNodeInfo;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.jmf.JDFJMF;
import org.cip4.jdflib.jmf.JDFMessage;
import org.cip4.jdflib.jmf.JDFQueueSubmissionParams;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.pool.JDFAuditPool;
import org.cip4.jdflib.resource.JDFCreated;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFAddress;
import org.cip4.jdflib.resource.process.JDFComChannel;
import org.cip4.jdflib.resource.process.JDFContact;
import org.cip4.jdflib.resource.process.JDFEmployee;
import org.cip4.jdflib.resource.process.JDFPerson;
import org.cip4.jdflib.util.JDFDate;

public class JM_TBackStageJob
{
	private static final Logger log = LogMgr.getLogger(JM_TBackStageJob.class);

	/**
	 * The ticket that every member of this class edits, always reached through its JDF root node.
	 */
	JDFDoc iJDF;
	/**
	 * Stays null until the first addUploadFile call creates it; addTicket dereferences it, so
	 * calling addTicket before any upload throws a NullPointerException.
	 */
	JM_TDigitalDelivery iDigitalDel;
	/**
	 * Running count of uploaded files, used as each file's index string: the first file gets "0",
	 * the third gets "2".
	 */
	int iAmountOfFiles=0;

	/**
	 * Same as the typed constructor, with the node type fixed to Product.
	 */
	public JM_TBackStageJob(String author, String version, String agent)
	{
		iJDF=new JDFDoc("JDF");
		prepareJDFFile(iJDF, JDFNode.EnumType.Product, author, version, agent);
	}

	public JM_TBackStageJob(JDFNode.EnumType type, String author, String version, String agent)
	{
		iJDF = new JDFDoc("JDF");
		prepareJDFFile(iJDF, type, author, version, agent);
	}

	/**
	 *
	 * @return the root node of the JDF file
	 */
	public JDFNode getJDFRoot()
	{
		return iJDF.getJDFRoot();
	}

	/**
	 * Writes the JDF to file
	 * @param f the file
	 * @throws Exception when a problem occurs
	 */
	public void writeJDFFile(File f) throws Exception
	{
		FileOutputStream fout = new FileOutputStream(f);
		try
		{
			iJDF.write2Stream(fout, 1, true);
		}
		finally
		{
			fout.close();
		}
	}

	/**
	 * Get the JDF as String
	 * @return the JDF as String
	 */
	public String jdf2String()
	{
		return JM_TUtl.jdfDoc2String(iJDF);
	}

	/**
	 * Set SubOrder ID
	 * @param suborderid the Sub Order ID
	 */
	public void setSubOrderID(String suborderid)
	{
		// The sub order ID is stored as the root's JobPartID, after passing through
		// getValidJDFString.
		iJDF.getJDFRoot().setJobPartID(JM_TUtl.getValidJDFString(suborderid));
	}

	/**
	 * Set Project ID
	 * @param projectid the project id
	 */
	public void setProjectID(String projectid)
	{
		// Unlike the other setters, the project ID is passed to the root without going through
		// getValidJDFString.
		iJDF.getJDFRoot().setProjectID(projectid);
	}

	/**
	 * Set descriptive name
	 * @param desc the descriptive name
	 */
	public void setDescriptiveName(String desc)
	{
		iJDF.getJDFRoot().setDescriptiveName(JM_TUtl.getValidJDFString(desc));
	}

	public void setDescription(String desc)
	{
		setComment("JobDescription", desc);
	}

	/**
	 * setCat1 writes a comment named Description, and setCatN for N from 2 to 7 writes
	 * DescriptionN; setDescription uses JobDescription.
	 */
	public void setCat1(String desc)
	{
		setComment("Description", desc);
	}

	public void setCat2(String desc)
	{
		setComment("Description2", desc);
	}

	public void setCat3(String desc)
	{
		setComment("Description3", desc);
	}

	public void setCat4(String desc)
	{
		setComment("Description4", desc);
	}

	public void setCat5(String desc)
	{
		setComment("Description5", desc);
	}

	public void setCat6(String desc)
	{
		setComment("Description6", desc);
	}

	public void setCat7(String desc)
	{
		setComment("Description7", desc);
	}

	/**
	 * Every call appends a new Comment on the root, so calling twice with the same name leaves two
	 * entries instead of replacing the first. Both name and value go through getValidJDFString.
	 */
	public void setComment(String name, String value)
	{
		JDFComment com = iJDF.getJDFRoot().appendComment();
		com.setName(JM_TUtl.getValidJDFString(name));
		com.setText(JM_TUtl.getValidJDFString(value));
	}

	/**
	 * Adds a parameter at the job level
	 * @param name Name of this parameter
	 * @param value Value of this parameter
	 */
	public void addParameter(String name, String value)
	{
		// Each call appends another eg:SmartName child to the eg:SmartNames input resource, so a
		// repeated name is kept next to the earlier one rather than overwriting it.
		JDFResource res = getSmartNamesNode();
		KElement kel = res.appendElement("eg:SmartName");
		kel.setAttribute("Name", JM_TUtl.getValidJDFString(name));
		kel.setAttribute("Value", JM_TUtl.getValidJDFString(value));
	}

	public void setDueDate(Date d)
	{
		// The NodeInfo input resource is cast to JDFNodeInfo, and the Date's millisecond time
		// becomes its LastEnd; setCSR writes to this same NodeInfo.
		JDFNodeInfo inf = (JDFNodeInfo) JM_TUtl.getJDFResource(iJDF.getJDFRoot(), "NodeInfo", JDFResourceLink.EnumUsage.Input, "http://www.esko-graphics.com/EGSchema1_0");
		inf.setLastEnd(new JDFDate(d.getTime()));
	}

	public MileStone addMilestone(String name)
	{
		JDFNode root = iJDF.getJDFRoot();
		// Every call adds a separate eg:Milestone parameter resource, linked to the root as an
		// input, in the eg namespace.
		JDFResource ms = root.addResource("eg:Milestone", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, "http://www.esko-graphics.com/EGSchema1_0", null);
		// Marked Available, with its AgentName and AgentVersion attributes removed, before it is
		// wrapped in a MileStone that sets eg:Name.
		ms.setResStatus(JDFResource.EnumResStatus.Available, true);
		ms.removeAttribute("AgentName");
		ms.removeAttribute("AgentVersion");


		MileStone mil = new MileStone(ms, name);
		return mil;
	}

	public JDFCustomerInfo appendCustomer()
	{
		return iJDF.getJDFRoot().appendCustomerInfo();
	}

	public JM_TDigitalDelivery addUploadFile(File file, String filename, String folder)
	{
		// Created once on first use and shared by all later uploads, so every file lands in the
		// same digital delivery.
		if(iDigitalDel == null)
			iDigitalDel = new JM_TDigitalDelivery(iJDF.getJDFRoot());

		// The index is taken before the counter is incremented, so indexes run 0, 1, 2 in call
		// order.
		iDigitalDel.addFile(file, filename, folder, iAmountOfFiles + "");
		iAmountOfFiles++;
		return iDigitalDel;
	}

	public JM_TBSTaskNode addTicket(String ticketname)
	{
		// Links the new task node to the digital delivery's output run list; this needs
		// addUploadFile to have run earlier.
		JM_TBSTaskNode bst = new JM_TBSTaskNode(iJDF.getJDFRoot(), iDigitalDel.getOutputRunList(), ticketname);
		return bst;
	}

	public void setCSR(String id, String firstname, String lastname, String jobtitle, String email)
	{
		JDFNodeInfo inf = (JDFNodeInfo) JM_TUtl.getJDFResource(iJDF.getJDFRoot(), "NodeInfo", JDFResourceLink.EnumUsage.Input, "http://www.esko-graphics.com/EGSchema1_0");
		// A new Employee is appended on each call, so repeated calls add several CSR entries.
		JDFEmployee emp = inf.appendEmployee();
		emp.setPersonalID(id);
		VString roles = new VString();
		// The role list holds only "CSR".
		roles.add("CSR");
		emp.setRoles(roles);

		JDFPerson pers = emp.appendPerson();
		pers.setFirstName(JM_TUtl.getValidJDFString(firstname));
		pers.setFamilyName(JM_TUtl.getValidJDFString(lastname));
		pers.setJobTitle(JM_TUtl.getValidJDFString(jobtitle));
		// The email address is stored as the locator of an Email channel on the person.
		JDFComChannel com = pers.appendComChannel();
		com.setChannelType(JDFAutoComChannel.EnumChannelType.Email);
		com.setLocator(JM_TUtl.getValidJDFString(email));
	}

	private JDFResource getSmartNamesNode()
	{
		return JM_TUtl.getJDFResource(iJDF.getJDFRoot(), "eg:SmartNames", JDFResourceLink.EnumUsage.Input, "http://www.esko-graphics.com/EGSchema1_0");
	}

	private JDFResource getMileStone(int i)
	{
		return JM_TUtl.getJDFResource(iJDF.getJDFRoot(), "eg:Milestone", JDFResourceLink.EnumUsage.Input, "http://www.esko-graphics.com/EGSchema1_0", i);
	}


	/**
	 * Static, so it can prepare any JDFDoc and not only this object's own document; it returns the
	 * root node it changed.
	 */
	public static JDFNode prepareJDFFile(JDFDoc jdfDoc, JDFNode.EnumType type, String author, String versionstring, String agent)
	{
		JDFNode jEl = jdfDoc.getJDFRoot();

		//Remove the existing comments.
		JM_TUtl.removeComments(jEl);

		//Get the Created element
		JDFCreated jCreated = (JDFCreated) jEl.getAuditPool().getChildNodes().item(0);
		// Expects the audit pool's first child to be the Created audit and casts it; a different
		// first child would make the cast fail.
		jCreated.setAuthor(JM_TUtl.getValidJDFString(author));
		jCreated.setAgentVersion(JM_TUtl.getValidJDFString(versionstring));
		jCreated.setAgentName(JM_TUtl.getValidJDFString(agent));

		jEl.setStatus(JDFElement.EnumNodeStatus.Setup);
		jEl.setType(type);
		// Declares the eg prefix on the root so that the eg: elements and attributes added later
		// resolve to the same schema URI.
		jEl.addNameSpace("eg", "http://www.esko-graphics.com/EGSchema1_0");
		return jEl;
	}

	/**
	 * Adds a "WCRID" comment with the given code to the Created audit
	 * @param code the code that will be sent
	 */
	public void addWebCenterMAC(String author, String versionstring, String agent, String code)
	{
		addWebCenterMAC(iJDF.getJDFRoot(), author, versionstring, agent, code);
	}

	/**
	 * Stamps the Created audit with the author and appends a WCRID comment holding the code
	 * together with its agent, version and author.
	 */
	public static void addWebCenterMAC(JDFNode jEl, String author, String versionstring, String agent, String code)
	{
		//Get the Created element
		JDFAuditPool audit = jEl.getCreateAuditPool();
		JDFCreated jCreated;
		// If the create audit pool is empty, a new Created element is appended with its agent
		// attributes removed; otherwise the first existing child is reused as Created.
		if(audit.getChildNodes().getLength() == 0)
		{
			jCreated = (JDFCreated) audit.appendElement("Created");
			jCreated.removeAttribute("AgentVersion");
			jCreated.removeAttribute("AgentName");
		}
		else
			jCreated = (JDFCreated) jEl.getCreateAuditPool().getChildNodes().item(0);


		jCreated.setAuthor(JM_TUtl.getValidJDFString(author));
		JDFComment com = jCreated.appendComment();
		com.setName("WCRID");
		com.setText(JM_TUtl.getValidJDFString(code));
		com.setAgentName(JM_TUtl.getValidJDFString(agent));
		com.setAgentVersion(JM_TUtl.getValidJDFString(versionstring));
		com.setAuthor(JM_TUtl.getValidJDFString(author));
	}


	public Customer addCustomer(String custID, String custName, String custDesc, String custJobReference)
	{
		// Each call appends a new CustomerInfo, so several customers can coexist on one ticket.
		return new Customer(iJDF.getJDFRoot().appendCustomerInfo(), custID, custName, custDesc, custJobReference);
	}


	/**
	 * Wraps one CustomerInfo. The company name and description live on a Customer-type contact,
	 * while addContact adds separate person contacts.
	 */
	public class Customer
	{
		JDFCustomerInfo iCust;
		JDFContact iCompanyContact;

		Customer(JDFCustomerInfo cust, String customerid, String customername, String custDesc, String custJobReference)
		{
			iCust = cust;
			// The company contact must exist before the setter calls below, because
			// setCustomerName and setCustomerDescription write into it.
			iCompanyContact = iCust.appendContact(JDFContact.EnumContactType.Customer);

			setCustomerID(customerid);
			setCustomerName(customername);
			setCustomerDescription(custDesc);
			setCustomerJobReference(custJobReference);
		}

		public void setCustomerName(String name)
		{
			iCompanyContact.getCreateCompany().setOrganizationName(JM_TUtl.getValidJDFString(name));
		}

		public void addContact(String firstname, String familyname, String email)
		{
			// This contact gets no contact type and is separate from the company contact built in
			// the constructor.
			JDFContact c = iCust.appendContact();
			JDFPerson p = c.appendPerson();
			p.setFamilyName(JM_TUtl.getValidJDFString(familyname));
			p.setFirstName(JM_TUtl.getValidJDFString(firstname));

			JDFComChannel com = p.appendComChannel();
			com.setChannelType(JDFAutoComChannel.EnumChannelType.Email);
			com.setLocator(JM_TUtl.getValidJDFString(email));
		}

		public void setCustomerID(String id)
		{
			iCust.setCustomerID(id);
		}

		public void setCustomerDescription(String desc)
		{
			iCompanyContact.getCreateCompany().setDescriptiveName(JM_TUtl.getValidJDFString(desc));
		}

		public void setCustomerJobReference(String jobref)
		{
			iCust.setCustomerJobName(JM_TUtl.getValidJDFString(jobref));
		}

		public void setAddress(String street, String city, String postalCode)
		{
			// getCreateAddress reuses the existing address, so a second call overwrites city,
			// postal code and street.
			JDFAddress ad = iCompanyContact.getCreateAddress();
			ad.setCity(JM_TUtl.getValidJDFString(city));
			ad.setPostalCode(JM_TUtl.getValidJDFString(postalCode));
			ad.setStreet(JM_TUtl.getValidJDFString(street));
		}
	}

	/**
	 * Wraps one eg:Milestone resource; its actions are eg:MilestoneAction children of that
	 * resource.
	 */
	public class MileStone
	{
		JDFResource iRes;

		MileStone(JDFResource res, String name)
		{
			iRes = res;
			iRes.setAttribute("eg:Name", JM_TUtl.getValidJDFString(name));
		}

		public Action addMilestoneAction(String name)
		{
			KElement a = iRes.appendElement("eg:MilestoneAction", "http://www.esko-graphics.com/EGSchema1_0");
			Action act = new Action(a);
			// New actions always start in state "Pending" before their name is set.
			act.setActionState("Pending");
			act.setActionName(name);
			return act;
		}

		public void setMilestoneResponsible(String r)
		{
			iRes.setAttribute("eg:Responsible", r, "http://www.esko-graphics.com/EGSchema1_0");
		}

		public void setMileStoneDescription(String d)
		{
			// Each call appends another Comment, so descriptions accumulate instead of being
			// replaced.
			iRes.appendComment().setText(JM_TUtl.getValidJDFString(d));
		}


		public void setMilestoneDueDate(Date d)
		{
			JDFDate date = new JDFDate(d.getTime());
			// The due date is stored as an ISO date-time string in the eg namespace.
			iRes.appendAttribute("eg:DueDate", date.getDateTimeISO(), "http://www.esko-graphics.com/EGSchema1_0", "", true);
		}


		public class Action
		{
			KElement iEl;

			Action(KElement k)
			{
				iEl=k;
			}

			public void setActionDueDate(Date d)
			{
				JDFDate date = new JDFDate(d.getTime());
				iEl.appendAttribute("eg:DueDate", date.getDateTimeISO(), "http://www.esko-graphics.com/EGSchema1_0", "", true);
			}

			public void setActionResponsible(String r)
			{
				iEl.setAttribute("eg:Responsible", JM_TUtl.getValidJDFString(r), "http://www.esko-graphics.com/EGSchema1_0");
			}

			public void setActionName(String name)
			{
				iEl.setAttribute("eg:Name", JM_TUtl.getValidJDFString(name), "http://www.esko-graphics.com/EGSchema1_0");
			}

			public void setActionDescription(String d)
			{
				// Each call appends a new plain Comment child, so repeated descriptions stack up.
				iEl.appendElement("Comment").setText(JM_TUtl.getValidJDFString(d));
			}

			public void setActionState(String state)
			{
				iEl.setAttribute("eg:State", JM_TUtl.getValidJDFString(state), "http://www.esko-graphics.com/EGSchema1_0");
			}
		}
	}

	/**
	 * Wraps the ticket in a JMF SubmitQueueEntry command and posts the JMF with the JDF through
	 * JMFSender, returning what postMime returns.
	 */
	public JDFDoc submitToBackStage(URL url, URL returnURL, boolean fat) throws Exception
	{
		JMFSender sender = new JMFSender(url);
		sender.setConnectionConfigurator(new JMFSenderConnectionConfigurator());
		JDFDoc jmfDoc = new JDFDoc("JMF");
		JDFJMF jmfJDF = jmfDoc.getJMFRoot();
		// The sender ID is copied from the Created audit's AgentName, which prepareJDFFile set
		// from the agent argument.
		jmfJDF.setSenderID(((JDFCreated) iJDF.getJDFRoot().getAuditPool().getCreateElement("Created")).getAgentName());
		JDFQueueSubmissionParams sQE = jmfJDF.appendMessageElement(JDFMessage.EnumFamily.Command, JDFMessage.EnumType.SubmitQueueEntry).appendQueueSubmissionParams();
		String returnURLString = returnURL.toString();
		if (returnURLString.startsWith("http://") || returnURLString.startsWith("https://"))
		{
			sQE.setReturnJMF(returnURLString);
		}
		else
		{
			sQE.setReturnURL(returnURLString);
		}
		// The URL attribute is set empty, and the JDF itself travels as a separate part passed to
		// postMime.
		sQE.setURL("");
		log.log(Level.INFO, jmfDoc.toString());
		// The part's file name is the root's JobID plus ".jdf", passed through getValidFileName.
		String filename = iJDF.getJDFRoot().getJobID(false) + ".jdf";
		filename = JM_TUtl.getValidFileName(filename);
		return sender.postMime(jmfDoc, iJDF, filename, fat);
	}
}
