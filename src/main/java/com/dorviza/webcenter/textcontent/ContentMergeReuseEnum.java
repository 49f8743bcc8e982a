/*
 * Defines plain constants with no XML value or lookup method; NO_ERROR is the one that reports no
 * problem.
 */
package com.dorviza.webcenter.textcontent;

/**
 * Outcome of checking a content against a content library before its texts are reused or merged.
 */
public enum ContentMergeReuseEnum
{
	NO_ERROR,
	NO_MASTER_TEXT,
	MULTIPLE_MASTER_TEXT,
	NO_TRANSLATION_TEXT,
	INCONSISTENT_LIBRARY_TRANSLATION,
	UPDATE_LIB_CONTENT,
	UNKNOWN_ERROR
}
