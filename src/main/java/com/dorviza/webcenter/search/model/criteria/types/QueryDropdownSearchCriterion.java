/*
 * Models a dropdown search criterion holding either a free query string or a list of picked values
 * joined by an AND/OR operator. It converts itself to and from ValueData. toValueData always
 * writes the query and writes picks only when the query string is empty; fromValueData reads picks
 * and operator back only under that same condition. The field name for each pick depends on
 * whether the data is storage or frontend data.
 */
package com.dorviza.webcenter.search.model.criteria.types;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.criteria.SearchCriterionVisitor;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataentries.SmartnameableString;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.search.model.dataobjects.ValueDataUtils;

import java.util.ArrayList;
import java.util.List;

public class QueryDropdownSearchCriterion extends SearchCriterion {
	private static final long serialVersionUID = -2155563870032021743L;
	
	public enum Operator {AND, OR};

	private SmartnameableString query = new SmartnameableString();
	private List<String> pick = new ArrayList<>();
	private Operator operator = Operator.OR;

	public QueryDropdownSearchCriterion (String name) {
		super(name);
	}
	
	public SmartnameableString getQuery () {return query;}
	
	/**
	 * Returns the live list, so callers that add or remove entries change this criterion directly.
	 */
	public List<String> getPicks () {return pick;}
	
	public Operator getOperator () {return operator;}
	
	public void setOperator (Operator operator) {
		// A null operator falls back to OR, the same default the field starts with and that
		// fromValueData uses when none is stored.
		if (operator == null) operator = Operator.OR;
		this.operator = operator;
	}
	
	@Override
	public boolean isEmpty() {return query.isEmptyString() && pick.isEmpty();}
	
	@Override
	public boolean containsSmartName() {return query.hasSmartname();}
	
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		query.putIntoValueData(data, "query", features, origin);
		// Picks are written only when the query is empty; if a query is present they are left out
		// even when the list holds values.
		if (query.isEmptyString() && !pick.isEmpty()) {
			for (String pickedvalue :pick) {
				ValueData pickObj = data.addNewItemToList("pick");
				if (origin == SearchDataEntryOriginEnum.STORAGE) {
					pickObj.setValue(ValueDataUtils.XMLCONTENTFIELDNAME, pickedvalue);
				} else {
					pickObj.setValue("value", pickedvalue);
				}
			}
			// The first pick is also copied to the top-level value; for example, picks [a, b] with
			// AND give value a and operator AND, while a single pick writes no operator and so
			// reads back as OR.
			data.setValue("value", pick.get(0));
			if (pick.size() > 1) {
				data.setValue("operator", operator.toString());
			}
		}
	}
	
	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo features, SearchDataEntryOriginEnum origin) {
		// Clearing first keeps earlier picks from surviving a reload, even when the stored data
		// has a query and no picks are read.
		pick.clear();
		query.getFromValueData(data, "query", features, origin);
		if (query.isEmptyString()) {
			List<ValueData> pickeditems = data.getSubList("pick");
			if (pickeditems != null) {
				for (ValueData pickObj : pickeditems) {
					String value = pickObj.getValue("value");
					if (origin == SearchDataEntryOriginEnum.STORAGE) {
						// Storage data keeps each pick under the XML content field, and that value
						// replaces the one read just above.
						value = pickObj.getValue(ValueDataUtils.XMLCONTENTFIELDNAME);
					}
					pick.add(value);
				}
			}
			// A missing operator reads as OR; a string other than exactly AND or OR makes
			// Enum.valueOf throw IllegalArgumentException. With a non-empty query the current
			// operator is kept.
			operator = Operator.valueOf(data.getValue("operator", "OR"));
		}
	}

	@Override
	public <R,D> R visit (SearchCriterionVisitor<R,D> visitor, D data) {
		return visitor.visitQueryDropdownSearchCriterion(this, data);
	}

	/**
	 * Shared factory that creates an empty criterion named by the given field id.
	 */
	public final static SearchDataEntryGenerator<SearchCriterion> generator = new SearchDataEntryGenerator<SearchCriterion>() {
		@Override
		public SearchCriterion make(String fieldid) {
			return new QueryDropdownSearchCriterion(fieldid);
		}
	};

}
