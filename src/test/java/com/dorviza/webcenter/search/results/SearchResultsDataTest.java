/*
 * Checks that result rows keyed by typed ids can hold values that are worked out later. A
 * FunctionValue placed in a row is replaced through resolve by a plain value from a callback, and
 * only that plain value appears in the row's JSON. It also pins how a document id is encoded as a
 * typed id and which type DOCUMENTS redirects to.
 */
package com.dorviza.webcenter.search.results;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.webcenter.renderfw.utils.TypedIdEncoding;
import com.dorviza.webcenter.search.RFDataObjectTypeEnum;
import com.dorviza.webcenter.search.model.dataobjects.FunctionValue;
import com.dorviza.webcenter.search.model.dataobjects.RFDataCellUtils;
import com.dorviza.webcenter.search.model.dataobjects.RFDataRow;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;

import org.junit.jupiter.api.Test;

class SearchResultsDataTest
{
	/** A value that only the caller can work out, such as a download link. */
	private static class Link implements FunctionValue
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Read by the resolve callback to build the final value.
		 */
		final String target;

		Link(String target)
		{
			this.target = target;
		}
	}

	@Test
	void resultRowsWithTypedIdsAreResolvedAndWrittenForTheUserInterface()
	{
		SearchResultsData results = new SearchResultsData();
		RFDataRow row = new RFDataRow();
		String typedId = RFDataObjectTypeEnum.DOCUMENTS.toTypedId("00002_0000000123");
		results.getRowDisplayInformationList().put(typedId, row);
		ValueData name = row.addCell("db_name").addValue();
		name.setValue("value", "Carton 3");
		name.addNewItemToList("link").setFunctionValue("href", new Link("carton3.pdf"));

		// resolve hands each Link to the callback together with the value that holds it and the
		// key it was stored under. The callback writes the plain text under that same key, so
		// "href" becomes "/download/carton3.pdf".
		results.resolve(Link.class, (recipient, key, link) -> recipient.setValue(key, "/download/" + link.target));

		assertEquals(RFDataObjectTypeEnum.DOCUMENTS, TypedIdEncoding.resolve(typedId).getLeft());
		assertEquals("00002_0000000123", TypedIdEncoding.extractId(typedId));
		assertEquals(RFDataObjectTypeEnum.DOCVERSIONS, RFDataObjectTypeEnum.DOCUMENTS.getRedirectedTo());
		assertEquals("/download/carton3.pdf",
			RFDataCellUtils.toJSON(row.getDataCell("db_name")).getJSONArray("values").getJSONObject(0).getJSONArray("link").getJSONObject(0).getString("href"));
	}
}
