/*
 * Gson hook that maps a JSON value to a ContentLayoutType through the enum's getEnumFor.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentLayoutType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentLayoutType} from its value or constant name; an unknown one reads as null.
 */
public class ContentLayoutTypeDeserialiser implements JsonDeserializer<ContentLayoutType> {

	@Override
	public ContentLayoutType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON null gives null directly. A primitive is passed on as its string form, so a
		// number like 3 is looked up as the text 3.
		return json.isJsonNull() ? null : ContentLayoutType.getEnumFor(json.getAsString());
	}
}
