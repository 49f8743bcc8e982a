/*
 * Pairs the page properties of one page-list page with a document version and an int pageVersion,
 * each of which has a getter and a setter.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.PageListPageProperties;

import java.io.Serializable;

/**
 * One page of a page list: its page properties, the document version that holds it and the number
 * of versions that contain the page.
 */
public class PageListPageDocVersionView implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * With the no-argument constructor, both object fields start null, so callers must set them or
	 * check them before use.
	 */
	protected PageListPageProperties pageListPageProperties = null;

	protected DocVersion docVersion = null;

	protected int pageVersion = 0;

	public PageListPageDocVersionView()
	{
	}

	/**
	 * This constructor sets only the page properties and the version; pageVersion stays 0 until
	 * setPageVersion is called.
	 */
	public PageListPageDocVersionView(PageListPageProperties pageListPageProperties, DocVersion docVersion)
	{
		this.pageListPageProperties = pageListPageProperties;
		this.docVersion = docVersion;
	}

	public PageListPageProperties getPageListPageProperties()
	{
		return pageListPageProperties;
	}

	public void setPageListPageProperties(PageListPageProperties pageListPageProperties)
	{
		this.pageListPageProperties = pageListPageProperties;
	}

	public DocVersion getDocVersion()
	{
		return docVersion;
	}

	public void setDocVersion(DocVersion docVersion)
	{
		this.docVersion = docVersion;
	}

	public int getPageVersion()
	{
		return pageVersion;
	}

	public void setPageVersion(int pageVersion)
	{
		this.pageVersion = pageVersion;
	}
}
