package com.dorviza.webcenter.search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class that stores the sequence number of attribute sources 
 * in the data model.
 * 
 */
public class SearchItemSources implements Serializable 
{
	private static final long serialVersionUID = 1630814466369365474L;
	
	private List<SearchItemSource> itemSources;	

	public SearchItemSources()
	{
		this.itemSources = new ArrayList<SearchItemSource>();
	}

	/**
	 * @return the item sources list 
	 */
	public List<SearchItemSource> getList() {
		// Returns the internal list itself, so callers that change it change this object.
		return itemSources;
	}
	
	/**
	 * sort list of item sources
	 */
	public void sortList() {
		// Sorts in ascending order of sequence.
		Collections.sort(itemSources, new Comparator<SearchItemSource>(){

			@Override
			public int compare(SearchItemSource o1, SearchItemSource o2) {
				if (o1 == o2) 
					return 0;
				else
					return o1.getSequence() < o2.getSequence() ? -1 : (o1.getSequence() > o2.getSequence() ? 1 : 0);
			}
		});
	}
	
	public void updateSequenceNumbers() {
		// Renumbers from 1 in the current list order, so sortList must run first to keep relative
		// order. For example, sequences 5, 2, 9 sort to 2, 5, 9 and then become 1, 2, 3.
		int order=1;
		for (SearchItemSource source : this.itemSources){
			source.setSequence(order);
			order ++;
		}
	}
	
}
