/*
 * Checks how HistoryFilter parses request strings into sort order, paging and optional fields, and
 * which inputs make it throw WebCenterRemoteException.
 */
package com.dorviza.webcenter.history.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class HistoryFilterTest
{
	@Test
	void parsesAFilterRequest()
	{
		// Empty and blank strings come out as absent values, "date_asc" maps to its sort option
		// and "2" is parsed as the page number.
		HistoryFilter filter = new HistoryFilter("", "", " ", "date_asc", "2", "", null, Arrays.asList(1, 2), null);
		assertEquals(SortOrderOption.DATE_ASC, filter.getSort());
		assertEquals(2, filter.getPageNumber());
		// With no page size given, -1 is returned.
		assertEquals(-1, filter.getPageSize());
		assertFalse(filter.getOperatorLastName().isPresent());
		// A null sort falls back to DATE_DESC.
		assertEquals(SortOrderOption.DATE_DESC, new HistoryFilter(null, null, null, null, null, null, null, Arrays.asList(1), null).getSort());

		// An empty integer list is refused.
		assertThrows(WebCenterRemoteException.class, () -> new HistoryFilter(null, null, null, null, null, null, null, Collections.<Integer>emptyList(), null));
		// "x" in the slot that held "2" above is not a number and is refused.
		assertThrows(WebCenterRemoteException.class, () -> new HistoryFilter(null, null, null, null, "x", null, null, Arrays.asList(1), null));
	}
}
