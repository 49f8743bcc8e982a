/*
 * Builds the XML reports that list what still ties a user to the system, each wrapped in one
 * user_dependency_data element. getAllDependenciesInXml writes seven list sections, an optional
 * truncation flag for document approvals and the logged-in flag. It hands each item or list to the
 * matching serializer, such as ProjectListXml or UserToDoViewXml.
 * getTaskAndApprovalDependenciesInXml writes only ongoing approvals and own tasks, and caps each
 * at a given count. Both methods create their helper serializers per call, return one string and
 * put CRLF after each tag.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionCheckoutView;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.root.view.UserToDoView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class DeleteInUseUserXml extends BaseObjectXml
{
	private static final String XMLUSERDEPENDENCIES			= "user_dependency_data";
	private static final String XMLONGOINGAPPROVALTAG		= "ongoing_approval_list";
	private static final String XMLLISTTRUNCATED			= "list_truncated";
	private static final String XMLOWNPROJECTTAG			= "owns_projects_list";
	private static final String XMLPROJECTMEMBERTAG			= "projects_member_list";
	private static final String XMLPROJECTAPPROVERTAG		= "project_approver_list";
	private static final String XMLDOCUMENTAPPROVERTAG		= "document_approver_list";
	private static final String XMLDOCUMENTAPPROVERLISTTRUNCTAG		= "document_approver_list_truncated";
	private static final String XMLOWNTASKTAG				= "own_task_list";
	private static final String XMLCHECKOUTTAG				= "document_checkouts_list";
	private static final String XMLLOGGEDIN					= "user_logged_in";

	/**
	 * Sections are written in a fixed order: ongoing approvals, owned projects, member projects,
	 * project approvals, document approvals, own tasks, checkouts, then the logged-in field. Each
	 * section's begin and end tags are written whatever the list holds, so a consumer always finds
	 * all seven elements, empty when VectorUtils.isEmptyOrNull rejects the list.
	 */
	public String getAllDependenciesInXml ( List<UserToDoView> pOngoingApprovalList, 
											List<Project> pOwnProjectList, 
											List<Project> pMemberProjectList, 
											Vector<Project> pProjectApproverList, 
											List<DocVersionView> pDocumentApproverList, 
											boolean documentApproverListTruncated,
											Vector<ProjectWcTaskView> pOwnTaskList, 
											Vector<DocVersionCheckoutView> checkoutList,
											boolean loggedIn) throws InvalidParameterException, XmlException, IOException
	{
		StringBuffer	xmlBuffer = new StringBuffer();
		// One ProjectListXml instance serves the owned, member and approver sections, and one
		// DocVersionViewListXml serves both document approvals and checkouts.
		ProjectListXml	projListXml = new ProjectListXml();
		DocVersionViewListXml	docVersionViewListXml = new DocVersionViewListXml();
		ProjectWcTaskViewXml	taskViewXml = new ProjectWcTaskViewXml();
		UserToDoViewXml todoXml = new UserToDoViewXml();

		xmlBuffer.append( Xml.getBeginTag( XMLUSERDEPENDENCIES ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLONGOINGAPPROVALTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pOngoingApprovalList ))
		{
			for( UserToDoView curUTDView : pOngoingApprovalList )
			{
				// Approvals are serialized one item at a time, with each view producing its own
				// element inside the list tag.
				xmlBuffer.append( todoXml.getInXml( curUTDView ));
			}
		}
		xmlBuffer.append( Xml.getEndTag( XMLONGOINGAPPROVALTAG ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLOWNPROJECTTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pOwnProjectList ))
		{
			// The owned list must really be a Vector, since it is cast to one for ProjectListXml,
			// and any other List type fails here with ClassCastException. The same holds for the
			// member and document-approver lists below.
			xmlBuffer.append( projListXml.getInXml( (Vector<Project>)pOwnProjectList ));
		}
		xmlBuffer.append( Xml.getEndTag( XMLOWNPROJECTTAG ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLPROJECTMEMBERTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pMemberProjectList ))
		{
			xmlBuffer.append( projListXml.getInXml( (Vector<Project>)pMemberProjectList ));
		}
		xmlBuffer.append( Xml.getEndTag( XMLPROJECTMEMBERTAG ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLPROJECTAPPROVERTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pProjectApproverList ))
		{
			xmlBuffer.append( projListXml.getInXml( pProjectApproverList ));
		}
		xmlBuffer.append( Xml.getEndTag( XMLPROJECTAPPROVERTAG ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLDOCUMENTAPPROVERTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pDocumentApproverList ))
		{
			xmlBuffer.append( docVersionViewListXml.getInXml( (Vector<DocVersionView>)pDocumentApproverList ));
		}
		xmlBuffer.append( Xml.getEndTag( XMLDOCUMENTAPPROVERTAG ));
		xmlBuffer.append( "\r\n" );
		
		// The flag is written only when true and comes after the closing document_approver_list
		// tag, as a sibling rather than a child, with no CRLF of its own. When it is false,
		// nothing marks the list.
		if(documentApproverListTruncated)
			xmlBuffer.append(Xml.getFieldXml(XMLDOCUMENTAPPROVERLISTTRUNCTAG,documentApproverListTruncated));

		xmlBuffer.append( Xml.getBeginTag( XMLOWNTASKTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( pOwnTaskList ))
		{
			for( ProjectWcTaskView curTaskView : pOwnTaskList )
			{
				xmlBuffer.append( taskViewXml.dumpFieldsInXml( curTaskView ));
			}
		}
		xmlBuffer.append( Xml.getEndTag( XMLOWNTASKTAG ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLCHECKOUTTAG ));
		xmlBuffer.append( "\r\n" );
		if( !VectorUtils.isEmptyOrNull( checkoutList ))
		{
			// Checkouts reuse the document version list serializer, which is passed the Vector of
			// checkout views directly.
			xmlBuffer.append( docVersionViewListXml.getInXml( checkoutList ));
		}
		xmlBuffer.append( Xml.getEndTag( XMLCHECKOUTTAG ));
		xmlBuffer.append( "\r\n" );

		// The logged-in state is written in every case, true or false, just before the closing
		// root tag.
		xmlBuffer.append( Xml.getFieldXml( XMLLOGGEDIN, loggedIn ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getEndTag( XMLUSERDEPENDENCIES ));
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}

	/**
	 * Each list is capped at maxAmount entries taken from its start. For example, seven approvals
	 * with maxAmount 5 write a list_truncated field of "1" first, then items 0 to 4. Seven
	 * approvals with maxAmount 7 are all written and nothing is marked.
	 */
	public String getTaskAndApprovalDependenciesInXml(List<UserToDoView> pOngoingApprovalList, 
													Vector<ProjectWcTaskView> pOwnTaskList, 
													boolean loggedIn,int maxAmount) throws InvalidParameterException, XmlException, IOException
	{
		StringBuffer		xmlBuffer = new StringBuffer();
		UserToDoViewXml		todoXml = new UserToDoViewXml();
		ProjectWcTaskViewXml	taskViewXml = new ProjectWcTaskViewXml();

		xmlBuffer.append( Xml.getBeginTag( XMLUSERDEPENDENCIES ));
		xmlBuffer.append( "\r\n" );

		xmlBuffer.append( Xml.getBeginTag( XMLONGOINGAPPROVALTAG ));
		xmlBuffer.append( "\r\n" );
		
		if( !VectorUtils.isEmptyOrNull( pOngoingApprovalList ))
		{
			int last = pOngoingApprovalList.size();
			if(maxAmount < pOngoingApprovalList.size()){
				last = maxAmount;
				// The marker is written inside the list element, ahead of the items, and only when
				// entries are dropped.
				xmlBuffer.append(Xml.getFieldXml(XMLLISTTRUNCATED, "1"));
			}
			for(int i = 0;i < last;i++)
				xmlBuffer.append(todoXml.getInXml(pOngoingApprovalList.get(i)));
		}
		
		xmlBuffer.append( Xml.getEndTag( XMLONGOINGAPPROVALTAG ));
		xmlBuffer.append( "\r\n" );

		// Unlike the approval section, the own_task_list element is left out entirely when the
		// VectorUtils check rejects the task list.
		if( !VectorUtils.isEmptyOrNull( pOwnTaskList ))
		{
			xmlBuffer.append( Xml.getBeginTag( XMLOWNTASKTAG ));
			xmlBuffer.append( "\r\n" );
			int last = pOwnTaskList.size();
			
			if(maxAmount < pOwnTaskList.size()){
				last = maxAmount;
				xmlBuffer.append(Xml.getFieldXml(XMLLISTTRUNCATED, "1"));
			}
			
			for(int i = 0;i < last;i++)
				xmlBuffer.append(taskViewXml.dumpFieldsInXml(pOwnTaskList.get( i )));
			
			xmlBuffer.append( Xml.getEndTag( XMLOWNTASKTAG ));
			xmlBuffer.append( "\r\n" );
		}

		xmlBuffer.append( Xml.getFieldXml( XMLLOGGEDIN, loggedIn ));
		xmlBuffer.append( "\r\n" );
		xmlBuffer.append( Xml.getEndTag( XMLUSERDEPENDENCIES ));
		xmlBuffer.append( "\r\n" );

		return xmlBuffer.toString();
	}
}
