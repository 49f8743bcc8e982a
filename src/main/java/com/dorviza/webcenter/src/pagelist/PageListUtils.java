package com.dorviza.webcenter.src.pagelist;

import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.exceptions.PageListMissingSourcePDFsException;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.root.PageListDocProperties;
import com.dorviza.webcenter.src.root.PageListDocPropertiesDB;
import com.dorviza.webcenter.src.root.PageListDocVersionProperties;
import com.dorviza.webcenter.src.root.PageListDocVersionPropertiesDB;
import com.dorviza.webcenter.src.root.PageListPageProperties;
import com.dorviza.webcenter.src.root.PageListPagePropertiesDB;
import com.dorviza.webcenter.src.root.view.PageListPageDocVersionView;
import com.dorviza.webcenter.src.util.AnnotationUtils;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.lowagie.text.DocumentException;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.naming.NamingException;

public class PageListUtils
{
	/**
	 * Build the page list based on the document ID.
	 * For each page of the document the returned list holds the document version the page belongs to,
	 * its page properties and the number of versions that contain the page.
	 * Blank pages have no entry in the page properties of a version and stay null in the list.
	 *  
	 * @param ctx the AppContext
	 * @param docID ID of document
	 * @param getAnnotationInfo if true, unknown annotation flags are computed and stored in the DB
	 * @return PageList, or null if the document has no page list properties
	 * @throws NamingException
	 * @throws Exception when no document versions are found
	 */
	public static Vector<PageListPageDocVersionView> buildPageList(AppContext ctx, String docID, boolean getAnnotationInfo) throws NamingException, Exception
	{
		///////////////////////////////////////////////////////////////
		//status properties of document 
		PageListDocProperties pageListDocProperties = new PageListDocProperties();

		///////////////////////////////////////////////////////////////
		//status properties of document versions
		PageListDocVersionProperties pageListDocVersionProperties = null;

		///////////////////////////////////////////////////////////////
		//class to get pageListDocProperties data from DB
		PageListDocPropertiesDB _pageListDocPropertiesDB = new PageListDocPropertiesDB();

		///////////////////////////////////////////////////////////////
		//to store back the annotation flag in the PageListPageProperties!
		PageListPagePropertiesDB _pageListPagePropertiesDB = new PageListPagePropertiesDB();

		///////////////////////////////////////////////////////////////
		//the resulting pagelist
		Vector<PageListPageDocVersionView> pageList = new Vector<PageListPageDocVersionView>();

		///////////////////////////////////////////////////////////////
		//get properties from DB
		pageListDocProperties = _pageListDocPropertiesDB.loadByDocumentID(ctx, docID);
		// Without page list properties there is no page count to size the list, so the caller gets
		// null rather than an empty list.
		if (pageListDocProperties == null) // document ID does not exist
			return null;

		//set the vector size to the number of pages
		int nrPages = pageListDocProperties.getNrPages();
		// setSize fills the list with nulls, so a page slot that no version supplies properties
		// for stays null in the returned list.
		pageList.setSize(nrPages);

		///////////////////////////////////////////////////////////////
		//Get the document versions
		DocumentDB	documentDB = new DocumentDB();
		Vector<DocVersion> docVersionIDs = new Vector<DocVersion>();
		documentDB.loadVersionsList(ctx, docID, docVersionIDs);

		///////////////////////////////////////////////////////////////
		//***************************************************************************
		//register for each page the document version
		//the page counts of the versions are used for this
		//***************************************************************************
		Vector<DocVersion> docPageVersionIDs = new Vector<DocVersion>();
		// These four vectors are parallel to pageList and indexed by the 0-based page slot in the
		// document. After the version loop they describe the last loaded version holding that
		// slot. The exception is versionCounters, which counts every version holding it.
		Vector<Integer> versionCounters = new Vector<Integer>();
		Vector<Integer> indexInVersion = new Vector<Integer>();
		Vector<String>	docVerIDs = new Vector<String>();
		versionCounters.setSize(nrPages);
		docPageVersionIDs.setSize(nrPages);
		indexInVersion.setSize(nrPages);
		docVerIDs.setSize(nrPages);
		for (int i=0; i<nrPages; i++)
		{
			// Counters start at 0 and the version index at -1, which the second pass reads as no
			// version found. The Integer vectors must hold real values because they are unboxed
			// later.
			versionCounters.setElementAt(0, i);
			indexInVersion.setElementAt(-1, i);
			docPageVersionIDs.setElementAt(null, i);
			docVerIDs.setElementAt(null, i);
		}

		///////////////////////////////////////////////////////////////
		//throw if no versions were found!
		if (docVersionIDs == null || docVersionIDs.size()==0)
			throw new Exception("No document versions found for this document ID  " + docID);

		///////////////////////////////////////////////////////////////
		//Get all pageListPageproperties for each document version.
		//This will have to be looked up later on again so we are storing them now in a hashtable
		Hashtable<String, Hashtable<Integer, PageListPageProperties>> pagesInDocVersions = new Hashtable<String, Hashtable<Integer, PageListPageProperties>>();
	
		///////////////////////////////////////////////////////////////
		//class to get pageListDocVersionProperties data from DB
		PageListDocVersionPropertiesDB _pageListDocVersionPropertiesDB = new PageListDocVersionPropertiesDB();
		
		///////////////////////////////////////////////////////////////
		//load the pages for each version / create pagelist[page] entries for it
		for (int i=0; i<docVersionIDs.size(); i++)
		{
			//get doc version ID and load its properties from DB 
			DocVersion docversion = docVersionIDs.get(i);
			String documentVersionID = docversion.getObjectID();
			pageListDocVersionProperties = _pageListDocVersionPropertiesDB.loadByDocVersionID(ctx, documentVersionID);
			if (pageListDocVersionProperties != null && pageListDocVersionProperties.isLoaded()) //pageListDocVersionProperties can be null
			{
				// getIndex is the 1-based document page of the version's first page, so index 3
				// puts page j of the version at slot 2+j. A version with an index of 0 or below
				// gives a negative value and adds no pages.
				int indexFirstPage = pageListDocVersionProperties.getIndex()-1; //index is 1-based
				int nrPagesInVersion = pageListDocVersionProperties.getVersionNrPages();
	
				//load pagelistPageProperties by DocVersionID
				PageListPagePropertiesDB pageListPagePropertiesDB= new PageListPagePropertiesDB();
				Hashtable<Integer,  PageListPageProperties> pagesInVersion = pageListPagePropertiesDB.loadByDocVersionID(ctx, documentVersionID);
				
				//only store the pages if the loading succeeded
				//TODO: put error management (throw exception!)
				if(pagesInVersion != null)
				{
					pagesInDocVersions.put(documentVersionID, pagesInVersion);
				}
				
				///////////////////////////////
				//for each page: create a pageListPageDocVersionView if not yet done and set the data that we have found
				for (int j=0; j<nrPagesInVersion; ++j)
				{
					//get the pageListPageProperties; a blank page has none in this version
					PageListPageProperties pageListPageProperties = new PageListPageProperties();
					// Keys of pagesInVersion are 0-based positions inside the version; a missing
					// key means a blank page.
					pageListPageProperties = (pagesInVersion != null) ? pagesInVersion.get(new Integer(j)) : null;
					if (pageListPageProperties != null && indexFirstPage >= 0)
					{
						PageListPageDocVersionView page = pageList.get(indexFirstPage+j);

						//count the versions that contain this page
						int versionnumber = versionCounters.get(indexFirstPage+j).intValue();
						versionnumber++;
						versionCounters.setElementAt(versionnumber, indexFirstPage+j);
					
						//store for each page the document version it belongs to and the index within that version
						docPageVersionIDs.setElementAt(docversion, indexFirstPage+j);
						indexInVersion.setElementAt(j, indexFirstPage+j);
						docVerIDs.setElementAt(docversion.getObjectID(), indexFirstPage+j);
	
						// The view is reused when an earlier version already created it; only its
						// doc version is replaced.
						if (page == null)
							page = new PageListPageDocVersionView();
	
						//set the current document version dependend properties
						page.setDocVersion(docversion);
	
						pageList.setElementAt(page, indexFirstPage+j);
					} //endif pageListPageProperties != null
				} //next j
			} //pageListDocVersionProperties != null
		} //next docVersionID item

		int debug = 0;
		if (debug == 1 )
		{
			for  (int i=0;i<nrPages;++i)
				System.out.println("page " + i + " " + docVerIDs.get(i) + " " + indexInVersion.get(i) );
		}

		// loop again over the pages and assign the correct page properties
		for (int i=0;i<nrPages;++i)
		{
			PageListPageDocVersionView page = pageList.get(i);
			if (page != null) //null signals that we have not found any pageListDocVersionProperties for this page nr
			{
				String docVersionID = docVerIDs.get(i);
				int pageNr = (indexInVersion.get(i)).intValue();
				if (pageNr != -1)
				{
					// docVersionID and pageNr were set together in the first pass, so this finds
					// the hashtable stored for that same version.
					PageListPageProperties pageListPageProperties_temp = (pagesInDocVersions.get(docVersionID)).get(pageNr); 
					if (pageListPageProperties_temp != null) //not found if blank!
					{
						int hasAnnotation = pageListPageProperties_temp.getHasAnnotation();
						// hasAnnotation is -1 while unknown. Computing it once and writing it back
						// means later builds skip the backend check for this page.
						if ((getAnnotationInfo) && (hasAnnotation == -1))  //-1 means don't know / not yet calculated. gets updated in DB too!
						{
							// pageNr is 0-based within the version; the +1 passes a 1-based page
							// number.
							boolean page_has_annotation = AnnotationUtils.hasAnnotationsBackendOnly(docVersionID,pageNr+1);
							hasAnnotation = page_has_annotation ? 1:0;
							pageListPageProperties_temp.setHasAnnotation(hasAnnotation);
							_pageListPagePropertiesDB.update(ctx, pageListPageProperties_temp);
						}
						page.setPageListPageProperties(pageListPageProperties_temp);
						
						// The page version is the number of versions containing this slot. For
						// example, a page present in the first and third version gets 2.
						page.setPageVersion(versionCounters.get(i).intValue());
						pageList.setElementAt(page, i);
					} //if null >>> page properties blank		
				}
			} 
		}//next
		
		return pageList;
	}


