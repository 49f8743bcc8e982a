/*
 * Pairs a task type specification with an Attribute; clear resets both in place, getSpecification
 * and setSepcification read and replace the attribute, and the task type specification has its own
 * accessors.
 */
package com.dorviza.webcenter.src.root.view;

import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.WcTaskTypeSpecification;

import java.io.Serializable;

public class WcTaskTypeSpecificationView implements Serializable {
	WcTaskTypeSpecification _taskTypeSpec = new WcTaskTypeSpecification();
	protected Attribute _attr = new Attribute();
	
	
	public void clear(){
		this._taskTypeSpec.clear();
		this._attr.clear();
	}
	
	public Attribute getSpecification(){
		return _attr;
	}

	public void setSepcification(Attribute attr){
		this._attr = attr;
	}
	
	public WcTaskTypeSpecification getTaskTypeSpecification(){
		return _taskTypeSpec;
	}
	
	public void setTaskTypeSpecification(WcTaskTypeSpecification type){
		this._taskTypeSpec = type;
	}
}
