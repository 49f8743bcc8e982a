package com.dorviza.webcenter.smartnames;

/**
 * A source of values for smart names (the project, the document, referenced contents ...).
 */
public interface SmartNameProvider
{
	/**
	 * @return the values of the smart name, or null when this provider does not know it
	 */
	SmartNameResult resolve(SmartName smartName);
}
