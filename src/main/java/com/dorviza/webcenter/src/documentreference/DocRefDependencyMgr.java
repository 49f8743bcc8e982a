package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeDB;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectAttributeDB;
import com.dorviza.webcenter.src.root.ProjectAttributeMgrDB;
import com.dorviza.webcenter.src.root.ProjectWcTask;
import com.dorviza.webcenter.src.root.ProjectWcTaskDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationDB;
import com.dorviza.webcenter.src.root.ProjectWcTaskSpecificationMgrDB;
import com.dorviza.webcenter.src.root.view.AttributeValueView;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Brings the document reference values of a project's attributes and task specifications up to
 * date, according to each attribute's document reference mode. Only values that report being
 * modified are written back.
 */
public class DocRefDependencyMgr {

	private static final Logger _logger = LogMgr.getLogger(DocRefDependencyMgr .class);

	/**
	 * This function will update the versions of the documents referenced by
	 * the project's attributes and task specifications. It takes into account the
	 * document reference mode of the attribute.
	 */
	public void updateProjectDocRefAttributes(AppContext ctx, Project project) throws Exception {
		// Attributes are handled before task specifications. Each pass saves its own modified
		// values as it goes.
		updateProjectAttributes(ctx, project);
		updateTaskSpecifications(ctx, project);
	}

	//Project attributes of type DocumentReference have a document reference mode. This determines whether the attribute
	//is set to the latest version of the document, to the latest version within the same revision, or left unchanged.
	//Modified attributes are saved.
	private void updateProjectAttributes(AppContext ctx, Project project) throws Exception {
		ProjectAttributeMgrDB projectAttributeMgrDB = new ProjectAttributeMgrDB();
		ProjectAttributeDB projectAttributeDB = new ProjectAttributeDB();

		_logger.log(Level.INFO,"updateProjectAttributes", "We check whether the project document reference attributes need to be set to a new value");

		Vector<ProjectAttribute> projectAttributes = projectAttributeMgrDB.loadAttributesByCategory(ctx, project.getObjectID(), project.getCategoryID());

		// A null list means there are no attributes, and nothing is saved.
		if (projectAttributes != null){
			for(ProjectAttribute projectAttribute : projectAttributes){
				checkAndUpdateAttribute(ctx, projectAttribute);
				// Unchanged values cause no database write.
				if (projectAttribute.isModified()){
					projectAttributeDB.update(ctx, projectAttribute);
				}
			}
		}
	}


	//Task specifications of type DocumentReference have a document reference mode. This determines whether the specification
	//is set to the latest version of the document, to the latest version within the same revision, or left unchanged.
	//Modified specifications are saved.
	private void updateTaskSpecifications(AppContext ctx, Project project) throws Exception {
		ProjectWcTaskDB projectWcTaskDB = new ProjectWcTaskDB();
		ProjectWcTaskSpecificationMgrDB projectWcTaskSpecificationMgrDB = new ProjectWcTaskSpecificationMgrDB();

		_logger.log(Level.INFO,"updateTaskSpecifications", "We check whether the task reference specifications need to be set to a new value");

		Vector<ProjectWcTask> tasks = projectWcTaskDB.findTasksByProject(ctx, project.getObjectID());

		for(ProjectWcTask projectWcTask : tasks){
			Vector<AttributeValueView> specificationList = projectWcTaskSpecificationMgrDB.loadAttributesViewByTask(ctx, project.getObjectID(), projectWcTask.getObjectID(), projectWcTask.getTaskTypeID(), null);
			if (specificationList != null){
				for(AttributeValueView spec : specificationList){
					checkAndUpdateAttribute(ctx, spec.getValue());
					if (spec.getValue().isModified()){
						ProjectWcTaskSpecificationDB projectWcTaskSpecificationDB = new ProjectWcTaskSpecificationDB();
						projectWcTaskSpecificationDB.update(ctx, spec.getValue());
					}
				}
			}
		}
	}

