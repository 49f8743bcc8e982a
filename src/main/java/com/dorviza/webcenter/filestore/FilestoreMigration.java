package com.dorviza.webcenter.filestore;

/**
 * Layout of the file store: the files of an object go into a sub folder named after the leading
 * digits of its id, so that one folder holds the objects of 10^DIGIT_CUTTOFF consecutive ids.
 */
public class FilestoreMigration
{
	/**
	 * Number of trailing id digits left out of the sub folder name.
	 */
	public static final int DIGIT_CUTTOFF = 4;
}
