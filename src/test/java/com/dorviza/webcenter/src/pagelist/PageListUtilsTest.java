/*
 * Stores a page-list document with two PDF versions in the test database and checks which version
 * each list position comes from. It also checks how those pages merge into one PDF. version()
 * stores a DocVersion row and writes its PDF where the context files that version. pages() records
 * the list position the version starts at and a page row for each page it holds.
 */
package com.dorviza.webcenter.src.pagelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocPropertiesDB;
import com.dorviza.webcenter.src.root.PageListDocVersionProperties;
import com.dorviza.webcenter.src.root.PageListDocVersionPropertiesDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.testutil.TestContext;

import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class PageListUtilsTest
{
	/**
	 * Set at the start of the test, before the helpers insert through it.
	 */
	private AppContext ctx;

	private DocVersion version(String docID, int counter, Rectangle size, int pages) throws Exception
	{
		DocVersion version = new DocVersion();
		version.setDocumentID(docID);
		version.setVersionCounter((short) counter);
		version.setEncodedName(docID + "_" + counter + ".pdf");
		// The row is inserted before getDocVersionFile is asked for the path, and the parent
		// folders are made so the output stream can create the file.
		new DocVersionDB().insert(ctx, ctx.getIdGenerator().getNextDocVersionID(ctx.getSiteID()), version);
		File file = ctx.getDocVersionFile(version);
		file.getParentFile().mkdirs();
		com.lowagie.text.Document pdf = new com.lowagie.text.Document(size);
		PdfWriter.getInstance(pdf, new FileOutputStream(file));
		pdf.open();
		for (int i = 0; i < pages; i++)
		{
			pdf.newPage();
			pdf.add(new Paragraph("version " + counter + " page " + (i + 1)));
		}
		pdf.close();
		return version;
	}

	/**
	 * A null name stands for a blank page, stored with an empty page name.
	 */
	private void pages(DocVersion version, int indexInPageList, String... names) throws Exception
	{
		PageListDocVersionProperties versionProperties = new PageListDocVersionProperties();
		versionProperties.setDocVersionID(version.getObjectID());
		versionProperties.setIndex(indexInPageList);
		versionProperties.setVersionNrPages(names.length);
		new PageListDocVersionPropertiesDB().insert(ctx, ctx.getIdGenerator().getNextPageListDocVersionPropertiesIndex(ctx.getSiteID()), versionProperties);
		for (int i = 0; i < names.length; i++)
		{
			PageListPageProperties page = new PageListPageProperties();
			page.setDocVersionID(version.getObjectID());
			// Page indexes within a version count from 0, while the list position passed in counts
			// from 1.
			page.setVersionPageIndex(i);
			page.setPageName(names[i] == null ? "" : names[i]);
			page.setBlank(names[i] == null);
			new PageListPagePropertiesDB().insert(ctx, ctx.getIdGenerator().getNextPageListPagePropertiesIndex(ctx.getSiteID()), page);
		}
	}

	@Test
	void thePageListTakesEachPageFromTheLatestVersionHoldingItAndMergesThemIntoOnePdf() throws Exception
	{
		ctx = TestContext.create();
		com.dorviza.webcenter.src.root.Document doc = new com.dorviza.webcenter.src.root.Document();
		doc.setName("brochure");
		String docID = ctx.getIdGenerator().getNextDocumentID(ctx.getSiteID());
		new DocumentDB().insert(ctx, docID, doc);
		PageListDocProperties docProperties = new PageListDocProperties();
		docProperties.setDocID(docID);
		// The document declares three pages, which is the length of the list built below.
		docProperties.setNrPages(3);
		new PageListDocPropertiesDB().insert(ctx, ctx.getIdGenerator().getNextPageListDocPropertiesIndex(ctx.getSiteID()), docProperties);
		// version 1 holds pages 1 and 2; version 2 replaces page 2 and adds a blank page 3
		DocVersion first = version(docID, 1, PageSize.A5, 2);
		pages(first, 1, "cover", "inside");
		DocVersion second = version(docID, 2, PageSize.A4, 1);
		// Starting at position 2 with two pages, version 2 covers positions 2 and 3, so position 2
		// is held by both versions.
		pages(second, 2, "inside new", null);

		Vector<PageListPageDocVersionView> pageList = PageListUtils.buildPageList(ctx, docID, false);

		// Position 1 comes only from version 1. Position 2 is taken from version 2, the later of
		// the two, and position 3 is the blank page.
		assertEquals(3, pageList.size());
		assertEquals(first.getObjectID(), pageList.get(0).getDocVersion().getObjectID());
		assertEquals("inside new", pageList.get(1).getPageListPageProperties().getPageName());
		assertEquals(2, pageList.get(1).getPageVersion());
		assertTrue(pageList.get(2).getPageListPageProperties().getBlank());
		// A document ID with no page-list rows gives null rather than an empty list.
		assertNull(PageListUtils.buildPageList(ctx, "00001_0000009999", false));

		String merged = PageListUtils.buildMergedPDFDocument(ctx, pageList);
		PdfReader reader = new PdfReader(merged);
		assertEquals(3, reader.getNumberOfPages());
		// Page 1 keeps the A5 size of version 1. The blank page 3 takes the A4 size of the version
		// 2 page before it.
		assertEquals(PageSize.A5.getHeight(), reader.getPageSize(1).getHeight(), 1f);
		assertEquals(PageSize.A4.getHeight(), reader.getPageSize(3).getHeight(), 1f);
		reader.close();
	}
}
