/*
 * Gson deserializer that turns a JSON object into a TextData. Objects with a "smartName" member
 * become a TextDataSmartName that carries its status and any resolved smart objects; every other
 * object becomes a TextDataNormal. Both kinds then take their text from the "content" member.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.TextData;
import com.dorviza.webcenter.textcontent.TextDataNormal;
import com.dorviza.webcenter.textcontent.TextDataResolvedSmartObject;
import com.dorviza.webcenter.textcontent.TextDataResolvedStatus;
import com.dorviza.webcenter.textcontent.TextDataSmartName;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TextDataDeserialiser implements JsonDeserializer<TextData> {

	@Override
	public TextData deserialize(JsonElement jsonTextData, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		TextData textData = null;
		JsonObject jsonObj = jsonTextData.getAsJsonObject();

		if (jsonObj.has("smartName")) {
			TextDataSmartName textDataSmartName = new TextDataSmartName();
			textDataSmartName.setSmartName(jsonObj.get("smartName").getAsString());
			// When "smartName" is present, "status" must be present as well, and its string is
			// mapped through TextDataResolvedStatus.toEnum.
			textDataSmartName.setStatus(TextDataResolvedStatus.toEnum(jsonObj.get("status").getAsString()));

			if (jsonObj.has("resolvedSmartObjects")) {

				JsonArray resolvedSmartObjsArray = jsonObj.get("resolvedSmartObjects").getAsJsonArray();
				// The array is written back to a string and parsed by a new Gson, so adapters
				// registered on the calling context are not applied to these elements; Gson builds
				// an ArrayList for a List target, which is what the assignment relies on.
				ArrayList<TextDataResolvedSmartObject> resolvedSmartObjList = new Gson().fromJson(
						resolvedSmartObjsArray.toString(), new TypeToken<List<TextDataResolvedSmartObject>>() {
						}.getType());
				textDataSmartName.getResolvedSmartObjects().addAll(resolvedSmartObjList);

			}
			textData = textDataSmartName;

		} else {
			textData = new TextDataNormal();
		}

		textData.setTextDataString(jsonObj.get("content").getAsString());

		return textData;

	}

}
