/*
 * Reports the page count and reading direction of a PDF by opening it with iText's PdfReader in
 * the constructor and querying that reader. main is a command-line front end that prints both
 * values for the file named in its first argument.
 */
package com.dorviza.webcenter.src.pagelist;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfObject;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.internal.PdfViewerPreferencesImp;

import java.io.IOException;

/**
 * Get basic information on a PDF file.
 *
 */
public class PDFInfo {

  public static final int ReadingDirectionL2R=1;
  public static final int ReadingDirectionR2L=2;
  
  private PdfReader reader;
  private String    fileref;
  
  public PDFInfo(String fileref) throws IOException {
    this.fileref=fileref;
    reader = new PdfReader(fileref);
  }
  
  public int getPageCount() {
    return reader.getNumberOfPages();
  }
  
  /**
   * Looks up the Direction entry of the catalog's viewer preferences. Only an explicit R2L name
   * yields ReadingDirectionR2L, so a missing entry or any other value, such as L2R, counts as left
   * to right.
   */
  public int getReadingDirection() {
    int returnVal=ReadingDirectionL2R;
    PdfDictionary catalog = reader.getCatalog();
    PdfViewerPreferencesImp prefs = PdfViewerPreferencesImp.getViewerPreferences(catalog);
    PdfDictionary preferences = prefs.getViewerPreferences();
    PdfObject readingDir = preferences.get(PdfName.DIRECTION);
    if (PdfName.R2L.equals(readingDir)) {
      returnVal=ReadingDirectionR2L;
    }
    return returnVal;
  }
  
  public static void main(String[] args) {
	  // need to have at least one argument : the full filename for the pdf document
    if (args.length < 1) {
      usage();
      return;
    }

    try {
      // The constructor parses the file, so a missing or unreadable file ends in the IOException
      // branch below.
      PDFInfo document = new PDFInfo(args[0]);
      // some generic information
      System.out.println("PDF document: " + args[0]);
      System.out.println("Number of pages: " + document.getPageCount());
      // the more detailed information
      System.out.println("reading direction: " + ((document.getReadingDirection()==ReadingDirectionL2R)?"Left to Right":"Right to Left"));
    } catch (IOException e) {
      System.out.println("Something went wrong: " + e.getMessage());
    }
  }
  
  public static void usage() {
    System.out.println("Get basic information on a PDF file");
    System.out.println("Usage: ... PDFfilename");
    System.out.println("jars needed: iText.jar");
  }

}
