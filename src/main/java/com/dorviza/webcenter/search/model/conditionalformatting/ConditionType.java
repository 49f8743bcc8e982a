/*
 * Lists the supported field rule types, each tied to a (main type, sub type) pair and a generator
 * that builds the matching Condition subclass. Several constants share a pair: TEXT, HTML,
 * TEXT_SPLITBYPIPE and TEXT_USER all use ("text", "text"), and ENUM_SPLITBYPIPE matches ENUM.
 * Because of this, fromTypes cannot tell these constants apart. They are told apart only by code
 * that checks the constant itself, such as EvalContext when it splits or expands values.
 */
package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

/**
 * The supported main and sub types of <code>Condition</code>s.
 */
public enum ConditionType
{
	TEXT("text", "text", TextCondition.generator),

	HTML("text", "text", TextCondition.generator),

	TEXT_SPLITBYPIPE("text", "text", TextCondition.generator),

	TEXT_USER("text", "text", TextCondition.generator),

	FLOAT("float", "float", FloatCondition.generator),

	FLOAT_DISTANCE("float", "distance", FloatCondition.generator),

	FLOAT_AREA("float", "area", FloatCondition.generator),

	FLOAT_VOLUME("float", "volume", FloatCondition.generator),

	FLOAT_WEIGHT("float", "weight", FloatCondition.generator),

	FLOAT_DISTANCE1("float", "distance1", FloatCondition.generator),

	FLOAT_AREA1("float", "area1", FloatCondition.generator),

	FLOAT_AREA2("float", "area2", FloatCondition.generator),

	FLOAT_VOLUME1("float", "volume1", FloatCondition.generator),

	FLOAT_VOLUME2("float", "volume2", FloatCondition.generator),

	FLOAT_WEIGHT1("float", "weight1", FloatCondition.generator),

	INTEGER("integer", "integer", IntegerCondition.generator),

	DATE("date", "date", DateCondition.generator),

	ENUM("enum", "enum", EnumCondition.generator),

	ENUM_SPLITBYPIPE("enum", "enum", EnumCondition.generator);

	private String mainType;

	private String subType;

	private SearchDataEntryGenerator<Condition> generator;

	ConditionType(String mainType, String subType, SearchDataEntryGenerator<Condition> generator)
	{
		this.mainType = mainType;
		this.subType = subType;
		this.generator = generator;
	}

	public String getMainType()
	{
		return mainType;
	}

	public String getSubType()
	{
		return subType;
	}

	/**
	 * Delegates to the constant's generator, so DATE yields a DateCondition bound to fieldId.
	 */
	public Condition makeCondition(String fieldId)
	{
		return generator.make(fieldId);
	}

	/**
	 * Scans the constants in declaration order and compares both types case-insensitively. For
	 * example, ("FLOAT", "Distance") returns FLOAT_DISTANCE, while ("text", "text") always returns
	 * TEXT and never HTML. An unmatched pair, including a null argument, returns null.
	 */
	public static ConditionType fromTypes(String mainType, String subType)
	{
		for (ConditionType type : ConditionType.values()) {
			if (type.getMainType().equalsIgnoreCase(mainType)
					&& type.getSubType().equalsIgnoreCase(subType)) {
				return type;
			}
		}
		return null;
	}
}
