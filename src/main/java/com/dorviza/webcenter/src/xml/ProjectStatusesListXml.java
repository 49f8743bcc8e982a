/*
 * Writes the due-date links of project statuses in two forms. getInXml produces the stored form,
 * keyed by status id and attribute id. getInExportXml writes each custom status in full and refers
 * to the due-date attribute by name. For export, statuses are matched to their links by status
 * object id through a map that is built first.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class ProjectStatusesListXml extends BaseObjectXml {

	/** Top tag */
	private static final String PROJECT_STATUSES_LIST_LIST = "project_statuses_list_list";

	/** Start/end tag */
	public static final String PROJECT_STATUSES_LIST = "project_statuses_list";

	/** Attributes */
	private static final String DUEDATE_ATTRIBUTE_ID_TAG = "duedate_attribute_id";
	public static final String DUEDATE_ATTRIBUTE_NAME_TAG = "duedate_attribute_name";
	public static final String DUEDATE_OFFSET_TAG = "duedate_offset";

	/**
	 * Get XML of the due date attribute links of the statuses that have one.
	 * 
	 * @param projectStatusesListCollection
	 * 
	 * @return
	 */
	public String getInXml(Collection<ProjectStatusesList> projectStatusesListCollection) {
		// The outer list element is always written, so an empty collection or one with no links
		// yields an empty list element followed by CRLF.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append(Xml.getBeginTag(PROJECT_STATUSES_LIST_LIST));
		for (ProjectStatusesList projectStatusesList : projectStatusesListCollection) {
			// Statuses without a due-date link are skipped entirely, so only linked statuses
			// appear, each keyed by its status id.
			if (projectStatusesList.hasDueDateAttributeLink()) {
				xmlBuilder.append(Xml.getBeginTagWithIdAttribute(PROJECT_STATUSES_LIST, projectStatusesList.getStatusID()));
				xmlBuilder.append(Xml.getFieldXml(DUEDATE_ATTRIBUTE_ID_TAG, projectStatusesList.getDueDateAttributeID()));
				xmlBuilder.append(Xml.getFieldXml(DUEDATE_OFFSET_TAG, projectStatusesList.getDueDateOffset()));
				xmlBuilder.append(Xml.getEndTag(PROJECT_STATUSES_LIST));
			}
		}
		xmlBuilder.append(Xml.getEndTag(PROJECT_STATUSES_LIST_LIST)).append("\r\n");
		return xmlBuilder.toString();
	}

	/**
	 * Get XML for export.
	 * 
	 * @param projectStatuses
	 * @param projectStatusesListCollection
	 * @param attrs
	 * @param statusIconMap
	 * @return
	 * @throws InvalidParameterException
	 * @throws XmlException
	 */
	public String getInExportXml(Vector<CustomProjectStatus> projectStatuses, Collection<ProjectStatusesList> projectStatusesListCollection, Hashtable<String, Attribute> attrs, Map<String, String> statusIconMap) throws InvalidParameterException, XmlException {
		CustomProjectStatusXml customProjectStatusXML = new CustomProjectStatusXml();
		// If two entries share a status id, the later one replaces the earlier one in the map.
		Map<String, ProjectStatusesList> projectStatusesListAsMap = new HashMap<String, ProjectStatusesList>();
		for (ProjectStatusesList projectStatusesList : projectStatusesListCollection) {
			projectStatusesListAsMap.put(projectStatusesList.getStatusID(), projectStatusesList);
		}

		StringBuilder xmlBuilder = new StringBuilder();
		// Each custom status gets one element, even without a link, and its fields come from
		// CustomProjectStatusXml. The icon URL is looked up in statusIconMap, and a URL missing
		// from the map passes null to dumpFieldsInXml.
		for (CustomProjectStatus status : projectStatuses) {
			xmlBuilder.append(Xml.getBeginTag(PROJECT_STATUSES_LIST));
			xmlBuilder.append(customProjectStatusXML.dumpFieldsInXml(status, statusIconMap.get(status.getIconURL())));

			ProjectStatusesList projectStatusesList = projectStatusesListAsMap.get(status.getObjectID());
			if (projectStatusesList != null && projectStatusesList.hasDueDateAttributeLink()) {

				// if the status has a duedate attribute defined
				// then export the Attr Name and Offset
				// if the attribute with that id is not found in attrs, don't export its name
				if (attrs != null) {
					// Export writes the attribute's name instead of its id. If attrs is null or
					// lacks the id, only the offset is written for that status.
					Attribute attr = attrs.get(projectStatusesList.getDueDateAttributeID());
					if (attr != null) {
						xmlBuilder.append(Xml.getFieldXml(DUEDATE_ATTRIBUTE_NAME_TAG, attr.getName()));
					}
				}
				xmlBuilder.append(Xml.getFieldXml(DUEDATE_OFFSET_TAG, projectStatusesList.getDueDateOffset()));
			}
			xmlBuilder.append(Xml.getEndTag(PROJECT_STATUSES_LIST));
		}

		// Unlike getInXml, this adds no outer list tag and no trailing CRLF, so the caller must
		// wrap the result.
		return xmlBuilder.toString();
	}
}
