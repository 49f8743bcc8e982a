/*
 * Bundles a checked-out document version with its document, the owning user, a delegate user, the
 * document's projects and its approval info. Every object field starts as a new, empty object
 * except the approval, which stays null until it is set. clear returns the view to exactly that
 * state, and clone builds a second view that shares the same objects.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.User;

import java.io.Serializable;
import java.util.Vector;

/**
 * A checked out document version: the document, the version, the user holding it, the delegate
 * who checked it out for him, the projects of the document and the version's approval.
 */
public class DocVersionCheckoutView implements Serializable
{
	private static final long serialVersionUID = 1L;

	protected Document _doc = new Document();
	protected DocVersion _docVersion = new DocVersion();
	protected User _checkedOwner = new User();
	protected User _delegateUser = new User();
	protected Vector<Project> _projectList = new Vector<Project>();
	protected DocVersionApprovalInfo _docVersionApproval = null;

	public void clear()
	{
		// clear assigns fresh objects rather than clearing the old ones in place, so objects
		// already handed out through the getters, or shared with a clone, keep their contents.
		_doc = new Document();
		_docVersion = new DocVersion();
		_checkedOwner = new User();
		_delegateUser = new User();
		_projectList = new Vector<Project>();
		_docVersionApproval = null;
	}

	/**
	 * A new view holding the same objects as the given one.
	 */
	public DocVersionCheckoutView clone(DocVersionCheckoutView view)
	{
		// The copy is taken only from the argument and never from this view, so a.clone(b) copies
		// b. Because _projectList ends up as the same Vector in both views, adding a project
		// through one view shows in the other.
		DocVersionCheckoutView newView = new DocVersionCheckoutView();
		newView._doc = view._doc;
		newView._docVersion = view._docVersion;
		newView._checkedOwner = view._checkedOwner;
		newView._delegateUser = view._delegateUser;
		newView._projectList = view._projectList;
		newView._docVersionApproval = view._docVersionApproval;
		return newView;
	}

	public Document getDoc()
	{
		return _doc;
	}

	public void setDoc(Document doc)
	{
		_doc = doc;
	}

	public DocVersion getDocVersion()
	{
		return _docVersion;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		_docVersion = docVersion;
	}

	public User getCheckedOwner()
	{
		return _checkedOwner;
	}

	public void setCheckedOwner(User user)
	{
		_checkedOwner = user;
	}

	public void setDelegateUser(User user)
	{
		_delegateUser = user;
	}

	public Vector<Project> getProjectList()
	{
		return _projectList;
	}

	public void setProjectList(Vector<Project> projectList)
	{
		_projectList = projectList;
	}

	public DocVersionApprovalInfo getDocVersionApproval()
	{
		return _docVersionApproval;
	}

	public void setDocVersionApproval(DocVersionApprovalInfo approval)
	{
		_docVersionApproval = approval;
	}
}
