/*
 * Adds two callbacks to SmartNameEncoding.ModificationFunction: one taking a smart name with its
 * current value, the other with its new value.
 */
package com.dorviza.webcenter.smartnames;

public interface RecursiveModificationFunction extends SmartNameEncoding.ModificationFunction {
	
	public void beforeSmartNameChildren(SmartName name, String currentValue);
	
	
	public void afterSmartNameChildren(SmartName name, String newValue);
}
