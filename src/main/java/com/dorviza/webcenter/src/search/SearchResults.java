/*
 * Holds one page of search hits as typed id strings, with hit count, start offset and page size.
 * getResults(type) turns the stored ids into plain ids through TypedIdEncoding and caches that
 * list for the last type asked for. setResults drops the cache, and getResults() resolves each id
 * into a type and id pair.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.Vector;

public class SearchResults implements Serializable {
  private static final long serialVersionUID = -278398567263585487L;

  private int _numHits = 0;
  private int _startDoc = 0;
  private int _numDocs = 0;
  private Vector<String> _results = new Vector<String>();
  private RFDataObjectTypeEnum _lastRequestedType = null;
  private Vector<String> _lastRequestedTypeResults = null;

  public int getNumDocs() {
    return _numDocs;
  }

  public int getNumHits() {
    return _numHits;
  }

	// Only the results of the most recently requested type are cached.
	public Vector<String> getResults(RFDataObjectTypeEnum type) {
	 // Enum identity check; a repeat call with the same type returns the cached Vector itself, not
	 // a new one.
	 if(_lastRequestedType == type)
	 {
		 return _lastRequestedTypeResults;
	 }
	 
	 Vector<String> resultsResolved= new Vector<String>();
	 // One entry is added per stored id, so the result keeps the order and size of the typed ids.
	 for(String tid : _results) {
		String id= TypedIdEncoding.extractIfResultOfType(type, tid);
		resultsResolved.add(id);
	 }	 
	 Collections.unmodifiableList(resultsResolved);
	 
	 _lastRequestedType = type;
	 _lastRequestedTypeResults = resultsResolved;
	 return resultsResolved;
	}

	public Vector<Pair<RFDataObjectTypeEnum, String>> getResults() {
		 Vector<Pair<RFDataObjectTypeEnum, String>> resultsResolved= new Vector<Pair<RFDataObjectTypeEnum, String>>();
		 for(String tid : _results) {
			 resultsResolved.add( TypedIdEncoding.resolve(tid) );
		 }	 
		 return resultsResolved;
	}

	public Vector<String> getTypedResultIds() {
		return this._results;
	}

	public int getStartDoc() {
		return _startDoc;
	}

	public void setNumDocs(int numDocs) {
		this._numDocs = numDocs;
	}

	public void setNumHits(int numHits) {
		this._numHits = numHits;
	}

	public void setResults(Vector<String> results) {
		this._results = results;

		// Drops the cache so a later getResults(type) rebuilds from the new list.
		_lastRequestedType = null;
		_lastRequestedTypeResults = null;
	}

	public void setStartDoc(int startDoc) {
		this._startDoc = startDoc;
	}

}
