package com.dorviza.webcenter.renderfw.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Create a logical Object ID used as unique identifying key for web center objects (documents, templates, ...)
 * The Object ID string consists of a type identifying characters and a representation of the object:
 * - regular WebCenter internal ID: the type identifying characters are prepended to the ID
 * - external ID (any ID not in the IdGenerator format)
 *   the external ID is base64 encoded and the whole ID is a string encoded like "{tc@d3d234...}
 * How to determine the type of the ID?
 * 1) Typed ID table
 *   There is a table of type identifiers. The type identifying characters are one or two characters long;
 *   0-9 and @ are not allowed in them, so the type identifiers will be always a parsable prefix of the OID string.
 * 2) If the IdGenerator format is identified
 *    the encoding is an IdGenerator format, wrap the data as specified.
 * 3) Else, assume an external representation.
 */
public class TypedIdEncoding {

	/**
	 * Converts an id to an OID of the given type.
	 */
	public static String toTypedId(RFDataObjectTypeEnum objectType, String id) {
		// if the type has an ID of the general valid form, then just prepend the type identifying characters
		if (IdGenerator.isIDFormat(id)) 
			return objectType.getIdentifyingChars() + id;
		
		try {
			// The '=' padding is stripped because isEncodedTypedId's pattern has no '='.
			// Commons-codec decodes unpadded input. Example: "ab" encodes to "YWI=" and is stored
			// as "YWI".
			return "{" + objectType.getIdentifyingChars() + "@" + Base64.encodeBase64String(id.getBytes("UTF-8")).replace("=", "") + "}"; 
		}
		catch (UnsupportedEncodingException e) {
			// Java platforms must support UTF-8, so this branch is not expected to run.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
		}
	}
	
	public static boolean isIdOfType(RFDataObjectTypeEnum objectType, String tid) {
		if (tid == null)
			return false;

		return isTypedId(tid) && detectTypeChars(tid).equals(objectType.getIdentifyingChars());
	}
	
	public static boolean isEncodedTypedId(String id) {
		// Only one or two lowercase type chars and the base64 alphabet without '=' match. A type
		// whose chars are not lowercase can only use the plain form.
		return id.matches("^\\{[a-z][a-z]?@[A-Za-z0-9\\+\\/]+\\}$");
	}
	
	/**
	 * Extracts the id part of the UID, if the UID is of the correct type.
	 * @param tid the UID to extract from
	 * @return the id or <code>null</code> if
	 *         <ul>
	 *         <li> the given uid does not match the correct format
	 *         <li> the type of the uid does not match the given type
	 *         </ul>
	 */
	public static String extractIfResultOfType(RFDataObjectTypeEnum objectType, String tid) {
		if (isTypedId(tid) && tid != null && detectTypeChars(tid).equals(objectType.getIdentifyingChars())) {
			return extractId(tid);
		} else {
			return null;
		}
	}

	/**
	 * Tells if the UID is a logical UID syntactically.
	 * @param tid the UID to extract from
	 * @return <code>true</code> if UID is a valid logical UID, <code>false</code> otherwise.
	 */
	public static boolean isTypedId(String tid) {
		if (tid == null)
			return false;
		
		String typeChars = detectTypeChars(tid);
		if (typeChars == null) {
			return false;
		}

		// Either the plain form (type chars directly followed by an IdGenerator id) or the braced
		// base64 form.
		return IdGenerator.isIDFormat(tid.substring(typeChars.length())) 
				|| isEncodedTypedId(tid);
	}
	
	/**
	 * Extracts the id part of the UID, if the UID is syntactically valid.
	 * @param tid the UID to extract from
	 * @return the id or <code>null</code> if
	 *         <ul>
	 *         <li> the given uid does not match the correct format
	 *         </ul>
	 */
	public static String extractId(String tid) {
		if (isTypedId(tid)) {
			String typeChars = detectTypeChars(tid);
			// The plain form is tried first. For the encoded form, +2 skips the '{' and the '@',
			// and length()-1 drops the '}'. Example: "{ab@YWJj}" gives substring(4, 8) = "YWJj",
			// which decodes to "abc".
			if (IdGenerator.isIDFormat(tid.substring(typeChars.length()))) {
				return tid.substring(typeChars.length());
			}
			else if (isEncodedTypedId(tid)) {
				try {
					return new String(Base64.decodeBase64(tid.substring(typeChars.length() + 2, tid.length() - 1)), "UTF-8");
				}
				catch (UnsupportedEncodingException e) {
					throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION);
				}
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Retrieves the type and id component of the given typed id, provided it is at least syntactically correct
	 * @param tid the typed id
	 * @return the pair of type and id component or <code>null</code>.
	 */
	public static Pair<RFDataObjectTypeEnum, String> resolve(String tid) {
		if (isTypedId(tid)) {
			String typeChars = detectTypeChars(tid);
			// Syntactically valid type chars that belong to no enum value give null, not an
			// exception.
			RFDataObjectTypeEnum type = findByTypeChars(typeChars);
			if (type != null) {
				return new Pair<RFDataObjectTypeEnum, String>(type, extractId(tid));
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * @return the type chars component when it is 1 or 2 characters long at the beginning of the given representation.
	 */
	private static String detectTypeChars(String tid) {
		// escape on simple stuff first
		if (!StringUtils.checkForValue(tid)) return null;
		
		// find the first character that is either a '@' (separator of the encoded form) or a digit.
		Pattern firstIdCharacters = Pattern.compile("[@0-9]");
		// Skipping a leading '{' makes the match index count type chars in both forms. 0 means
		// none, and anything past 2 means too long or no match.
		Matcher matcher = firstIdCharacters.matcher(tid.charAt(0) == '{' ? tid.substring(1) : tid);
		int firstIdChar = -1;
		if (matcher.find()) firstIdChar = matcher.start();
		// if the first char is a digit or '@' and there is no type char,
		// either no find match or match == 0
		if (firstIdChar == 1 || firstIdChar == 2) {
			return
				tid.charAt(0) == '{' ? tid.substring(1, 1 + firstIdChar) : 
				tid.substring(0, firstIdChar);
		}
		else {
			return null;
		}
	}

	/**
	 * Finds the corresponding type for an identifying chars string.
	 * @param typechars the identifying chars
	 * @return the corresponding type enum or <code>null</code> if none was found
	 */
	public static RFDataObjectTypeEnum findByTypeChars(String typechars) {
		for (RFDataObjectTypeEnum type: RFDataObjectTypeEnum.values()) {
			// First match wins. A null typechars throws a NullPointerException here.
			if (typechars.equals(type.getIdentifyingChars())) 
				return type;
		}
			
		return null;
	}	
}
