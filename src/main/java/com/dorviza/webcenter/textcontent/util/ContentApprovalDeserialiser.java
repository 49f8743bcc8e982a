/*
 * Gson hook that turns a JSON value into a ContentApprovalType and leaves the lookup by text to
 * the enum's getEnumFor.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentApprovalType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentApprovalType} from its value or constant name; an unknown one reads as null.
 */
public class ContentApprovalDeserialiser implements JsonDeserializer<ContentApprovalType> {

	@Override
	public ContentApprovalType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON null yields null without calling getEnumFor. Any other element is read with
		// getAsString first, so numbers and booleans arrive as their text.
		return json.isJsonNull() ? null : ContentApprovalType.getEnumFor(json.getAsString());
	}
}
