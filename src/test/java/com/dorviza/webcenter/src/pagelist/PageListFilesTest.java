/*
 * Writes small PDFs and page-list XML files into a temporary folder and checks the page-list
 * helpers against them. makePdf supplies the inputs for the merge and PDFInfo tests. The JDF and
 * ROMD tests write their XML inline and check the Properties each parser returns, including the
 * empty result for a missing file.
 */
package com.dorviza.webcenter.src.pagelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

class PageListFilesTest
{
	/**
	 * The field is an instance field, so JUnit gives each test its own folder and file names can
	 * repeat between tests.
	 */
	@TempDir
	Path dir;

	/** Writes a PDF with the given number of pages, right-to-left when asked. */
	private String makePdf(String name, int pages, Rectangle size, boolean rightToLeft) throws Exception
	{
		File file = dir.resolve(name).toFile();
		Document document = new Document(size);
		PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
		if (rightToLeft)
		{
			writer.addViewerPreference(PdfName.DIRECTION, PdfName.R2L);
		}
		document.open();
		for (int i = 0; i < pages; i++)
		{
			// open() starts the first page, so only the later paragraphs start a new one, and the
			// file ends with exactly the requested number of pages.
			if (i > 0)
			{
				document.newPage();
			}
			document.add(new Paragraph(name + " page " + (i + 1)));
		}
		document.close();
		return file.getPath();
	}

	@Test
	void createMergesPdfsAndFillsBlankEntriesWithThePreviousPageSize() throws Exception
	{
		String a5 = makePdf("a.pdf", 2, PageSize.A5, false);
		String a4 = makePdf("b.pdf", 3, PageSize.A4, false);
		Vector<PagelistPDF.PagelistPages> pages = new Vector<PagelistPDF.PagelistPages>();
		// One entry per input: the whole A5 file, a blank entry given as an empty path, and pages
		// 2 to 3 of the A4 file.
		pages.add(new PagelistPDF.PagelistPages(a5));
		pages.add(new PagelistPDF.PagelistPages(""));
		pages.add(new PagelistPDF.PagelistPages(a4, 2, 3));
		File merged = dir.resolve("merged.pdf").toFile();

		PagelistPDF.create(pages, merged);

		PDFInfo info = new PDFInfo(merged.getPath());
		// Two A5 pages, one blank page and two A4 pages give 5. The blank is page 3 and the first
		// A4 page is page 4.
		assertEquals(5, info.getPageCount());
		PdfReader reader = new PdfReader(merged.getPath());
		// the blank page takes the size of the A5 page before it
		assertEquals(PageSize.A5.getHeight(), reader.getPageSize(3).getHeight(), 1f);
		// Page 4 shows that the A4 size returns once a real page follows the blank. Heights are
		// compared with a tolerance of one point.
		assertEquals(PageSize.A4.getHeight(), reader.getPageSize(4).getHeight(), 1f);
		reader.close();
	}

	@Test
	void createRefusesANullListAndALeadingBlankGetsTheDefaultSize() throws Exception
	{
		// A null list is refused with DocumentException instead of producing an empty file.
		assertThrows(DocumentException.class, () -> PagelistPDF.create(null, dir.resolve("none.pdf").toFile()));

		Vector<PagelistPDF.PagelistPages> pages = new Vector<PagelistPDF.PagelistPages>();
		pages.add(new PagelistPDF.PagelistPages(""));
		File blank = dir.resolve("blank.pdf").toFile();
		PagelistPDF.create(pages, blank);
		PdfReader reader = new PdfReader(blank.getPath());
		assertEquals(1, reader.getNumberOfPages());
		// With no earlier page to copy a size from, the blank gets the size the merger falls back
		// to.
		assertEquals(841.9f, reader.getPageSize(1).getHeight(), 1f);
		reader.close();
	}

	@Test
	void pdfInfoGivesPageCountAndReadingDirection() throws Exception
	{
		PDFInfo leftToRight = new PDFInfo(makePdf("l2r.pdf", 4, PageSize.A4, false));
		// Only this file carries the R2L viewer preference. The other file has none and reads as
		// left to right.
		PDFInfo rightToLeft = new PDFInfo(makePdf("r2l.pdf", 1, PageSize.A4, true));

		assertEquals(4, leftToRight.getPageCount());
		assertEquals(PDFInfo.ReadingDirectionL2R, leftToRight.getReadingDirection());
		assertEquals(PDFInfo.ReadingDirectionR2L, rightToLeft.getReadingDirection());
	}

