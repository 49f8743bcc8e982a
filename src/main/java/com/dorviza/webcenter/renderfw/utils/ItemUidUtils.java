package com.dorviza.webcenter.renderfw.utils;

import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Triplet;
import com.dorviza.webcenter.src.util.IdGenerator;

import org.json.JSONObject;

/**
 * Utils to parse and create UID correctly
 */
public class ItemUidUtils {
	
	public static final String KEY_ID                = "id";
	public static final String KEY_SOURCEID          = "sourceid";
	public static final String KEY_DOCREFID          = "docRefId";
	public static final String KEY_PARENTUID         = "parentUid";
	
	/**
	 * Extracts the id part of the UID, if the UID is in (json) format with version id's.
	 * @param uid the UID to extract from
	 * @param idKey the key to search
	 * @return the id value or <code>null</code> if
	 *         <ul>
	 *         <li> the key was not found 
	 *         <li> the id was not of the correct <code>IdGenerator</code> format
	 *         </ul>
	 */
	public static String extractId(String uid, String idKey) {
		// org.json throws a JSONException when uid is not JSON object text, so a plain IdGenerator
		// id passed here throws instead of returning null.
		JSONObject json = new JSONObject(uid);
		// A missing key gives null. A value that is present but not in IdGenerator format also
		// ends in null below.
		String id = json.optString(idKey, null);
		if (id != null && IdGenerator.isIDFormat(id)) {
			return id;
		}
		return null;
	}

	/**
	 * Same as extractId, without id format check.
	 */
	public static String extractInfo(String uid, String idKey) {
		JSONObject json = new JSONObject(uid);
		String id = json.optString(idKey, null);
		return id;
	}

	/**
	 * Get template version id or referenced doc version id from uid
	 * @param uid The uid
	 * @return templates version id referenced document version id or null if no document version is present in the OID
	 */
	public static String getTemplateOrReferencedDocVersion(final String uid) {
		// A plain id carries no version keys and is not JSON text.
		if (IdGenerator.isIDFormat(uid)) {
			return null;
		}
		// [sourceid] is present in template UID and [id] is present in document UID
		final String sourceid = extractId(uid, KEY_SOURCEID);
		// When both keys are present, id wins over sourceid.
		final String id = extractId(uid, KEY_ID);
		if (id != null) {
			return id;
		}
		if (sourceid != null) {
			return sourceid;
		}
		return null;
	}

	/**
	 * Fetches the source id from the UID.
	 */
	public static String getSourceId(final String uid) {
		return extractId(uid, KEY_SOURCEID);
	}
	
	/**
	 * Retrieves the reference context of the given uid, if it is a doc version ref context.
	 * @param uid the uid
	 * @return the reference context (docVersionId, docRefId, parent uid)
	 * 			or <code>null</code> if the uid does not describe a reference context
	 */
	public static Triplet<String, String, String> getRefContext(final String uid) {
		// Plain ids are rejected before parsing, because new JSONObject would throw on them.
		if (!IdGenerator.isIDFormat(uid)) {
			JSONObject json = new JSONObject(uid);
			// optString without a default gives "" for a missing key, so the id in the triplet may
			// be empty.
			String id = json.optString(KEY_ID);
			String docRefId = json.optString(KEY_DOCREFID);
			String parentUid = json.optString(KEY_PARENTUID);
			// if no docrefid is found, then the id is just the uid of something else and not a valid doc version ref id
			// parent uid must be a typed id
			if (IdGenerator.isIDFormat(docRefId) && TypedIdEncoding.isTypedId(parentUid)) {
				return new Triplet<String, String, String>(id, docRefId, parentUid);
			}
		}
		return null;
	}

	/**
	 * Creates a reference uid of a doc version references with a logical UID representation.
	 * @param docVerId the id of the doc version
	 * @param docRefId doc reference id getting or to get the content
	 * @param parentId id of the parent object
	 * @param parentType type of the parent object
	 * @return the uid of doc version
	 */
	public static String createUIDfromRefContext(
			final String docVerId, final String docRefId, final String parentId, final RFDataObjectTypeEnum parentType) {
		JSONObject json = new JSONObject();
		json.put(KEY_ID, docVerId);
		json.put(KEY_DOCREFID, docRefId);
		// parentUid is written only when both parent values are given. getRefContext accepts only
		// a parentUid that isTypedId accepts.
		if (parentType != null && parentId != null) {
			json.put(KEY_PARENTUID, TypedIdEncoding.toTypedId(parentType, parentId));
		}
		// The JSON text is never in IdGenerator format, so toTypedId always wraps it in the
		// encoded form "{<chars>@<base64>}".
		return TypedIdEncoding.toTypedId(RFDataObjectTypeEnum.DOCVERSIONS, json.toString());
	}	
	
	/**
	 * Shortcut for a reference whose parent is itself a doc version.
	 */
	public static String createUIDfromDocVersionRefContext(
			final String docVerId, final String docRefId, final String parentDocVersionId) {
		return createUIDfromRefContext(docVerId, docRefId, parentDocVersionId, RFDataObjectTypeEnum.DOCVERSIONS);
	}	
	
	public static boolean isNewDocument(String uid){
		// A plain id is never new. A JSON uid is new if it has a sourceid in IdGenerator format or
		// any uploadid.
		if (!IdGenerator.isIDFormat(uid)) {
			String sourceID = extractId(uid, "sourceid");
			String uploadID = extractInfo(uid, "uploadid");
			return (sourceID!=null) || (uploadID!=null) ;
		}
		return false;
	}
}