	/**
	 * Build the final document of the page list
	 * 
	 * @param ctx the AppContext
	 * @param pdfFileSpecs must be a Vector of <code>PagelistPDF.PagelistPages</code> 
	 * @param docVersion the docVersion (its content file is deleted and its original file name determines the name of the result)
	 * @return the File object of the resulting PDF in the doc version directory, or null if there are no file specs
	 * @throws DocumentException
	 */
	public static File buildMergedPDFDocumentFromFileSpec(AppContext ctx, Vector<PagelistPDF.PagelistPages> pdfFileSpecs, DocVersion docVersion) throws DocumentException
	{
		// Returning before the delete leaves the existing content file in place when there is
		// nothing to merge.
		if (pdfFileSpecs == null || pdfFileSpecs.size()== 0)
			return null;
		File origFile = ctx.getDocVersionFile(docVersion);
		// The current content file is removed before the merge. The merged PDF goes into the same
		// directory under the original name with a pdf extension.
		origFile.delete();
		
		String origDocName = docVersion.getOrigFileName();
		String ext = FileUtils.getFileExtension(origDocName);
		
		// Any extension other than pdf (in any case) is cut off by its length and .pdf appended. A
		// name with no extension is kept unchanged.
		if (ext != null && !ext.equalsIgnoreCase("pdf"))
		{
			int strlength = origDocName.length();
			origDocName = origDocName.substring(0, strlength-ext.length())+".pdf";
		}
		File resultPDF = new File(ctx.getDocVersionDir(docVersion),origDocName);
		
		PagelistPDF.create(pdfFileSpecs, resultPDF);
		return resultPDF;
	}
	