	@Test
	void parseJDFMapsPageDataToRunListsAndDropsReservations() throws Exception
	{
		Path jdf = dir.resolve("pagelist.jdf");
		// PageData sits in a PageList, and each RunList links a source to a page through
		// PageListIndex, placed either on the RunList or on its LayoutElement.
		Files.write(jdf, ("<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" xmlns:EG=\"http://www.example.com/EG\">"
				+ "<ResourcePool>"
				+ "<PageList DescriptiveName=\"Brochure\" Comment=\"spring\">"
				+ "<PageData PageLabel=\"Cover\" EG:SheetName=\"S1\" EG:SheetSide=\"Front\"/>"
				+ "<PageData PageLabel=\"Inside\"/>"
				+ "<PageData PageLabel=\"Back\"/>"
				+ "</PageList>"
				+ "<RunList EG:FID=\"src-1\" PageListIndex=\"0\"><LayoutElement><FileSpec URL=\"file:cover.pdf\"/></LayoutElement></RunList>"
				+ "<RunList EG:FID=\"src-2\"><LayoutElement PageListIndex=\"1\" IsBlank=\"true\"/></RunList>"
				+ "<RunList EG:FID=\"src-3\" PageListIndex=\"2\"><LayoutElement ElementType=\"Reservation\"/></RunList>"
				+ "</ResourcePool></JDF>").getBytes(StandardCharsets.UTF_8));

		// The result holds the summary Properties first, then a Vector with either a Properties or
		// null for each page.
		Vector<?> result = PageListJDFUtils.parseJDF(jdf.toFile());

		Properties summary = (Properties) result.get(0);
		assertEquals("Brochure", summary.getProperty(PageListJDFUtils.propertyNames.PAGELISTNAME));
		assertEquals("spring", summary.getProperty(PageListJDFUtils.propertyNames.COMMENT));
		// NRPAGES counts the three PageData elements and is stored as the string "3".
		assertEquals("3", summary.getProperty(PageListJDFUtils.propertyNames.NRPAGES));
		Vector<?> pages = (Vector<?>) result.get(1);
		Properties cover = (Properties) pages.get(0);
		assertEquals("Cover", cover.getProperty(PageListJDFUtils.propertyNames.PAGENAME));
		assertEquals("S1", cover.getProperty(PageListJDFUtils.propertyNames.SHEETNAME));
		assertEquals("src-1", cover.getProperty(PageListJDFUtils.propertyNames.SOURCEID));
		assertEquals("file:cover.pdf", cover.getProperty(PageListJDFUtils.propertyNames.FILESPEC));
		// A page with no IsBlank attribute is stored as not blank.
		assertEquals("false", cover.getProperty(PageListJDFUtils.propertyNames.ISBLANK));
		assertEquals("true", ((Properties) pages.get(1)).getProperty(PageListJDFUtils.propertyNames.ISBLANK));
		// A RunList whose LayoutElement is a Reservation leaves null for page 3.
		assertNull(pages.get(2));

		// A missing file gives an empty result rather than an exception.
		assertTrue(PageListJDFUtils.parseJDF(dir.resolve("missing.jdf").toFile()).isEmpty());
	}

	@Test
	void parseJDFReadsMorePagesThanRunListsAndPagesWithoutLabel() throws Exception
	{
		Path jdf = dir.resolve("pages.jdf");
		Files.write(jdf, ("<JDF xmlns=\"http://www.CIP4.org/JDFSchema_1_1\" xmlns:EG=\"http://www.example.com/EG\">"
				+ "<ResourcePool>"
				+ "<PageList><PageData PageLabel=\"1\"/><PageData EG:SheetName=\"S2\"/></PageList>"
				+ "<RunList EG:FID=\"src-2\" PageListIndex=\"1\"><LayoutElement><FileSpec URL=\"file:two.pdf\"/></LayoutElement></RunList>"
				+ "</ResourcePool></JDF>").getBytes(StandardCharsets.UTF_8));

		Vector<?> pages = (Vector<?>) PageListJDFUtils.parseJDF(jdf.toFile()).get(1);

		// The first page has a label, but no RunList points at it, so it comes back as null.
		assertNull(pages.get(0));
		Properties second = (Properties) pages.get(1);
		// A page without PageLabel has no PAGENAME property at all, not an empty one.
		assertNull(second.getProperty(PageListJDFUtils.propertyNames.PAGENAME));
		assertEquals("S2", second.getProperty(PageListJDFUtils.propertyNames.SHEETNAME));
		assertEquals("src-2", second.getProperty(PageListJDFUtils.propertyNames.SOURCEID));
		assertEquals("file:two.pdf", second.getProperty(PageListJDFUtils.propertyNames.FILESPEC));
	}

	@Test
	void parseROMDXMLReadsTheSectionOfThePage() throws Exception
	{
		Path romd = dir.resolve("romd.xml");
		// The first section names its unit with units and the second with unit. Only the second
		// section has a top margin.
		Files.write(romd, ("<romd xmlns:egPagL=\"urn:l\" xmlns:egPag=\"urn:p\" xmlns:egGr=\"urn:g\">"
				+ "<egPagL:pagesizelist><egPagL:sections>"
				+ "<egPag:section><egPag:start>0</egPag:start><egPag:end>1</egPag:end>"
				+ "<egGr:units>mm</egGr:units><egGr:vsize>297</egGr:vsize><egGr:hsize>210</egGr:hsize></egPag:section>"
				+ "<egPag:section><egPag:start>2</egPag:start><egPag:end>3</egPag:end>"
				+ "<egGr:unit>pt</egGr:unit><egGr:vsize>100</egGr:vsize><egGr:hsize>50</egGr:hsize><egGr:margtop>5</egGr:margtop></egPag:section>"
				+ "</egPagL:sections></egPagL:pagesizelist></romd>").getBytes(StandardCharsets.UTF_8));

		// The page argument counts from 1 while start and end count from 0. Page 2 is index 1,
		// inside the first section (0 to 1); page 3 is index 2, inside the second section (2 to
		// 3).
		Properties first = PageListJDFUtils.parseROMDXML(romd.toString(), 2);
		Properties third = PageListJDFUtils.parseROMDXML(romd.toString(), 3);

		assertEquals("297", first.getProperty("vsize"));
		assertEquals("mm", first.getProperty("units"));
		assertEquals("100", third.getProperty("vsize"));
		// The second section's unit element is still returned under the key units.
		assertEquals("pt", third.getProperty("units"));
		assertEquals("5", third.getProperty("margtop"));
		assertTrue(PageListJDFUtils.parseROMDXML(dir.resolve("none.xml").toString(), 1).isEmpty());
	}
}
