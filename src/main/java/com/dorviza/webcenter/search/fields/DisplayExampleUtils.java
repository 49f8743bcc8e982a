/*
 * Fills sample data for search result fields so a field can be shown with a representative value.
 * Every public method takes a caller-supplied ValueData and writes fixed keys into it. The values
 * are either literal strings or labels looked up by key through the TranslationProvider's t
 * method, mostly EXAMPLE_ keys, so shown text follows the current language. Single-value fields
 * use the key value, while structured fields such as users, thumbnails, locations and bill of
 * materials write several named keys or a nested list. The methods share no state, may be called
 * in any order, and write only to the object they are given.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.fields.SearchFieldDataDescription.TranslationProvider;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

/**
 * Util class to build up data examples for all FieldDataTypes.
 */
public class DisplayExampleUtils {
	
	/**
	 * Passes a fixed JSON-like marker string through the given type's toTypedId, giving each list
	 * example a uid in that type's typed-id form without a real object.
	 */
	private static String getExampleUid(RFDataObjectTypeEnum type) {
		return type.toTypedId("{\"EXAMPLE\":\"1\"}");
	}
	
	public static void buildDateExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "EXAMPLE");
	}
		
	public static void buildRevisionExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "A");
	}

	public static void buildVersionNumberExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "1");
	}
	
	public static void buildVersionSizeExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "76");
	}
		
	public static void buildNumberExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "0");
	}
	
	/**
	 * Free text and rich text differ only in the translation key; the rich text sample is whatever
	 * the EXAMPLE_HTML label holds.
	 */
	public static void buildTextExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TEXT"));
	}
		
	public static void buildRichTextExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_HTML"));
	}
	
	/*
	 * %%%%%%%%%%%%
	 * STRUCTURES %
	 * %%%%%%%%%%%%
	 */
	
	public static void buildProjectThumbnailExample(ValueData example, TranslationProvider i18n) {
		// Thumbnail samples write the thumbnail URL, name and id keys; the URL itself is read from
		// a translation label.
		example.setValue("thumbnail_url", i18n.t("EXAMPLE_PROJECT_THUMBNAIL"));
		example.setValue("name", i18n.t("EXAMPLE_PROJECT_NAME"));
		example.setValue("id", "EXAMPLE");
	}
	
	public static void buildDocumentThumbnailExample(ValueData example, TranslationProvider i18n) {
		example.setValue("thumbnail_url", i18n.t("EXAMPLE_DOCUMENT_THUMBNAIL"));
		example.setValue("name", i18n.t("EXAMPLE_DOCUMENT_NAME"));
		example.setValue("id", "EXAMPLE");		
	}
	
	/**
	 * Company locations write a literal location id and translated location and company names.
	 */
	public static void buildCompanyLocationExample(ValueData example, TranslationProvider i18n) {
		example.setValue("location_id", "EXAMPLE");
		example.setValue("location_name", i18n.t("EXAMPLE_LOCATION_NAME"));
		example.setValue("company_name", i18n.t("EXAMPLE_COMPANY_NAME"));
	}

	public static void buildDescriptionExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_DESCRIPTION"));		
	}
		
	/*
	 * %%%%%%%%
	 * LISTS %
	 * %%%%%%%%
	 */
		
	/*
	 * ValueData [
	 *		value -> ProjectName,
	 *		id -> ProjectId,
	 *		uid -> typed Project ID (RFUID)
	 * ]
	 */
	public static void buildProjectListExample(ValueData example, TranslationProvider i18n) {
		// List examples follow the key layout in the comment above, with uid built by
		// getExampleUid so it has the typed-id form of a project.
		example.setValue("value", i18n.t("EXAMPLE_PROJECT_NAME"));
		example.setValue("id", "EXAMPLE");
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.PROJECTS));
	}
	
	/* 
	 * ValueData [
	 * 		value -> TemplateName,
	 * 		id -> TemplateId,
	 * 		uid -> typed Project ID (RFUID)
	 * ]
	 */
	public static void buildTemplateListExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TEMPLATE_NAME"));
		example.setValue("id", "EXAMPLE");
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.PROJECTS));
	}	
	
	/* 
	 * ValueData [
	 * 		value -> DocumentName,
	 * 		docversionid -> DocumentVersionId,
	 * 		uid -> typed Document Version ID (RFUID)
	 * 		docuid -> typed Document ID (RFUID)
	 * ]
	 */
	public static void buildDocumentListExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_DOCUMENT_NAME"));
		example.setValue("docversionid", "EXAMPLE");
		// Document lists carry two typed ids, uid for the version and docuid for the document,
		// built from DOCVERSIONS and DOCUMENTS respectively.
		example.setValue("uid", getExampleUid(RFDataObjectTypeEnum.DOCVERSIONS));
		example.setValue("docuid", getExampleUid(RFDataObjectTypeEnum.DOCUMENTS));
	}
	
