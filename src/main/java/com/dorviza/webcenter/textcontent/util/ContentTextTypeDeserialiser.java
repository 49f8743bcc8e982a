/*
 * Gson hook that maps a JSON value to a ContentTextType via the enum's getEnumFor.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentTextType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentTextType} from its value or constant name; an unknown one reads as null.
 */
public class ContentTextTypeDeserialiser implements JsonDeserializer<ContentTextType> {

	@Override
	public ContentTextType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// A JSON null is returned as null before any lookup; other values reach getEnumFor as
		// strings from getAsString.
		return json.isJsonNull() ? null : ContentTextType.getEnumFor(json.getAsString());
	}
}
