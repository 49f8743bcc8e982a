/*
 * Declares one method that takes a start index and a class name and returns an int.
 */
package com.dorviza.webcenter.hacks;

public interface IdGeneratorAPI
{

	public int getNextAvailibleIndex(int startIndex, String className);
	
}
