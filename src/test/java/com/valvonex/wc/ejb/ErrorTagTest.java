/*
 * Checks that WebCenterRemoteException takes its message, tag and cause from an ErrorTag. A
 * parameterized tag fills the text's placeholders, and a detail string follows the text after a
 * colon. Parameterizing gives a new tag and leaves the shared constant without parameters.
 */
package com.valvonex.wc.ejb;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dorviza.webcenter.exceptions.LicenseErrorTags;
import com.dorviza.webcenter.exceptions.ListErrorTags;

import org.junit.jupiter.api.Test;

class ErrorTagTest
{
	@Test
	void parameterizedTagIsCarriedIntoTheExceptionMessage()
	{
		ErrorTag tag = LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS.parameterize(12, 10);
		WebCenterRemoteException e = new WebCenterRemoteException(tag);

		assertSame(tag, e.getErrorTag());
		// 12 and 10 fill the placeholders in the order they were passed to parameterize.
		assertEquals("License violation! There are 12 users and does not match your licenses for 10 users.", e.getMessage());
		// Here the language tag equals the constant's name, but INVALIDINPUTDOCEXCEPTION_TAG below
		// shows that it need not.
		assertEquals("LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS", tag.getLanguageTag());
		assertArrayEquals(new Object[] { 12, 10 }, tag.getParameters());
		// the constant itself keeps its placeholders
		assertEquals(0, LicenseErrorTags.LOGINFAILBY_COUNTED_LIC_VIOLATION_USERS.getParameters().length);
	}

	@Test
	void detailAndCauseFollowTheTagText()
	{
		IllegalStateException cause = new IllegalStateException("disk full");
		WebCenterRemoteException e = new WebCenterRemoteException(
			ListErrorTags.LIST_DELFOLDER_DOCINUSE.parameterize("Artwork"), "folder 7", cause);

		// The tag text with "Artwork" filled in, then ": " and the detail string.
		assertEquals("The Folder cannot be deleted because it contains Document(s) that is in use by a list. Folder: \"Artwork\": folder 7",
			e.getMessage());
		assertSame(cause, e.getCause());
		assertEquals("LISTERR_INPUTDOC", ListErrorTags.INVALIDINPUTDOCEXCEPTION_TAG.getLanguageTag());
		// the third argument of makeErrorTag is the language tag
		assertEquals("UNKNOWNEXCEPTION_TAG", GeneralErrorTags.UNKNOWN_EXCEPTION.getLanguageTag());
	}
}
