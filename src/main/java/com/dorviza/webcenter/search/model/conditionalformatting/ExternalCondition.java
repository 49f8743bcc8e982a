/*
 * Stands for a condition that the server never evaluates: eval is always false, nothing is written
 * to or read from value data, and visit sends it to visitExternalCondition so that visitors can
 * treat it apart.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.SearchFieldFeaturesInfo;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryOriginEnum;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * A condition that is evaluated outside the server (field id "#external"). Its rule results are
 * reported as "e" and it holds no data of its own.
 */
public class ExternalCondition extends Condition
{
	private static final long serialVersionUID = 1L;

	public ExternalCondition(String fieldId)
	{
		super(fieldId);
	}

	/**
	 * Never matches on the server.
	 */
	@Override
	public boolean eval(EvalContext evalContext)
	{
		return false;
	}

	/**
	 * It has no operator or value, so both value-data methods leave the data untouched.
	 */
	@Override
	public void toValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
	}

	@Override
	public void fromValueData(ValueData data, SearchFieldFeaturesInfo fieldFeaturesInfo, SearchDataEntryOriginEnum origin)
	{
	}

	@Override
	public <R, D> R visit(ConditionVisitor<R, D> visitor, D data)
	{
		return visitor.visitExternalCondition(this, data);
	}
}
