package com.dorviza.webcenter.mail.xml;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskChecklistItem;
import com.dorviza.webcenter.src.root.WcTaskTypeChecklistItem;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.root.view.ProjectWcTaskView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers that append XML fragments for task notifications to a caller's buffer. Most
 * blocks end each element with CRLF, but the document change and checklist writers add no line
 * breaks.
 */
public class TaskNotificationXML {

    //XML tags for task attributes
    private static final String TASKROOTTAG = "task";
    private static final String TASKNAMETAG = "task_name";
    private static final String TASKSTATUSTAG = "task_status";
    private static final String TASKDUEDATETAG = "task_due_date";
    private static final String TASKASSIGNEENAMETAG = "task_assignee_name";
    private static final String TASKASSIGNEEEMAILTAG = "task_assignee_email";
    private static final String TASKLINKTAG = "task_link";

    //XML tags for the task specification
    private static final String TASKSPECSLISTROOTTAG = "task_specification_list";
    private static final String TASKSPECROOTTAG = "task_specification";
    private static final String TASKSPECNAMETAG = "task_spec_name";
    private static final String TASKSPECVALUETAG = "task_spec_value";
    private static final String TASKSPECFORMATTEDVALUETAG = "task_spec_formatted_value";
    private static final String TASKSPECVALUETAGRTLTAG = "task_spec_rtl";
    
    //XML tags for the general_info
    private static final String TASKGENINFOROOTTAG = "task_general_info";
    private static final String TASKDESCRIPTIONTAG = "task_description";

    //XML task predecessors tags
    private static final String TASKPREDECESSORSROOTTAG = "task_predecessors_data";
    private static final String PREVIOUSPREDECESSORSROOTTAG = "previous_predecessors_data";
    private static final String PREVIOUSPREDECESSORTAG = "previous_predecessor";
    private static final String CURRENTPREDECESSORSROOTTAG = "current_predecessors_data";
    private static final String CURRENTPREDECESSORTAG = "current_predecessor";
    
    // Tags for Document Unlinked Details
    private static final String UNLINKEDOCROOTTAG = "unlinked_documents";
    
    // tags for  document changes
    private static final String LINKEDDOCROOTTAG = "linked_documents";
    private static final String DOCUMENTROOTTAG = "document_details";
    
    
    /**
     * Writes out the task data XML
     *
     * @param buf StringBuffer with XML-file so far this method will append sezory of <task>
     *            to
     * @param task the task to write the xml for
     * @param taskStatus the name of the task status to use
     * @param taskDueDate due date for the task, <code>null</code> if no due date
     * @param taskAssignee name of the task assignee 
     * @param taskAssigneeEmail email address of the assignee, <code>null</code> if no email address
     * @param taskLink the link to the task
     * @throws XmlException
     * @throws InvalidParameterException
     */
    public static void writeTaskDataXML(StringBuffer buf, ProjectWcTask task, String taskStatus, String taskDueDate, String taskAssignee, String taskAssigneeEmail, String taskLink) throws XmlException, InvalidParameterException {
        // The task element is always opened and closed, so a null task with no values still yields
        // an empty task element.
        buf.append(Xml.getBeginTag(TASKROOTTAG));
        buf.append("\r\n");

        if (task != null) {
            // The deleted-object suffix is removed first, and the name is written only if the
            // cleaned result still has a value.
            String taskName = NotificationXMLUtil.removeDeletedObjectNameSuffix(task.getName());
            if (StringUtils.checkForValue(taskName)) {
                buf.append(Xml.getFieldXml(TASKNAMETAG, taskName));
            }

            String taskDescription = task.getDescription();
            if (StringUtils.checkForValue(taskDescription)) {
                buf.append(Xml.getFieldXml(TASKDESCRIPTIONTAG, taskDescription));
            }
        }
        // Each optional field is written only when StringUtils.checkForValue accepts it, so
        // missing values leave out the tag rather than writing an empty one.
        if (StringUtils.checkForValue(taskStatus)) {
            buf.append(Xml.getFieldXml(TASKSTATUSTAG, taskStatus));
        }
        
        if (StringUtils.checkForValue(taskDueDate)) {
        	buf.append(Xml.getFieldXml(TASKDUEDATETAG, taskDueDate));
        }

        if (StringUtils.checkForValue(taskAssignee)) {
            buf.append(Xml.getFieldXml(TASKASSIGNEENAMETAG, taskAssignee));
        }

        if (StringUtils.checkForValue(taskAssigneeEmail)) {
            buf.append(Xml.getFieldXml(TASKASSIGNEEEMAILTAG, taskAssigneeEmail));
        }

        if (StringUtils.checkForValue(taskLink)) {
            buf.append(Xml.getFieldXml(TASKLINKTAG, taskLink));
        }

        buf.append(Xml.getEndTag(TASKROOTTAG));        
        buf.append("\r\n");
    }

