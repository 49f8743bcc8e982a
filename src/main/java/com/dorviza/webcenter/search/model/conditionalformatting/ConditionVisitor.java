package com.dorviza.webcenter.search.model.conditionalformatting;

/**
 * A <code>ConditionVisitor</code> is supposed to visit all implementations of <code>Condition</code>s.
 * 
 * @param R the result type of the fields in the <code>Condition</code>(s) being visited.
 * @param D an extra dataset that can be give to the visitor to do the job.
 */
public interface ConditionVisitor<R, D>
{
	/**
	 * Visit a <code>TextCondition</code>.
	 * 
	 * @param condition the <code>TextCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitTextCondition(TextCondition condition, D data);
	
	/**
	 * Visit a <code>DateCondition</code>.
	 * 
	 * @param condition the <code>DateCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitDateCondition(DateCondition condition, D data);
	
	/**
	 * Visit a <code>IntegerCondition</code>.
	 * 
	 * @param condition the <code>IntegerCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitIntegerCondition(IntegerCondition condition, D data);
	
	/**
	 * Visit a <code>FloatCondition</code>.
	 * 
	 * @param condition the <code>FloatCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitFloatCondition(FloatCondition condition, D data);
	
	/**
	 * Visit a <code>EnumCondition</code>.
	 * 
	 * @param condition the <code>EnumCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitEnumCondition(EnumCondition condition, D data);
	
	/**
	 * Visit a <code>ExternalCondition</code>.
	 * 
	 * @param condition the <code>ExternalCondition</code>
	 * @param data auxiliary data
	 * @return a <code>R</code> object
	 */
	public R visitExternalCondition(ExternalCondition condition, D data);
}