	/**
	 * Build the merged PDF document based on a list of pages. The resulting
	 * document is stored in a temporary location and the full path name is
	 * returned. Pages may come from different document versions.
	 * 
	 *  @return the full path + filename of the resulting PDF file
	 * 
	 * @param ctx the AppContext
	 * @param pages the list of pages for which the document must be generated
	 * @throws PageListMissingSourcePDFsException when a source file is not a PDF file
	 * @throws DocumentException when a merged PDF document cannot be created
	 * @throws Exception when a temporary file cannot be created
	 */
	public static String buildMergedPDFDocument(AppContext ctx, List<PageListPageDocVersionView> pages) throws DocumentException, Exception
	{
		// The temp file is created even when pages is null or empty; in that case the path of that
		// empty file is returned.
		File result = File.createTempFile("PL_", ".pdf", new File(AppConfig.getInstance().getTempDir()));
		
		if (pages != null && pages.size()>0) {
			Vector<PagelistPDF.PagelistPages> pdfFileSpecs = new Vector<PagelistPDF.PagelistPages>();
			pdfFileSpecs.ensureCapacity(pages.size());
		
			// get all PDF document versions on basis of their name
			for (int i=0;i<pages.size();++i) {
				PageListPageDocVersionView page = pages.get(i);
	
				// A null view or a blank page becomes an empty file reference, which PagelistPDF
				// turns into one blank page. This keeps positions in the output equal to positions
				// in pages.
				if(page != null && !page.getPageListPageProperties().getBlank())
				{
					String pdfFile = ctx.getDocVersionFileString(page.getDocVersion());
					
					// Only the file name suffix is checked, ignoring case.
					if (!pdfFile.toLowerCase().endsWith(".pdf"))
						throw new PageListMissingSourcePDFsException("The source file "+pdfFile+" is not a PDF file.");
					// add the page of this pdfFile to the list
					int index = page.getPageListPageProperties().getVersionPageIndex();
					// versionPageIndex is 0-based while PdfReader pages start at 1. Every
					// iteration adds exactly one spec, so add(i, ...) appends.
					pdfFileSpecs.add(i,new PagelistPDF.PagelistPages(pdfFile,index+1)); 
				} else {
					pdfFileSpecs.add(i,new PagelistPDF.PagelistPages("",1)); 					
				}
			} // so we have the complete list of pdf pages and blanks
						
			PagelistPDF.create(pdfFileSpecs, result);
		}

		return result.getAbsolutePath();
	}

