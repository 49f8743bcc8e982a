package com.dorviza.webcenter.search.fields;

/**
 * Predefined data attribute name tag constants for the search results action menu creation.
 */
public abstract class SearchActionMenuDataTagConstants {

	// whether this element is a document (vs. a project or task)
	public static final String TAG_ISDOC = "type_doc";
	
	// whether this element is a project (vs. a document or task)
	public static final String TAG_ISPROJ = "type_proj";
	
	// whether this element is a task (vs. a document or project)
	public static final String TAG_ISTASK = "type_task";

	// whether this element is a stage approver
	public static final String TAG_ISSTAGEAPPROVER = "type_stageapprover";
	
	// this element is a (full) document
	public static final String TAG_NOTURL = "doc_notURL"; 
	
	// this element has a 3D viewer URL
	public static final String TAG_HAS3DVIEW = "doc_has3Dview"; 

    // this element has an ArtiosCAD open type
    public static final String TAG_HASACADOPENTYPE = "doc_hasArtiosCADOpenType";
		
	// this element is not locked
	public static final String TAG_NOTLOCKED = "doc_notLocked"; 
	
	// whether the element is not checked out by the current user.
	public static final String TAG_NOTLOCKEDBYCURRENTUSER = "doc_notLockedByCurrentUser"; 
	
	/**
	 * Most values carry a type_, doc_ or proj_ prefix that groups the tags. TAG_CREATED has none.
	 * Changing a value renames the data attribute it produces.
	 */
	public static final String TAG_USERCANAPPROVE = "doc_userCanApprove"; // whether the current user can approve the current document
	public static final String TAG_MANAGERINONEOFPROJECTS = "doc_mgrInOneOfProjects"; // true if the current user is manager at least of one of the projects in which the document is used
	
	// if the user can upload generic files (to a root dir) to this element
	public static final String TAG_PROJECTCANUPLOAD = "proj_projectCanUpload"; 
	
	public static final String TAG_CREATED = "created"; // the project has been created and the user is the manager
	
	public static final String TAG_CANDELETE = "doc_canDelete"; // the document can be deleted

	/**
	 * Together with abstract, this keeps the holder from being instantiated or subclassed from
	 * outside.
	 */
	private SearchActionMenuDataTagConstants() {
		// Do nothing
	}
}