/*
 * %%%%%%%%%%%%
 * TASKS %
 * %%%%%%%%%%%%
 */
	
	public static void buildTaskIconExample(ValueData example, TranslationProvider i18n) {
		example.setValue("icon", i18n.t("EXAMPLE_TASK_ICON"));
	}
	
	public static void buildTaskNameExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TASK_NAME"));
	}

	public static void buildTaskTypeExample(ValueData example, TranslationProvider i18n){
		example.setValue("value", i18n.t("EXAMPLE_TASK_TYPE"));		
	}
	
	public static void buildStageExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_STAGE"));
	}

	public static void buildAttributeCategoryExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_ATTRIBUTE_CATEGORY"));
	}

	public static void buildApprovalCommentExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_APPROVALCOMMENT"));
	}
		
	public static void buildVersionCommentExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_VERSIONCOMMENT"));
	}
	
	public static void buildRejectionReasonExample(ValueData example, TranslationProvider i18n) {
		example.setValue("category", i18n.t("EXAMPLE_REJECTIONREASON_CATEGORY"));
		example.setValue("reason", i18n.t("EXAMPLE_REJECTIONREASON_REASON"));
	}
	
	/*
	 * %%%%%%%%%%%%%
	 * TASK STATUS %
	 * %%%%%%%%%%%%%
	 */
	
	public static void buildTaskStatusExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_TASKSTATUS"));
		example.setValue("icon_available", "EXAMPLE");
	}
	
	/*
	 * %%%%%%%%
	 * USERS %
	 * %%%%%%%%
	 */
	
	public static void buildUserExample(ValueData example, TranslationProvider i18n) {
		// Users are the only sample with an obj_type key; names, login and email are translated
		// labels, while the active and registered flags are the literal string true.
		example.setValue("obj_type", "user");
		example.setValue("id", "EXAMPLE");
		example.setValue("user_lastname", i18n.t("EXAMPLE_USER_LASTNAME"));
		example.setValue("user_firstname", i18n.t("EXAMPLE_USER_FIRSTNAME"));
		example.setValue("user_loginname", i18n.t("EXAMPLE_USER_LOGINNAME"));
		example.setValue("user_email",  i18n.t("EXAMPLE_USER_EMAIL"));
		example.setValue("user_is_active", "true");
		example.setValue("user_is_registered", "true");
	}

	public static void buildFolderExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_FOLDER_NAME"));
	}

	public static void buildProjStatusExample(ValueData example, TranslationProvider i18n) {
		// The project status id is a fixed literal rather than EXAMPLE, while label, icon URL and
		// colour all come from translation labels.
		example.setValue("id", "00001_0000000001");
		example.setValue("translation", i18n.t("EXAMPLE_PROJECTSTATUSLABEL"));
		example.setValue("icon_url", i18n.t("EXAMPLE_PROJECTSTATUSICON"));
		example.setValue("color_rgb",  i18n.t("EXAMPLE_PROJECTSTATUSCOLOR"));
	}
	
	public static void buildDurationExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "6.5");
	}
	
	public static void buildCharacteristicsExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", i18n.t("EXAMPLE_CHARACTERISTIC"));
	}
	
	public static void buildApprovalStatusExample(ValueData example, TranslationProvider i18n) {
	}

	/**
	 * Pairs a raw value, project, with its translated label, so both the key and the display text
	 * are present.
	 */
	public static void buildVersionUsedInExample(ValueData example, TranslationProvider i18n) {
		example.setValue("value", "project");
		example.setValue("translation", i18n.t("SEARCH_VERSIONUSEDIN_RESULTS_PROJECT"));
	}

	public static void buildBillOfMaterialsExample(ValueData example, TranslationProvider i18n) {
		// Counts of 3 approved, 1 pending and 1 rejected add up to a total of 5; the total is not
		// derived from them, so changing one count means changing the total too.
		int total = 5;
		int approved = 3;
		int pending = 1;
		int rejected = 1;
		
		// Each addNewItemToList call yields a fresh ValueData for the deliverables list, filled
		// with a count, an icon file and a translated label, in the order approved, pending,
		// rejected.
		ValueData deliverableItem = example.addNewItemToList("deliverables");
		deliverableItem.setValue("count", "" + approved);
		deliverableItem.setValue("icon", "approved.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_APPROVED"));
		
		deliverableItem = example.addNewItemToList("deliverables");
		deliverableItem.setValue("count", "" + pending);
		deliverableItem.setValue("icon", "pending.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_PENDING"));

		deliverableItem = example.addNewItemToList("deliverables");
		deliverableItem.setValue("count", "" + rejected);
		deliverableItem.setValue("icon", "rejected.gif");
		deliverableItem.setValue("label", i18n.t("APPROVAL_REJECTED"));
		
		// Counts become strings by concatenating with an empty string, and show_all is the string
		// 1, since setValue is only given strings here.
		example.setValue("deliverables_total", "" + total);
		example.setValue("show_all", "1");
	}
}
