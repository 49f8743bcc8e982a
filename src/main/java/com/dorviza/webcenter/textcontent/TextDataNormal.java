/*
 * Text data with no fields of its own beyond those TextData holds.
 */
package com.dorviza.webcenter.textcontent;

/**
 * The text data of simple and rich text content: the text alone.
 */
public class TextDataNormal extends TextData
{
	private static final long serialVersionUID = -1745218573702212432L;
}