    /**
     * Writes out the task data XML
     *
     * @param buf StringBuffer with XML-file so far this method will append sezory of <task>
     *            to
     * @param taskView, the projectWcTaskView to use
     * @param taskLink the link to the task
     * @throws XmlException
     * @throws InvalidParameterException
     */
    public static void writeTaskDataXML(StringBuffer buf, ProjectWcTaskView taskView, String taskLink) throws InvalidParameterException, XmlException {
        // taskView must be non-null and have a status. It is passed as the task below, so its name
        // and description are written too.
        String taskStatus = taskView.getTaskStatus().getStatusName();
        String taskAssigneeName = null;
        String taskAssigneeEmail = null;
        
        // A group owner gives an upper-cased group name and no email. A user owner gives display
        // name plus user id, and an email only if one is set. If the owner flag points at a
        // missing owner, no assignee is written.
        if (taskView.isOwnerGroup() && taskView.getTaskOwner().getGroupOwner() != null) {
            taskAssigneeName = taskView.getTaskOwner().getGroupOwner().getName().toUpperCase();
        }
        else if (!taskView.isOwnerGroup() && taskView.getTaskOwner().getUserOwner() != null) {
            taskAssigneeName = taskView.getTaskOwner().getUserOwner().getDisplayNameAndUserId();
            
            if (StringUtils.checkForValue(taskView.getTaskOwner().getUserOwner().getEmail())) {
                taskAssigneeEmail = taskView.getTaskOwner().getUserOwner().getEmail();
            }
        }
        // The due date is always null here, so this overload never writes task_due_date.
        writeTaskDataXML(buf, taskView, taskStatus, null, taskAssigneeName, taskAssigneeEmail, taskLink);
    }

    /**
     * Writes out the specification data for a task
     *
     * @param buf StringBuffer with XML-file so far, method will append sequence of <task_specification>
     * @param taskSpecData Map with the attribute specification list 
     *             containing Pair values with attribute id as a key, value, and formattedValue
     * @throws XmlException
     * @throws InvalidParameterException
     */
    public static void writeTaskSpecificationDataXML(StringBuffer buf, Map<String, Pair<String, String>>  taskSpecData) throws XmlException, InvalidParameterException {

        // taskSpecData must be non-null. An empty map writes nothing, not even the list element.
        if (!taskSpecData.isEmpty()) {
            buf.append(Xml.getBeginTag(TASKSPECSLISTROOTTAG));
            buf.append("\r\n");

            for (String curAttrID : taskSpecData.keySet()) {
                // Every key must resolve to an attribute. The name comes from the attribute, the
                // raw value from the pair's left and the formatted value from its right. Element
                // order follows the map's key iteration order.
                Attribute curAttr = AttributeDB.getAttribute(curAttrID);
                String curAttrName = curAttr.getName();
                String curAttrValue = taskSpecData.get(curAttrID).getLeft();
                String curAttrFormattedValue = (taskSpecData.get(curAttrID).getRight());

                buf.append(Xml.getBeginTag(TASKSPECROOTTAG));
                buf.append("\r\n");

                buf.append(Xml.getFieldXml(TASKSPECNAMETAG, curAttrName));
                buf.append(Xml.getFieldXml(TASKSPECVALUETAG, curAttrValue));
                buf.append(Xml.getFieldXml(TASKSPECFORMATTEDVALUETAG, curAttrFormattedValue));
                // The rtl element appears only for right-to-left attributes, so its absence means
                // left-to-right.
                if (curAttr.isRightToLeft()) {
                    buf.append(Xml.getFieldXml(TASKSPECVALUETAGRTLTAG, curAttr.isRightToLeft()));
                }

                buf.append(Xml.getEndTag(TASKSPECROOTTAG));               
                buf.append("\r\n");
            }
            buf.append(Xml.getEndTag(TASKSPECSLISTROOTTAG));            
            buf.append("\r\n");
        }
    }
    
