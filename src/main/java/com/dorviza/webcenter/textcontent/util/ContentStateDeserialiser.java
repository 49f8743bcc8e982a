/*
 * Gson hook that maps a JSON value to a ContentState through ContentState.getEnumFor.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.ContentState;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a {@link ContentState} from its value or constant name; an unknown one reads as null.
 */
public class ContentStateDeserialiser implements JsonDeserializer<ContentState> {

	@Override
	public ContentState deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Null JSON short-circuits to null; every other element goes through getAsString, so what
		// getEnumFor sees is always text.
		return json.isJsonNull() ? null : ContentState.getEnumFor(json.getAsString());
	}
}