	/**
	 * Returns true if the page nr of the document is an actual page in the document version.
	 * @param ctx
	 * @param docVersion
	 * @param pageListDocVersionProperties
	 * @param pageNr  the page nr in the document
	 * @return true if the page exists in the document version
	 */
	public static boolean pageIsInDocumentVersion(AppContext ctx, DocVersion docVersion, PageListDocVersionProperties pageListDocVersionProperties, int pageNr )
	{
		boolean pageIsInVersion = false;
		if (pageListDocVersionProperties != null) //pageListDocVersionProperties can be null
		{
			int index = pageListDocVersionProperties.getIndex();
			int nrpagesInVersion = pageListDocVersionProperties.getVersionNrPages();

			// pageNr and index are both 1-based document page numbers. pageNr-index is the 0-based
			// position in the version; for example, index 5 and pageNr 7 give 2.
			if (index <= pageNr && pageNr <= (index+nrpagesInVersion))
			{
				//do a DB lookup to see if the page is not a blank (needs versionPageIndex -> therefor the load)
				PageListPagePropertiesDB pageListPagePropertiesDB = new PageListPagePropertiesDB();
				PageListPageProperties pageListPageProperties = pageListPagePropertiesDB.loadByDocVersionIDandPageNr(ctx, docVersion.getObjectID(), pageNr-index);
				if (pageListPageProperties != null) //no page properties found meaning is blank page or does not exist in this version
				{
					pageIsInVersion=true;
				}
			}
		}
		return pageIsInVersion;
	}

	/**
	 * This method checks to see if one of the items in the pageList
	 * has an annotation or not.
	 * 
	 * @param pageList to check, may be null
	 * @return true if hasAnnotations
	 */
	public static boolean hasAnnotation(Vector<PageListPageDocVersionView> pageList)
	{
		boolean hasAnnotation = false;

		if(pageList != null)
		{
			PageListPageDocVersionView pageListPageDocVersionView = null;
			Iterator iterator = pageList.iterator();
			while(iterator.hasNext())
			{
				pageListPageDocVersionView = (PageListPageDocVersionView)(iterator.next());
				// Only the value 1 counts; 0 and the unknown value -1 do not. Null slots are
				// skipped, and the search stops at the first hit.
				if(pageListPageDocVersionView != null && pageListPageDocVersionView.getPageListPageProperties().getHasAnnotation() == 1)
				{
					hasAnnotation = true;
					break;
				}
			}
		}

		return hasAnnotation;
	}

}