    /**
     * Writes out the tasks general info in full
     *
     * @param buf StringBuffer to append sezory of <task_general_info>
     *            to
     * @param taskName name of the task
     * @param description task description text
     * @throws XmlException
     * @throws InvalidParameterException
     */
    public static void writeTaskGeneralInfoDataXML(StringBuffer buf, String taskName, String description) throws XmlException, InvalidParameterException {

    	// The whole general-info block is left out when both name and description are empty.
    	if (StringUtils.checkForValue(taskName) || StringUtils.checkForValue(description)) {
    		buf.append(Xml.getBeginTag(TASKGENINFOROOTTAG));
    		buf.append("\r\n");
    		if (StringUtils.checkForValue(taskName)) {
    			buf.append(Xml.getFieldXml(TASKNAMETAG, taskName));
    		}
    		
    		if (StringUtils.checkForValue(description)) {
    			buf.append(Xml.getFieldXml(TASKDESCRIPTIONTAG, description));
    		}
    		
    		buf.append(Xml.getEndTag(TASKGENINFOROOTTAG));            
    		buf.append("\r\n");
    	}
    	
    }
    
    
    /**
     * Writes out the predecessors for the task
     * the predecessor data includes the task name
     * @param buf StringBuffer
     * @param previousPredecessors vector of previous predecessors 
     * @param currentPredecessors vector of current predecessors
     * @throws InvalidParameterException
     * @throws XmlException
     */
    public static void writeTaskPredecessorsDataXML(StringBuffer buf, Vector<String> previousPredecessors, Vector<String> currentPredecessors) throws InvalidParameterException, XmlException {
    	// Null vectors count as empty. The outer element is written only if at least one list has
    	// entries, and each inner section only if its own list does. Previous predecessors always
    	// come before current ones.
    	if (!VectorUtils.isEmptyOrNull(previousPredecessors)  || (!VectorUtils.isEmptyOrNull(currentPredecessors))) {
    		
    		buf.append(Xml.getBeginTag(TASKPREDECESSORSROOTTAG));
    		buf.append("\r\n");
    		
    		//write out previous predecessors data
			if (!VectorUtils.isEmptyOrNull(previousPredecessors)) {
				buf.append(Xml.getBeginTag(PREVIOUSPREDECESSORSROOTTAG));
				buf.append("\r\n");
			
				for(String curPreviousPredecessorTaskName : previousPredecessors) {
					buf.append(Xml.getBeginTag(PREVIOUSPREDECESSORTAG));
					buf.append("\r\n");
				
					// Each predecessor gets its own wrapper element, reusing the task_name tag for
					// its name.
					buf.append(Xml.getFieldXml(TASKNAMETAG, curPreviousPredecessorTaskName));
				
				
					buf.append(Xml.getEndTag(PREVIOUSPREDECESSORTAG));
		    		buf.append("\r\n");
		    	}
			
				buf.append(Xml.getEndTag(PREVIOUSPREDECESSORSROOTTAG));
				buf.append("\r\n");
			}
			
			//write out current predecessors data
			if (!VectorUtils.isEmptyOrNull(currentPredecessors)) {
				buf.append(Xml.getBeginTag(CURRENTPREDECESSORSROOTTAG));
				buf.append("\r\n");
				
				for(String curCurrentPredecessorTaskName : currentPredecessors) {
					buf.append(Xml.getBeginTag(CURRENTPREDECESSORTAG));
					buf.append("\r\n");
				
					buf.append(Xml.getFieldXml(TASKNAMETAG, curCurrentPredecessorTaskName));
								
					buf.append(Xml.getEndTag(CURRENTPREDECESSORTAG));
		    		buf.append("\r\n");
		    	}
			
				buf.append(Xml.getEndTag(CURRENTPREDECESSORSROOTTAG));
				buf.append("\r\n");
			}
			buf.append(Xml.getEndTag(TASKPREDECESSORSROOTTAG));
    		buf.append("\r\n");
    	}
    }
    
    
    /**
     * method for Adding Document Change Details 
     * @param buf
     * @param documentList
     * @param isUnlink true if the documents were unlinked, false if they were linked
     * @throws InvalidParameterException
     * @throws XmlException 
     */
	public static void writeTaskDocumentChangeXML(StringBuffer buf,List<DocVersionView> documentList, boolean isUnlink) throws InvalidParameterException, XmlException {
		// The root element is written even for a null or empty list, so the receiver always sees a
		// possibly empty linked or unlinked element.
		String rootTag = isUnlink ? UNLINKEDOCROOTTAG : LINKEDDOCROOTTAG;
			buf.append(Xml.getBeginTag(rootTag));
			if (CollectionUtils.checkForValue(documentList)) {
				for (DocVersionView docVersionView : documentList) {
					buf.append(Xml.getBeginTag(DOCUMENTROOTTAG));
					buf.append(Xml.getBeginTag("document"));
					buf.append(Xml.getFieldXml("name", docVersionView.getDoc().getName()));
					buf.append(Xml.getEndTag("document"));
					DocVersion docVersion = docVersionView.getDocVersion();
					buf.append(Xml.getBeginTag("doc_version"));
	                buf.append(Xml.getFieldXml("version_number", docVersion.getVersionCounter()));
	                // Revision 0 means no revision, so the revision letter is written only for
	                // non-zero revisions.
	                if (docVersion.getRevision() != 0) {
	                    buf.append(Xml.getFieldXml("revision_letter", DocVersion.getRevisionLetter(docVersion.getRevision())));
	                }
	                buf.append(Xml.getEndTag("doc_version"));
					buf.append(Xml.getEndTag(DOCUMENTROOTTAG));
				}
			}
			buf.append(Xml.getEndTag(rootTag));
	}
	
	//XML tags for the task checklist changes
    private static final String TASKTYPECHECKLISTITEMSTAG = "task_type_checklist_item";
    private static final String TASKTYPECHECKLISTITEMNAMETAG = "task_type_checklist_item_name";
    private static final String CHECKEDTAG = "checked";
    
    
	/**
	 * method for notifying the user about the task checklist item checked state
	 * @param buf
	 * @param taskItem
	 * @param item
	 */
	public static void writeTaskChecklistChangeXML(StringBuffer buf, ProjectWcTaskChecklistItem taskItem, WcTaskTypeChecklistItem item) {
		buf.append(Xml.getBeginTag(TASKTYPECHECKLISTITEMSTAG));
		buf.append(Xml.getFieldXml(TASKTYPECHECKLISTITEMNAMETAG, item.getItemName()));
        // Checked state is signalled by the presence of an empty checked element. Unchecked items
        // leave it out. Both arguments must be non-null.
        if (taskItem.isIsChecked()) {
            buf.append(Xml.getEnclosedTagElemXml(CHECKEDTAG));
        }
        buf.append(Xml.getEndTag(TASKTYPECHECKLISTITEMSTAG));
	}
	
}
