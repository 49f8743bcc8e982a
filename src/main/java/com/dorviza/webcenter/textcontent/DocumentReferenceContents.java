/*
 * Collects ReferencedContentDocument entries in the order they are added and exposes them for
 * iteration. The backing ArrayList accepts duplicates and nulls.
 */
package com.dorviza.webcenter.textcontent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentReferenceContents implements Iterable<ReferencedContentDocument>, Serializable {
	
	private static final long serialVersionUID = -5383888828551140482L;

	private List<ReferencedContentDocument> referencedDocs;
	
	public void addReferencedDocument(ReferencedContentDocument referencedDoc) {
		referencedDocs.add(referencedDoc);
	}
	
	public DocumentReferenceContents() {
		referencedDocs = new ArrayList<ReferencedContentDocument>();
	}
	
	@Override
	public Iterator<ReferencedContentDocument> iterator() {
		// Hands out the list's own iterator, so calling remove on it changes this collection.
		return referencedDocs.iterator();
	}

}
