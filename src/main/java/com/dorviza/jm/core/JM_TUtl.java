/*
 * Static helpers that the job model uses when it builds JDF. They clean strings before they go
 * into XML, find or create resources on a node, and make names that work as file names or URL
 * paths. encodePathRFC2396 works through encodePathSegmentRFC2396, one segment at a time.
 */
package com.dorviza.jm.core;

import java.io.File;

import org.cip4.jdflib.core.JDFDoc;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.KElement;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.util.UrlUtil;

/**
 * Helpers of the job model for JDF strings, resources, file names and URL paths.
 */
public class JM_TUtl {

	public static String jdfDoc2String(JDFDoc doc) {
		return doc.toXML();
	}

	/**
	 * Drops the characters that XML 1.0 does not allow; null becomes "".
	 */
	public static String getValidJDFString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		s.codePoints().filter(c -> c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF) || (c >= 0xE000 && c <= 0xFFFD) || c >= 0x10000)
				.forEach(sb::appendCodePoint);
		return sb.toString();
	}

	public static JDFResource getJDFResource(JDFNode node, String name, JDFResourceLink.EnumUsage usage, String nameSpace) {
		// Takes the first matching resource, index 0.
		return getJDFResource(node, name, usage, nameSpace, 0);
	}

	/**
	 * The i-th resource of that name linked with that usage, created and linked when it is not there.
	 */
	public static JDFResource getJDFResource(JDFNode node, String name, JDFResourceLink.EnumUsage usage, String nameSpace, int i) {
		// Searches only resources linked with this usage; an unlinked resource of the same name is
		// not found.
		JDFResource res = node.getResource(name, usage, null, nameSpace, i);
		if (res == null) {
			// Whatever i is, a call adds at most one resource, so asking for i=2 on a node that
			// has none adds one resource, not three.
			res = node.addResource(name, null, usage, null, null, nameSpace, null);
		}
		return res;
	}

	public static void removeComments(KElement el) {
		// Removes the Comment children in any namespace, since none is given.
		el.removeChildren("Comment", null);
	}

	/**
	 * Replaces the characters that file systems refuse in a name by '_'.
	 */
	public static String getValidFileName(String name) {
		// The Windows-forbidden characters \ / : * ? " < > | each become one '_'; for example
		// "a/b:c" gives "a_b_c". The name is not checked for being empty or reserved.
		return name.replaceAll("[\\\\/:*?\"<>|]", "_");
	}

	/**
	 * @return the extension of the file, without the dot, or "" when it has none
	 */
	public static String getFileType(File f) {
		String ext = UrlUtil.extension(f.getName());
		// A name without an extension yields "" instead of null.
		return ext == null ? "" : ext;
	}

	/**
	 * Escapes one path segment as RFC 2396 asks, '/' included.
	 */
	public static String encodePathSegmentRFC2396(String segment) {
		if (segment == null) {
			// Null passes through as null.
			return null;
		}
		return UrlUtil.escape(segment, true);
	}

	/**
	 * Escapes each segment of a '/'-separated path as RFC 2396 asks.
	 */
	public static String encodePathRFC2396(String path) {
		// The limit -1 keeps empty segments, so leading, trailing and doubled slashes are kept;
		// "/a b/" splits into "", "a b", "" and is joined back with its outer slashes.
		String[] segments = path.split("/", -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(encodePathSegmentRFC2396(segments[i]));
		}
		return sb.toString();
	}
}
