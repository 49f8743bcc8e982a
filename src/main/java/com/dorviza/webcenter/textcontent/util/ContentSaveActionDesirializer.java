/*
 * Gson deserializer that picks the concrete ContentSaveAction subclass from the JSON's "type"
 * field and hands the same JSON, type field included, to the context for that class. The input
 * must be a JSON object with a string "type". Most type strings equal the simple class name.
 * "TextContentCommentsSaveAction" maps to TextContentElementCommentsSaveAction, and
 * "TableContentManageLanguage" maps to TableContentManageLanguageSaveAction. Any unlisted type
 * yields null rather than an exception.
 */
package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.textcontent.save.ContentAddSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentAllowInheritContentSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentApprovalTypeSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentAutoSuggestSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentInheritContentFromSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentInvariantSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentPermissionsSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentRemoveSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentSearchSourceSaveAction;
import com.dorviza.webcenter.textcontent.save.ContentTextTypeSaveAction;
import com.dorviza.webcenter.textcontent.save.TableContentApprovalSaveAction;
import com.dorviza.webcenter.textcontent.save.TableContentLayoutSaveAction;
import com.dorviza.webcenter.textcontent.save.TableContentLayoutTypeSaveAction;
import com.dorviza.webcenter.textcontent.save.TableContentManageLanguageSaveAction;
import com.dorviza.webcenter.textcontent.save.TableContentPreviewSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentAddElementSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementApprovalSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementCommentsSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementInheritContentFromSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementSmartNameResolveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementTextDataSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentElementTypeSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentMaxCharSaveAction;
import com.dorviza.webcenter.textcontent.save.TextContentRemoveElementSaveAction;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Desirializing class for {@link ContentSaveAction}.
 * It will read the type entry and find the correct class to desirialize into.
 *
 */
public class ContentSaveActionDesirializer implements JsonDeserializer<ContentSaveAction> {

	@Override
	public ContentSaveAction deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		// JsonObject.get returns null for an absent key, so the "type" entry is needed before
		// getAsString can be called.
		JsonElement jsonType = jsonObject.get("type");
		String type = jsonType.getAsString();

		// The switch on strings is case-sensitive, so "contentAddSaveAction" does not match
		// "ContentAddSaveAction" and falls through to the default branch.
		switch (type) {
			case "ContentSearchSourceSaveAction":
				// Each branch delegates the field mapping to the context for the concrete class,
				// so this class only chooses the target type.
				return context.deserialize(json, ContentSearchSourceSaveAction.class);
			case "ContentAutoSuggestSaveAction":
				return context.deserialize(json, ContentAutoSuggestSaveAction.class);
			case "ContentInvariantSaveAction":
				return context.deserialize(json, ContentInvariantSaveAction.class);
			case "ContentAllowInheritContentSaveAction":
				return context.deserialize(json, ContentAllowInheritContentSaveAction.class);
			case "ContentInheritContentFromSaveAction":
				return context.deserialize(json, ContentInheritContentFromSaveAction.class);
			case "TextContentAddElementSaveAction":
				return context.deserialize(json, TextContentAddElementSaveAction.class);
			case "TextContentRemoveElementSaveAction":
				return context.deserialize(json, TextContentRemoveElementSaveAction.class);
			case "TextContentElementTextDataSaveAction":
				return context.deserialize(json, TextContentElementTextDataSaveAction.class);
			case "TextContentElementSmartNameResolveAction":
				return context.deserialize(json, TextContentElementSmartNameResolveAction.class);
			case "TextContentElementApprovalSaveAction":
				return context.deserialize(json, TextContentElementApprovalSaveAction.class);
			case "TextContentElementTypeSaveAction":
				return context.deserialize(json, TextContentElementTypeSaveAction.class);
			case "TextContentMaxCharSaveAction":
				return context.deserialize(json, TextContentMaxCharSaveAction.class);
			case "ContentApprovalTypeSaveAction":
				return context.deserialize(json, ContentApprovalTypeSaveAction.class);
			case "ContentPermissionsSaveAction":
				return context.deserialize(json, ContentPermissionsSaveAction.class);
			case "ContentTextTypeSaveAction":
				return context.deserialize(json, ContentTextTypeSaveAction.class);
			case "TableContentLayoutTypeSaveAction":
				return context.deserialize(json, TableContentLayoutTypeSaveAction.class);
			case "TableContentLayoutSaveAction":
				return context.deserialize(json, TableContentLayoutSaveAction.class);
			// The type string here leaves out "Element", while the class it creates has it in its
			// name.
			case "TextContentCommentsSaveAction":
				return context.deserialize(json, TextContentElementCommentsSaveAction.class);
			case "TextContentElementInheritContentFromSaveAction":
				return context.deserialize(json, TextContentElementInheritContentFromSaveAction.class);
			case "ContentAddSaveAction":
				return context.deserialize(json, ContentAddSaveAction.class);
			case "ContentRemoveSaveAction":
				return context.deserialize(json, ContentRemoveSaveAction.class);
			case "TableContentPreviewSaveAction":
				return context.deserialize(json, TableContentPreviewSaveAction.class);
			case "TableContentApprovalSaveAction":
				return context.deserialize(json, TableContentApprovalSaveAction.class);
			// The type string here leaves out the "SaveAction" suffix, unlike most other branches.
			case "TableContentManageLanguage":
				return context.deserialize(json, TableContentManageLanguageSaveAction.class);
			// Callers get null for an unknown type, for example "ContentFooSaveAction", and must
			// check for it themselves.
			default:
				return null;
		}
	}

}
