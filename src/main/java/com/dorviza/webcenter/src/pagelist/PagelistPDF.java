package com.dorviza.webcenter.src.pagelist;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Takes a list of PDF documents and inserts them into a single PDF document. The
 * order of the PDF documents is the order in which they are provided to the
 * <code>create</code> method.
 * 
 * Blank pages are specified by an empty file reference; a PDF consisting of only blanks is possible.
 */
public class PagelistPDF {

	/**
	 * One entry of the merge list covers pages firstpage to lastpage of fileref, 1-based and
	 * inclusive. A lastpage of -1 means up to the last page, and an empty fileref means blank
	 * pages.
	 */
	public static class PagelistPages {
		
		/** reference to the original content file containing N pages. */
		private String fileref;
		private int firstpage;
		private int lastpage;
		
		public PagelistPages(String fileref) {
			this(fileref, 1, -1);
		}

		public PagelistPages(String fileref, int page) {
			this(fileref, page, page);
		}

		public PagelistPages(String fileref, int firstpage, int lastpage) {
			this.fileref = fileref;
			this.firstpage = firstpage;
			this.lastpage = lastpage;
		}
		
		String getFileRef() { return fileref; }
		int getFirstPage() {return firstpage; }
		boolean getRemainingPages() {return lastpage == -1; }
		int getLastPage() {return lastpage; }
	}
	
	/**
	 * Merges the list of page ranges into a single PDF file.
	 * 
	 * @param pages the page ranges of the PDF files to merge
	 * @param outputFile the file the merged PDF is written to
	 */
    public static void create(Vector<PagelistPages> pages, File outputFile) throws DocumentException {
        try {
        	if (pages == null) {
				throw new DocumentException("Failed. The list of pages cannot be null");
			}
            
			// A reader is only reopened when the trimmed file reference changes (ignoring case),
			// so consecutive ranges from one file share it. Starting at the empty string keeps
			// leading blanks from opening anything.
			String lastFileRef = "";
			PdfReader reader = null;
			PdfCopy copy = null;
			Document document = null;
			Rectangle rect = null;
			// This page size in points is used for blanks only when no page has been imported at
			// all.
			Rectangle defaultRect = new Rectangle(595.2756F, 841.8898F);
			int rotation = 0;
			int skipped = 0;
          
            Enumeration<PagelistPages> pageEnum = pages.elements();
            
            // loop over all files. reuse copy and document, but open docs and readers as you go along
            PagelistPages pagerange;
            while (pageEnum.hasMoreElements()) {
            	pagerange = pageEnum.nextElement();
            	
            	if (!lastFileRef.equalsIgnoreCase(pagerange.getFileRef().trim())) {
            		lastFileRef = pagerange.getFileRef().trim();
            		if (lastFileRef.length()>0) {
            			reader = new PdfReader(lastFileRef);
            		}
            		else {
            			reader = null;
            		}
            	}
            	
            	// The output is opened on first use with the page size of the first source's first
            	// page, or the default size when the list starts with a blank.
            	if (document == null) {
            		if (reader != null) {
            			document = new Document(reader.getPageSizeWithRotation(1));
            		} else {
            			document = new Document(defaultRect);
            		}
            		copy = new PdfCopy(document, new FileOutputStream(outputFile));
            		document.open();
                }

            	PdfImportedPage page;
				// For a blank entry with no last page the loop runs from firstpage up to 1, so a
				// blank entry starting at page 1 yields exactly one blank page.
				for (int i=pagerange.getFirstPage(); 
					i<=(pagerange.getRemainingPages()?(reader==null?1:reader.getNumberOfPages()):pagerange.getLastPage());i++) {
					
					if (reader != null) {
						page = copy.getImportedPage(reader, i);
						rect = new Rectangle(page.getWidth(), page.getHeight());
                		// adjust any skipped pages first
                    	while (skipped>0) {
							copy.addPage(rect,rotation);
							--skipped;
						}
                		copy.addPage(page);
					} else {
						// Later blanks copy the size of the most recently imported page, always
						// with rotation 0.
						if (rect != null) {
							copy.addPage(rect,rotation);
						} else {
							++skipped;
						}
					}
				}
            }
            // skipped can only be non-zero here when no page was ever imported, so an all-blank
            // list gives pages of the default size.
            while (skipped>0) {
            	copy.addPage((rect!=null?rect:defaultRect),rotation);
    			--skipped;
    		}
            document.close();
            
        } catch (IOException e) {
        	e.printStackTrace();
        	throw new DocumentException(e);
        } catch (DocumentException e) {
        	e.printStackTrace();
        	throw e;
        }
    }

	/**
	 * Runs the PagelistPDF class as a command-line tool.
	 * 
	 * @param args args[0] is the output file name and all other arguments are
	 * file names for PDF files to include in the merged PDF
	 */
	public static void main(String[] args) {
		// At least the output file and one input are required.
		if (args.length < 2) {
	    	usage();
	    	return;
	    }
		try {
			Vector<PagelistPages> pages = new Vector<PagelistPages>();
			// Each input argument adds all pages of that file; an empty argument adds one blank
			// page.
			for (int i=1; i<args.length; i++) {
				pages.add(new PagelistPages(args[i]));
			}
	    	create(pages, new File(args[0]));
	    }
	    catch(DocumentException e) {
	    	System.out.println("Something went wrong: " + e.getMessage());
	    }
	}
	
	/**
	 * Shows how the tool can be run from the command line.
	 */
	public static void usage() {
    	System.out.println("Merge a list of PDF files into one PDF file");
    	System.out.println("Usage: ... outputfile inputfile {inputfile}*");
    	System.out.println("jars needed: iText.jar");
    }

}