	/**
	 * Only non-empty document reference values are examined. Mode 0 moves every reference to the
	 * document's latest version, and mode 2 moves it to the highest version counter within the
	 * referenced revision. Any other mode leaves the value untouched.
	 */
	private void checkAndUpdateAttribute(AppContext ctx, BaseAttrValue attrValue) throws SQLException{
		//Only for document reference attributes
		if (attrValue.isDocRefValueType() && !attrValue.isEmptyValue(true)){
			Attribute attr = AttributeDB.getAttribute(attrValue.getAttributeID());
			if (attr.getDocReferenceMode() == 0){
				//The attribute value must always be set to the latest version
				updateAttributesValuesToLatestVersion(ctx, attrValue.getDocReferences());
			}
			else if (attr.getDocReferenceMode() == 2){
				//The attribute value must always be set to the latest version in the selected revision
				updateAttributesValuesToLatestRevisionInVersion(ctx, attrValue.getDocReferences());
			}
		}
	}

	/**
	 * For each reference, this loads the referenced version, lists all versions of its document
	 * and picks the one with the highest version counter among those in the same revision.
	 * Example: if that revision holds counters 1, 3 and 2, the reference moves to the counter 3
	 * version.
	 */
	private void updateAttributesValuesToLatestRevisionInVersion(AppContext ctx, Vector<DocumentReferenceAttributeView> attrValues) throws SQLException{
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		if (attrValues != null){
			//Loop through all document reference attribute values
			for(DocumentReferenceAttributeView attrValue : attrValues){
				String docVersionID = attrValue.getDocVersionID();
				DocVersion currentDocVersion = new DocVersion();
				docVersionDB.load(ctx, docVersionID, currentDocVersion);

				//We need to check all the versions of this document
				Vector<DocVersion> versionList = new Vector<DocVersion>();
				documentDB.loadVersionsList(ctx, currentDocVersion.getDocumentID(), versionList);

				//Loop through all the versions of the current document, and find the one with the highest version counter in the same revision
				DocVersion highestRevisionInVersion = null;
				for(DocVersion version : versionList) {
					//Only versions in the same revision
					if (version.getRevision() == currentDocVersion.getRevision()) {
						//If first time
						if (highestRevisionInVersion == null) {
							// The first match seeds the candidate, so the comparison below it is
							// then a no-op against itself.
							highestRevisionInVersion = version;
						}
						//If version counter is higher than the currently cached
						if (highestRevisionInVersion.getVersionCounter() < version.getVersionCounter()) {
							highestRevisionInVersion = version;
						}
					}
				}

				//If we found a highest version in the revision
				if (highestRevisionInVersion != null) {
					_logger.log(Level.INFO,"updateAttributesValuesToLatestVersion", "Attribute value will be updated from docversion " + docVersionID + " to " + highestRevisionInVersion.getObjectID());
					//We need to let the attribute value point to the latest version
					attrValue.setDocVersionID(highestRevisionInVersion.getObjectID());
				}
			}
		}
	}

	/**
	 * Loads the referenced version only to learn its document, then loads that document's latest
	 * version. The reference is repointed only when the two IDs differ.
	 */
	private void updateAttributesValuesToLatestVersion(AppContext ctx, Vector<DocumentReferenceAttributeView> attrValues) throws SQLException{
		DocumentDB documentDB = new DocumentDB();
		DocVersionDB docVersionDB = new DocVersionDB();

		if (attrValues != null){
			//Loop through all document reference attribute values
			for(DocumentReferenceAttributeView attrValue : attrValues){
				String docVersionID = attrValue.getDocVersionID();
				DocVersion currentDocVersion = new DocVersion();
				DocVersion latestDocVersion = new DocVersion();
				docVersionDB.load(ctx, docVersionID, currentDocVersion);

				documentDB.loadLatestVersion(ctx, currentDocVersion.getDocumentID(), latestDocVersion);

				// equals is called on docVersionID, so the reference must carry a non-null version
				// ID.
				if (!docVersionID.equals(latestDocVersion.getObjectID())){
					_logger.log(Level.INFO,"updateAttributesValuesToLatestVersion", "Attribute value will be updated from docversion " + docVersionID + " to " + latestDocVersion.getObjectID());
					//We need to let the attribute value point to the latest version
					attrValue.setDocVersionID(latestDocVersion.getObjectID());
				}
			}
		}
	}
}
