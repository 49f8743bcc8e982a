/*
 * Pulls the XMP packet out of a PDF or AI document and turns it into lists of dynamic artwork
 * elements: copy elements, structured copy elements, graphic elements and barcodes. getXMPFrom
 * copies the stored file into a scratch folder, reads the catalog metadata stream with PDFBox and
 * returns it as text. That text is then passed to one of the public extract methods. Each of them
 * registers namespaces, parses the string with XMPCore, builds elements keyed by UID from a fixed
 * array, and then walks the shared dynobjects array to attach each element's placement locations
 * by matching UIDs.
 */
package com.dorviza.webcenter.doctypes.xmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.XMPPathFactory;
import com.dorviza.util.FileUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.ArtworkElementLocation;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicBarcodeElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicCopyElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicGraphicElement;
import com.dorviza.webcenter.doctypes.xmp.dynamicart.DynamicTableElement;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppConfig;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.textcontent.ContentErrorTags;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.datatype.DatatypeFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.common.PDMetadata;

/**
 * Every member is static and the methods keep no state between calls, apart from the namespace
 * prefixes they register in XMPCore's global schema registry.
 */
public class DynamicContentXMPExtractor {

	/**
	 * One logger for the whole class; per-element parse failures are logged here and skipped
	 * instead of being thrown.
	 */
	public static Logger _logger = LogMgr
			.getLogger(DynamicContentXMPExtractor.class);

	/**
	 * Default locale id given to a copy element whose XMP has no Locale field; it also becomes
	 * that element's key in the expected-occurrences map.
	 */
	public static final String ONE = "1";

	/**
	 * Namespace URIs for the XMP schemas that are read. Every property lookup passes NS_EGDYNCONT
	 * as the schema, and the others qualify the struct fields inside the paths built from it.
	 */
	public static String NS_EGDYNCONT = "http://ns.esko-graphics.com/dyncont/1.0/";
	public static String NS_EGDYNOBJ = "http://ns.esko-graphics.com/dynobj/1.0/";
	public static String NS_EGDYNLOC = "http://ns.esko-graphics.com/dynobjloc/1.0/";
	public static String NS_EGCPELREF = "http://ns.esko-graphics.com/dyncpelref/1.0/";
	public static String NS_EGDYNELREF = "http://ns.esko-graphics.com/dynelref/1.0/";
	public static String NS_EGCPEL = "http://ns.esko-graphics.com/cpel/1.0/";
	public static String NS_EGDYNSRCREF = "http://ns.esko-graphics.com/dynsrcref/1.0/";
	public static String NS_EGSTRUCTCPEL = "http://ns.esko-graphics.com/stcpel/1.0/";
	public static String NS_EGGRAPHICEL = "http://ns.esko-graphics.com/graphicel/1.0/";

	/**
	 * Namespace that qualifies every field of a barcode entry in the dynbarcodes array.
	 */
	public static String NS_EGBCEL = "http://ns.esko-graphics.com/bcel/1.0/";

	/**
	 * Name of the top-level XMP array that holds the barcode entries.
	 */
	private static String DYN_BARCODES = "dynbarcodes";
	/**
	 * Field name on a dynobjects entry that points to the barcode it places.
	 */
	private static String DYN_BARCODE = "DynBarcode";

	/**
	 * Field names shared by all element kinds. Each is qualified with the namespace of the struct
	 * it is read from.
	 */
	private static String DYN_ART_UID= "UID";
	private static String DYN_ART_INSTANCE_ID = "ID";
	private static String DYN_ART_TYPE= "Type";
	private static String DYN_BARCODE1= "Code";
	private static String DYN_BARCODE2 = "Code2";
	
	/**
	 * Field names of the optional nested structs read by all element kinds.
	 */
	private static String SOURCEREFERENCE = "SourceReference";
	private static String EXPECTED_NUMBER_OF_OCCURRENCES = "ExpectedNumberOfOccurrences";
	
	/**
	 * Returns null for any file whose lowercased extension neither starts with "pdf" nor equals
	 * "ai". Otherwise it returns the XMP text of the document version, or null when the file is
	 * encrypted or has no metadata.
	 */
	public static String getXMPFrom(AppContext ctx, DocVersion docVersion) {

		// The extension is lowercased so that "Label.PDF" passes the check below as "pdf".
		String extension = FilenameUtils.getExtension(
				docVersion.getEncodedName()).toLowerCase();
		if (!extension.startsWith("pdf") && !extension.equals("ai"))
			return null;

		String tempDir = null;
		try {
			// The folder name joins the object id with System.nanoTime(), so two extractions of
			// the same version at once get separate folders.
			tempDir = FileUtils.createUniqueFolder(AppConfig.getInstance()
					.getTempDir(), "dynobj_" + docVersion.getObjectID() + "_"
					+ System.nanoTime());

			_logger.log(Level.INFO, "Temporary Working directory: " + tempDir);


			/*
			 * Step 1: copy encoded doc and set to a temp folder along with the
			 * name property
			 */
			String encodedDocName = ctx.getDocVersionFileString(docVersion);

			_logger
					.log(Level.INFO,
							"'Encoded Name' full path for the processed Document Version is: "
									+ encodedDocName);

			// Target path is the temp folder plus the sanitized original file name. A backslash
			// separator is appended only when the folder path does not already end with one.
			String realFileName = tempDir;
			if (!realFileName.endsWith("\\"))
				realFileName += "\\";
			
			// The stored encoded name is replaced by a valid version of the original file name, so
			// the copy carries the user-facing name.
			realFileName += FileUtils.createValidFilename(
					docVersion.getOrigFileName(), new Vector<String>(), true);

			_logger.logp(Level.INFO, "DynamicContentXMPExtractor",
					"getXMPFrom", "Copying encoded file to : "
							+ realFileName);
			// Work is done on a copy so that the stored document is never opened by PDFBox
			// directly.
			FileUtils.copyFile(encodedDocName, realFileName);

			// The result of this call is returned only after the finally block has removed the
			// temp folder.
			return getXMPFrom(new File(realFileName));

		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (IOException io) {
			_logger.log(Level.SEVERE, io.getMessage());
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, io);
		} finally {
			// Cleanup runs on success and on failure alike. A failed delete is only logged, so it
			// never hides the real result or exception.
			if (tempDir != null) {
				File temp = new File(tempDir);
				if (temp.exists()) {
					try {
						FileUtils.deleteDirectory(temp);
					} catch (IOException e) {
						_logger.log(Level.WARNING,
								"Cleanup of temp folder failed in getXMPFrom",
								e);
					}
				}
			}
		}
	}

	/**
	 * Loads the file with PDFBox and returns the catalog's metadata stream decoded as UTF-8. It
	 * returns null when the document is encrypted or has no metadata stream.
	 */
	public static String getXMPFrom(File file) {

		PDDocument doc = null;
		try {
			// Any IOException from loading or reading ends in the catch below and is reported as
			// XMP_DATA_NOT_FOUND, with the cause only logged.
			doc = PDDocument.load(file);

			// Encryption is checked first, so metadata is never read from an encrypted file.
			if (doc.isEncrypted()) {
				_logger.log(Level.SEVERE,
						"Cannot read XMP data from encrypted document: "
								+ file.getName());

				return null;
			}

			PDDocumentCatalog catalog = doc.getDocumentCatalog();
			// A catalog without a /Metadata entry gives null here, which is passed back to the
			// caller as "no XMP".
			PDMetadata metadata = catalog.getMetadata();
			if (metadata == null) {
				return null;
			} else {
				// The stream is copied whole into a StringWriter, so the full packet is held in
				// memory as one String.
				InputStream xmlInputStream = metadata.createInputStream();
				StringWriter writer = new StringWriter();
				IOUtils.copy(xmlInputStream, writer, "UTF-8");
				return writer.toString();
			}

		} catch (IOException io) {
			_logger.log(Level.SEVERE, io.getMessage(), io);
			throw new WebCenterRemoteException(
					ContentErrorTags.XMP_DATA_NOT_FOUND);
		} finally {
			// The document is closed before returning. An exception thrown here replaces whatever
			// the try block returned or threw.
			if (doc != null) {
				try {
					doc.close();
				} catch (IOException e) {

					_logger.log(Level.SEVERE, "Failed closing PDDcoument", e);
					throw new WebCenterRemoteException(
							GeneralErrorTags.UNKNOWN_EXCEPTION, e);

				}
			}
		}
	}

	/**
	 * Reads the structured copy elements from the XMP. The XMP layout is
	 * queried along fixed, predefined paths.
	 */
	public static Collection<DynamicTableElement> getStructuredDynamicData(
			String xmpString) {

		// Keyed by UID, so a later entry with the same UID replaces an earlier one. The values
		// view of this HashMap is returned, in no particular order.
		Map<String, DynamicTableElement> structCopyElems = new HashMap<String, DynamicTableElement>();
		try {

			// Prefixes must be registered before parsing and before any path lookup in these
			// namespaces.
			registerRequiredNameSpaces();

			// A malformed string throws XMPException here. The outer catch turns it into
			// IllegalArgumentException carrying the whole input.
			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);

			/* Step 1: get the structured copy elements */
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT,
					"structcopyelements");
			// XMP arrays are 1-based, so items run from 1 to countArrayItems. A missing array
			// counts as 0 and the loop does nothing.
			for (int i = 1; i <= numElems; i++) {

				try {
					// The item path is relative to the dyncont schema; every field path below is
					// built by appending a namespaced struct field to it.
					String elemCorePath = XMPPathFactory.composeArrayItemPath(
							"structcopyelements", i);

					String cpUIDPath = elemCorePath + XMPPathFactory
							.composeStructFieldPath(NS_EGSTRUCTCPEL,
									DYN_ART_UID);
					
					String elemTypePath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGSTRUCTCPEL, "StructCopyElementType");
					String elemInstanceIdPath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,
							DYN_ART_INSTANCE_ID);
					
					String elemGroupPath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGSTRUCTCPEL, "Group");
					String elemStandardPath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGSTRUCTCPEL, "Standard");
					String srcRefCorePath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,
							SOURCEREFERENCE);
					
					String expectedNumberOfOccurrencesPath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGSTRUCTCPEL,
							EXPECTED_NUMBER_OF_OCCURRENCES);

					// now create the cpel and load the root elems into it.
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath)
							&& xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath) 
							) {

						// An entry is only built when both its type and its instance ID exist.
						// Entries without either are skipped silently, with nothing logged.
						DynamicTableElement elem = new DynamicTableElement();
						
						String elemType = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemTypePath);
						elem.setElementType(elemType);

						
						String instanceId = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemInstanceIdPath);
						elem.setInstanceId(instanceId);
						
						// Without a UID a random one is made. Such an element can never match a
						// dynobject reference in step 2, so it ends up with no locations.
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)){
							String uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
									cpUIDPath);
							elem.setUid(uid);
						} else{
							String uid = generateRamdomUID();
							elem.setUid(uid);
						}

						// Group and Standard are read without an existence check, unlike the
						// optional fields around them.
						String group = xmpMeta.getPropertyString(NS_EGDYNCONT,
								elemGroupPath);
						elem.setGroup(group);
						String standard = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemStandardPath);
						elem.setStandard(standard);
						// A source reference is only built when its struct exists; otherwise the
						// element's source reference is left unset.
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
							
							SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
							elem.setSourceReference(srcRef);
						}
						
						// The expected count is stored in a map under the fixed key "1"; when the
						// field is absent the count defaults to "1".
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
							String expectedNumberOfOccurrences = xmpMeta.getPropertyString(
									NS_EGDYNCONT, expectedNumberOfOccurrencesPath);
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						} else{
							String expectedNumberOfOccurrences = "1";
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						}
						// The element is stored before its copy elements are read. If that nested
						// read throws XMPException, the element remains in the result without copy
						// elements.
						structCopyElems.put(elem.getUid(), elem);

						/* 
						 * now load all copy elements that belong to this structCpElem. 
						 */
						String copyElemsPath = elemCorePath
								+ XMPPathFactory.composeStructFieldPath(
										NS_EGSTRUCTCPEL, "CopyElements");

						// The nested CopyElements array is read with the same routine as the
						// top-level copyelements array. That routine also scans the document's
						// top-level dynobjects for locations of these nested copy elements.
						Collection<DynamicCopyElement> copyElements = extractDynamicCopyElements(
								xmpMeta, copyElemsPath);
						
						elem.setCopyElements(copyElements);
					}
				} catch (XMPException e) {
					// A bad entry is logged and skipped so the remaining structured elements are
					// still returned.
					_logger
							.log(Level.SEVERE,
									"Could not parse a copy element, skipping it!");
					e.printStackTrace();

				}
			}

			/*
			 * Step 2: now identify all the dynobjects and gather it's usage
			 * info to the copy element
			 */
			if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {

				
				// The true flag selects single-reference mode: each dynobject names at most one
				// structured copy element through its StructuredCopyElement field.
				Map<String, List<ArtworkElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(
						xmpMeta, "StructuredCopyElement", true);

				for (Entry<String, List<ArtworkElementLocation>> entry : locationForAllDynObjects
						.entrySet()) {

					String uidKey = entry.getKey();
					List<ArtworkElementLocation> locationList = entry
							.getValue();

					// Location lists whose UID matches no parsed element are ignored.
					DynamicTableElement elem = structCopyElems.get(uidKey);
					if (elem != null)
						elem.setLocationList(locationList);
				}
			}

		} catch (XMPException e) {
			_logger.log(Level.SEVERE,
					"Could not parse any dynamic content from the XMP!", e);
			// Only failures outside the per-entry try reach here, that is parsing, the array count
			// or the dynobject scan, and they abort the whole call.
			throw new IllegalArgumentException("Wrong XMPString input - "
					+ xmpString);
		}

		return structCopyElems.values();
	}
	
	/**
	 * Same two-step flow as getStructuredDynamicData, applied to the graphicelements array: build
	 * elements by UID, then attach locations from dynobjects.
	 */
	public static Collection<DynamicGraphicElement> extractGraphicElements(
			String xmpString) {

		// Keyed by UID; duplicates overwrite and the returned values are unordered.
		Map<String, DynamicGraphicElement> graphicElems = new HashMap<String, DynamicGraphicElement>();
		try {

			registerRequiredNameSpaces();

			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);

			/* Step 1: get the Graphic elements */
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT,
					"graphicelements");
			for (int i = 1; i <= numElems; i++) {

				try {
					String elemCorePath = XMPPathFactory.composeArrayItemPath(
							"graphicelements", i);

					String cpUIDPath = elemCorePath + XMPPathFactory
							.composeStructFieldPath(NS_EGGRAPHICEL,
									DYN_ART_UID);
					
					String elemTypePath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGGRAPHICEL, "GraphicElementTypeCode");
					String elemInstanceIdPath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL,
							DYN_ART_INSTANCE_ID);
					String srcRefCorePath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL,
							SOURCEREFERENCE);
					String graphicEemRefCorePath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL,
							"GraphicElementReference");
					String expectedNumberOfOccurrencesPath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGGRAPHICEL,
							EXPECTED_NUMBER_OF_OCCURRENCES);
					
					// The required type field here is GraphicElementTypeCode. As with the other
					// element kinds, an entry without a type or ID is skipped.
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath)
							&& xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath) 
							) {

						DynamicGraphicElement elem = new DynamicGraphicElement();
						
						String elemType = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemTypePath);
						elem.setElementType(elemType);

						
						String instanceId = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemInstanceIdPath);
						elem.setInstanceId(instanceId);
						
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)){
							String uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
									cpUIDPath);
							elem.setUid(uid);
						} else{
							String uid = generateRamdomUID();
							elem.setUid(uid);
						}

						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
							
							SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
							elem.setSourceReference(srcRef);
						}
						
						// The GraphicElementReference struct has the same layout as a source
						// reference, so the same reader parses it.
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, graphicEemRefCorePath)){
							
							SourceReferenceType graphicEemRef = getSourceReference(xmpMeta, graphicEemRefCorePath);
							elem.setGraphicElementReference(graphicEemRef);
						}						
						
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
							String expectedNumberOfOccurrences = xmpMeta.getPropertyString(
									NS_EGDYNCONT, expectedNumberOfOccurrencesPath);
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						} else{
							String expectedNumberOfOccurrences = "1";
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						}
						
						// Unlike structured copy elements, graphic elements have no nested arrays,
						// so storing the element ends the entry.
						graphicElems.put(elem.getUid(), elem);

					}
				} catch (XMPException e) {
					_logger
							.log(Level.SEVERE,
									"Could not parse a copy element, skipping it!");
					e.printStackTrace();

				}
			}

			/*
			 * Step 2: now identify all the dynobjects and gather it's usage
			 * info to the copy element
			 */
			if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {

				
				// Dynobjects point to a graphic through their GraphicElement field, one UID per
				// dynobject.
				Map<String, List<ArtworkElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(
						xmpMeta, "GraphicElement", true);

				for (Entry<String, List<ArtworkElementLocation>> entry : locationForAllDynObjects
						.entrySet()) {

					String uidKey = entry.getKey();
					List<ArtworkElementLocation> locationList = entry
							.getValue();

					DynamicGraphicElement elem = graphicElems.get(uidKey);
					if (elem != null)
						elem.setLocationList(locationList);
				}
			}

		} catch (XMPException e) {
			_logger.log(Level.SEVERE,
					"Could not parse any dynamic graphic from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - "
					+ xmpString);
		}

		return graphicElems.values();
	}

	/**
	 * Registers the three prefixes that XMPCore needs before these namespaces can be used. Each
	 * public entry point calls it before parsing.
	 */
	private static void registerRequiredNameSpaces() throws XMPException {

		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGDYNCONT,
				"egDynCont");
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGCPELREF,
				"egCpElRef");
		XMPMetaFactory.getSchemaRegistry().registerNamespace(NS_EGDYNELREF,
				"egDynElRef");
	}

	/**
	 * Scans every dynobjects entry and returns a map from referenced element UID to all locations
	 * of the dynobjects that reference it. The LinkedHashMap keeps UIDs in the order they are
	 * first met. In single mode elementPath holds one struct with a dynelref UID; otherwise it is
	 * an array of references.
	 */
	private static Map<String, List<ArtworkElementLocation>> getLocationListForAllDynObjects(
			XMPMeta xmpMeta, String elementPath, boolean locationForSingleElement) throws XMPException {


		// A UID referenced by several dynobjects gets all their locations merged into one list.
		Map<String, List<ArtworkElementLocation>> locationForAllDynObjects = new LinkedHashMap<String, List<ArtworkElementLocation>>();
		
		// Number of dynobjects entries; an absent array gives 0, so the result is an empty map.
		int numTextObjs = xmpMeta.countArrayItems(NS_EGDYNCONT, "dynobjects");
		for (int j = 1; j <= numTextObjs; j++) {
			try {
				
				// A fresh list for each dynobject. A dynobject without Locations still gives its
				// referenced UID an entry, with an empty list.
				List<ArtworkElementLocation> locationList = new ArrayList<ArtworkElementLocation>();
				
				// Locations is an array field inside dynobjects[j]; each item is addressed below
				// as Locations[l], starting at 1.
				String locationCorePath = XMPPathFactory
						.composeArrayItemPath("dynobjects", j)
						+ XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ,
								"Locations");

				// The Locations array is optional; without it the UID below still gets an entry,
				// with an empty location list.
				if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, locationCorePath)){

					int locationCount = xmpMeta.countArrayItems(
							NS_EGDYNCONT, locationCorePath);

					/* get all locations for this element */
					for (int l = 1; l <= locationCount; l++) {
						// If any location field is missing or invalid, getLocationDetail throws.
						// The catch at the bottom then drops this whole dynobject, including its
						// references.
						ArtworkElementLocation loc = getLocationDetail(xmpMeta,
								 locationCorePath+"["+l +"]");

						locationList.add(loc);
					}
				}

				/*
				 * Got the location details for this element, now link it to all
				 * referred copy elements
				 */

				String elemCorePath = XMPPathFactory
						.composeArrayItemPath("dynobjects", j)
						+ XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ,
								elementPath);

				// Dynobjects that do not reference the requested element kind are passed over,
				// though their locations were already read.
				if (xmpMeta.doesPropertyExist(NS_EGDYNCONT,
						elemCorePath)) {

					// Single mode: the reference is one struct, and its UID is read from the
					// dynelref namespace.
					if(locationForSingleElement){
						String cpRefUIDPath = XMPPathFactory
						.composeArrayItemPath("dynobjects", j)
						+ XMPPathFactory.composeStructFieldPath(NS_EGDYNOBJ,
								elementPath)+
								XMPPathFactory.composeStructFieldPath(NS_EGDYNELREF,
								DYN_ART_UID);
						// In single mode the UID is read without a check, so a reference struct
						// without one throws and drops this dynobject via the outer catch.
						String uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
								cpRefUIDPath);
						
						// The list can be stored directly here because each dynobject's list is
						// fresh and goes to only one UID.
						if (locationForAllDynObjects.get(uid) != null) {
							locationForAllDynObjects.get(uid).addAll(
									locationList);
						} else {
							locationForAllDynObjects.put(uid, locationList);
						}						
					} else{
					// Multi mode: the field is an array of references, read from item 1 to its
					// count.
					int numCpElemRefs = xmpMeta.countArrayItems(
							NS_EGDYNCONT, elemCorePath);
					for (int k = 1; k <= numCpElemRefs; k++) {

						try {
							String cpRefUIDPath = XMPPathFactory
									.composeArrayItemPath("dynobjects", j)
									+ XMPPathFactory.composeStructFieldPath(
											NS_EGDYNOBJ, elementPath)
									+ "["+k+"]";

							// Each reference carries its UID in the cpelref namespace or in the
							// dynelref namespace. The cpelref form is tried first and dynelref is
							// the fallback.
							String oldCpElPath = cpRefUIDPath + XMPPathFactory
							.composeStructFieldPath(NS_EGCPELREF,
									DYN_ART_UID);
							String uid = "";
							// When neither namespace holds a UID, the dynelref read below throws
							// and only this reference is skipped.
							if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, oldCpElPath)){
								uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
										oldCpElPath);
							} else {
								String dynElPath = cpRefUIDPath + XMPPathFactory
								.composeStructFieldPath(NS_EGDYNELREF,
										DYN_ART_UID);

								uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
										dynElPath);
							}

							// Example: dynobject 1 has 2 locations and references A and B, and
							// dynobject 2 has 1 location and references A. The result is A with 3
							// locations and B with 2.
							if (locationForAllDynObjects.get(uid) != null) {
								locationForAllDynObjects.get(uid).addAll(
										locationList);
							} else {
								// A copy is stored because one dynobject's list can go to several
								// UIDs. Sharing it would let addAll for one UID change another
								// UID's list, for example B would grow to 3 in the example above.
								locationForAllDynObjects
										.put(uid, new ArrayList<ArtworkElementLocation>(locationList));
							}
						} catch (XMPException e) {
							_logger
									.log(
											Level.SEVERE,
											"Could not parse a copy element reference, skipping it!",
											e);
						}
					}
				}
				}
			} catch (XMPException e) {
				// A failed dynobject is logged and the scan goes on with the next one.
				_logger
				.log(
						Level.SEVERE,
						"Could not parse a dynamic object, skipping it!",
						e);
			}
		}

		// Callers look up only the UIDs they parsed, so entries for other element kinds or unknown
		// UIDs are ignored.
		return locationForAllDynObjects;
	}

	/**
	 * Reads the six numeric fields of one location struct: origin, size, orientation and rotation.
	 * Any XMPException goes to the caller.
	 */
	private static ArtworkElementLocation getLocationDetail(XMPMeta xmpMeta,
			String locationCorePath) throws XMPException {

		ArtworkElementLocation loc = new ArtworkElementLocation();
		
		String locOrgXPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "orgX");
		// Values are read with getPropertyDouble, so each field must parse as a number in the
		// dynobjloc namespace.
		loc.setOrgx(xmpMeta.getPropertyDouble(NS_EGDYNCONT,
				locOrgXPath));

		String locOrgYPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC, "orgY");
		loc.setOrgy(xmpMeta.getPropertyDouble(NS_EGDYNCONT,
				locOrgYPath));

		String locSizeXPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC,
						"sizeX");
		loc.setSizex(xmpMeta.getPropertyDouble(NS_EGDYNCONT,
				locSizeXPath));

		String locSizeYPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC,
						"sizeY");
		loc.setSizey(xmpMeta.getPropertyDouble(NS_EGDYNCONT,
				locSizeYPath));

		String locOrientPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC,
						"orientation");
		loc.setOrientation(xmpMeta.getPropertyDouble(
				NS_EGDYNCONT, locOrientPath));

		String locRotationPath = locationCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGDYNLOC,
						"rotation");
		loc.setRotation(xmpMeta.getPropertyDouble(NS_EGDYNCONT,
				locRotationPath));
		
		return loc;
	}

	/**
	 * Builds a source reference from a struct in the dynsrcref namespace. The four text fields are
	 * copied as stored, and VersionDateTime is parsed only when present.
	 */
	private static SourceReferenceType getSourceReference(XMPMeta xmpMeta,
			String srcRefCorePath) throws XMPException {
		SourceReferenceType srcRef = new SourceReferenceType();
		
		// The text fields are read without existence checks. Only the date below has its own guard
		// and error handling.
		String verIDPath = srcRefCorePath+ XMPPathFactory
					.composeStructFieldPath(NS_EGDYNSRCREF,"VersionIdentifier");
		srcRef.setVersionIdentifier( xmpMeta.getPropertyString(NS_EGDYNCONT,
				verIDPath));
		
		String srcNamePath = srcRefCorePath+ XMPPathFactory
		.composeStructFieldPath(NS_EGDYNSRCREF,"SourceName");
		srcRef.setSourceName( xmpMeta.getPropertyString(NS_EGDYNCONT,
				srcNamePath));
		
		String refIDPath = srcRefCorePath+ XMPPathFactory
		.composeStructFieldPath(NS_EGDYNSRCREF,"ReferenceIdentifier");
		srcRef.setReferenceIdentifier( xmpMeta.getPropertyString(NS_EGDYNCONT,
				refIDPath));	
		
		String refURIPath = srcRefCorePath+ XMPPathFactory
		.composeStructFieldPath(NS_EGDYNSRCREF,"ReferenceURI");
		srcRef.setReferenceURI( xmpMeta.getPropertyString(NS_EGDYNCONT,
				refURIPath));

		String verTimePath = srcRefCorePath+ XMPPathFactory
					.composeStructFieldPath(NS_EGDYNSRCREF,"VersionDateTime");
		
		// The date is kept as text first so that a value that fails to parse can be logged and
		// skipped instead of failing the element.
		String verDate = xmpMeta.getPropertyString(NS_EGDYNCONT,
				verTimePath);
		// The date is parsed only when the StringUtils helper accepts the string.
		if(StringUtils.checkForValue(verDate)){
			try {
				// The string is parsed as an XML Schema date-time lexical form, for example
				// 2020-01-31T10:15:30Z.
				srcRef.setVersionDateTime(DatatypeFactory.newInstance().newXMLGregorianCalendar(verDate));
			} catch (Exception ex){
				// Every exception, including a DatatypeFactory setup failure, is logged as a
				// warning and leaves the date unset while the rest of the reference is kept.
				_logger.log(Level.WARNING, "Error while parsing version created date, skipping it! verDate="+verDate, ex);
			}
		}
		return srcRef;
	}

	/**
	 * Entry point for the top-level copyelements array. A parse failure becomes
	 * IllegalArgumentException carrying the input string.
	 */
	public static Collection<DynamicCopyElement> getDynamicContent(
			String xmpString) throws IllegalArgumentException {

		try {

			registerRequiredNameSpaces();

			XMPMeta meta = XMPMetaFactory.parseFromString(xmpString);

			// The nested routine also scans dynobjects, so the returned copy elements already
			// carry their locations.
			return extractDynamicCopyElements(meta, "copyelements");

		} catch (XMPException e) {
			_logger.log(Level.SEVERE,
					"Could not parse any dynamic content from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - "
					+ xmpString);
		}
	}

	/**
	 * Reads the copy-element array at copyElemsPath, which can be the top-level copyelements or a
	 * nested path inside a structured element. It then attaches locations from the top-level
	 * dynobjects using the multi-reference CopyElements field.
	 */
	private static Collection<DynamicCopyElement> extractDynamicCopyElements(
			XMPMeta meta, String copyElemsPath) throws XMPException {
		
		// Keyed by UID; a repeated UID keeps only the last entry, and the returned values are
		// unordered.
		Map<String, DynamicCopyElement> cpElems = new HashMap<String, DynamicCopyElement>();

		/*
		 * Now add all CopyElements that exist as stand alone. Later we'll link
		 * them with GraphicObjects
		 */

		int numCpElems = meta.countArrayItems(NS_EGDYNCONT, copyElemsPath);
		for (int i = 1; i <= numCpElems; i++) {

			try {
				String cpElemCorePath = XMPPathFactory.composeArrayItemPath(
						copyElemsPath, i);

				String cpUIDPath = cpElemCorePath + XMPPathFactory
				.composeStructFieldPath(NS_EGCPEL, DYN_ART_UID);

				String cpElemTypePath = cpElemCorePath
						+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
								"CopyElementType");
				
				String cpElemInstanceIdPath = cpElemCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
						DYN_ART_INSTANCE_ID);
				
				String cpLocalePath = cpElemCorePath
						+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
								"Locale");

				String cpBodyPath = cpElemCorePath
						+ XMPPathFactory
								.composeStructFieldPath(NS_EGCPEL, "Body");
				
				
				String srcRefCorePath = cpElemCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
						SOURCEREFERENCE);

				String forPlacementOnlyPath = cpElemCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
						"ForPlacementOnly");
				
				String expectedNumberOfOccurrencesPath = cpElemCorePath
				+ XMPPathFactory.composeStructFieldPath(NS_EGCPEL,
						EXPECTED_NUMBER_OF_OCCURRENCES);
				

				// now create the cpel and load the root elems into it.
				if (meta.doesPropertyExist(NS_EGDYNCONT, cpElemTypePath)) {

					// Copy elements only require a type. The instance ID, UID, locale and body all
					// fall back to defaults.
					DynamicCopyElement cpElem = new DynamicCopyElement();
					String cpElemType = meta.getPropertyString(NS_EGDYNCONT,
							cpElemTypePath);
					cpElem.setElementType(cpElemType);
					
					// A missing ID defaults to "1", whereas the other element kinds skip entries
					// that have no ID.
					String instanceId = "1";
					if(meta.doesPropertyExist(NS_EGDYNCONT, cpElemInstanceIdPath)){
						instanceId = meta.getPropertyString(NS_EGDYNCONT, cpElemInstanceIdPath);
					}
					cpElem.setInstanceId(instanceId);
					
					// A missing UID gets a random one, which no dynobject can reference, so that
					// element keeps no locations.
					if(meta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)){
						
						String uid = meta.getPropertyString(NS_EGDYNCONT, cpUIDPath);
						cpElem.setUid(uid);
						
					} else{
						String uid = generateRamdomUID();
						cpElem.setUid(uid);
					}
					
					// The locale must be set before the occurrence map is built, because that map
					// is keyed by locale id.
					if(meta.doesPropertyExist(NS_EGDYNCONT, cpLocalePath)){
						String locale = meta.getPropertyString(NS_EGDYNCONT,
								cpLocalePath);
						cpElem.setLocaleId(locale);					
					} else{
						String locale = ONE;
						cpElem.setLocaleId(locale);
					}

					if(meta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
						String expectedNumberOfOccurrences = meta.getPropertyString(
								NS_EGDYNCONT, expectedNumberOfOccurrencesPath);
						Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						// Unlike the other element kinds, the expected count is keyed by this
						// element's locale, for example "en" to "2", or ONE to "1" when both
						// fields are absent.
						expectedNumberOfOccurrencesMap.put(cpElem.getLocaleId(), expectedNumberOfOccurrences);
						
						cpElem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					} else{
						String expectedNumberOfOccurrences = "1";
						Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
						expectedNumberOfOccurrencesMap.put(cpElem.getLocaleId(), expectedNumberOfOccurrences);
						
						cpElem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
					}
					
					// When the field is absent the setter is never called, so the element keeps
					// its own default.
					if(meta.doesPropertyExist(NS_EGDYNCONT, forPlacementOnlyPath)){
						String forPlacementOnlyStr = meta.getPropertyString(
								NS_EGDYNCONT, forPlacementOnlyPath);
						// Boolean.valueOf yields true only for "true" in any letter case; every
						// other value gives false.
						boolean forPlacementOnly = Boolean.valueOf(forPlacementOnlyStr);
						cpElem.setForPlacementOnly(forPlacementOnly);
					}
					
					// The body is optional; a missing one is stored as an empty string rather than
					// left null.
					if(meta.doesPropertyExist(NS_EGDYNCONT, cpBodyPath)){
						String body = meta.getPropertyString(NS_EGDYNCONT,
								cpBodyPath);
						
						// The stored body is the text after
						// PCMRichTextFormatter.addExtraLineBreakOnEmptyParaTag has processed it,
						// not the raw XMP value.
						body = PCMRichTextFormatter.addExtraLineBreakOnEmptyParaTag(body);
						
						cpElem.setBody(body);
						
					} else{
						String body = "";
						cpElem.setBody(body);
					}
					
					if(meta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
						
						SourceReferenceType srcRef = getSourceReference(meta, srcRefCorePath);
						cpElem.setSourceReference(srcRef);
					}
					
					// Only entries that passed the type check reach the map; each failing entry is
					// logged above and skipped.
					cpElems.put(cpElem.getUid(), cpElem);
				}
			} catch (XMPException e) {
				_logger.log(Level.SEVERE,
						"Could not parse a copy element, skipping it!");
				e.printStackTrace();

			}

		}

		/*
		 * Step 2: now identify all the dynobjects and gather it's usage info to
		 * the copy element
		 */
		if (meta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {

			// The false flag selects multi-reference mode: a dynobject's CopyElements field is an
			// array, so one placement can carry several copy elements.
			Map<String, List<ArtworkElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(
					meta, "CopyElements", false);

			for (Entry<String, List<ArtworkElementLocation>> entry : locationForAllDynObjects
					.entrySet()) {

				String uidKey = entry.getKey();
				List<ArtworkElementLocation> locationList = entry.getValue();

				DynamicCopyElement elem = cpElems.get(uidKey);
				if (elem != null)
					elem.setLocationList(locationList);
			}
		}

		// The values view of the map is returned, so callers get every parsed copy element whether
		// or not it has locations.
		return cpElems.values();
	}

	
	/**
	 * Same two-step flow for the dynbarcodes array: build barcode elements keyed by UID, then
	 * attach locations from dynobjects.
	 */
	public static Collection<? extends DynamicBarcodeElement> extractBarcodeElements(
			String xmpString) {
		Map<String, DynamicBarcodeElement> barcodeElems = new HashMap<String, DynamicBarcodeElement>();
		try {

			registerRequiredNameSpaces();

			XMPMeta xmpMeta = XMPMetaFactory.parseFromString(xmpString);

			/* Step 1: get the Barcode elements */
			int numElems = xmpMeta.countArrayItems(NS_EGDYNCONT,
					DYN_BARCODES);
			for(int i = 1; i <= numElems; i++){
				
				try{
					String elemCorePath = XMPPathFactory.composeArrayItemPath(
							DYN_BARCODES, i);

					String cpUIDPath = elemCorePath + XMPPathFactory
							.composeStructFieldPath(NS_EGBCEL,
									DYN_ART_UID);

					String elemTypePath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGBCEL, DYN_ART_TYPE);
					
					String elemInstanceIdPath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGBCEL, DYN_ART_INSTANCE_ID);			
					
					String codePath = elemCorePath + XMPPathFactory
					.composeStructFieldPath(NS_EGBCEL,
							DYN_BARCODE1);
					
					String codePath2 = elemCorePath + XMPPathFactory
					.composeStructFieldPath(NS_EGBCEL,
							DYN_BARCODE2);
					String srcRefCorePath = elemCorePath
							+ XMPPathFactory.composeStructFieldPath(
									NS_EGBCEL, SOURCEREFERENCE);
					String expectedNumberOfOccurrencesPath = elemCorePath
					+ XMPPathFactory.composeStructFieldPath(NS_EGBCEL,
							EXPECTED_NUMBER_OF_OCCURRENCES);
					
					// Barcodes require Type and ID; Code and Code2 are then read without existence
					// checks.
					if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemTypePath)
							&& xmpMeta.doesPropertyExist(NS_EGDYNCONT, elemInstanceIdPath)
					) {

						DynamicBarcodeElement elem = new DynamicBarcodeElement();
						
						String elemType = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemTypePath);
						elem.setElementType(elemType);

						String instanceId = xmpMeta.getPropertyString(
								NS_EGDYNCONT, elemInstanceIdPath);
						elem.setInstanceId(instanceId);
						
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, cpUIDPath)){
							String uid = xmpMeta.getPropertyString(NS_EGDYNCONT,
									cpUIDPath);
							elem.setUid(uid);
						} else{
							String uid = generateRamdomUID();
							elem.setUid(uid);
						}

						String code = xmpMeta.getPropertyString(NS_EGDYNCONT,
								codePath);
						elem.setCode(code);
						
						String code2 = xmpMeta.getPropertyString(NS_EGDYNCONT,
								codePath2);
						elem.setCode2(code2);
						
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, expectedNumberOfOccurrencesPath)){
							String expectedNumberOfOccurrences = xmpMeta.getPropertyString(
									NS_EGDYNCONT, expectedNumberOfOccurrencesPath);
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							// The expected count is stored under the fixed key "1", as for
							// structured and graphic elements.
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						} else{
							String expectedNumberOfOccurrences = "1";
							Map<String, String> expectedNumberOfOccurrencesMap = new HashMap<String, String>();
							expectedNumberOfOccurrencesMap.put("1", expectedNumberOfOccurrences);
							
							elem.setExpectedNumberOfOccurrences(expectedNumberOfOccurrencesMap);
						}
						if(xmpMeta.doesPropertyExist(NS_EGDYNCONT, srcRefCorePath)){
							
							SourceReferenceType srcRef = getSourceReference(xmpMeta, srcRefCorePath);
							elem.setSourceReference(srcRef);
						}						
						
						// A repeated UID overwrites the earlier barcode.
						barcodeElems.put(elem.getUid(), elem);

					}
				} catch (XMPException e) {
					_logger
							.log(Level.SEVERE,
									"Could not parse a copy element, skipping it!");
					e.printStackTrace();

				}
				
			}
		   // Dynobjects refer to barcodes through a single DynBarcode field per dynobject, read in
		   // single-reference mode.
		   if (xmpMeta.doesPropertyExist(NS_EGDYNCONT, "dynobjects")) {

			   Map<String, List<ArtworkElementLocation>> locationForAllDynObjects = getLocationListForAllDynObjects(
			   xmpMeta, DYN_BARCODE, true);

		   	for (Entry<String, List<ArtworkElementLocation>> entry : locationForAllDynObjects
		   			.entrySet()) {

		   		String uidKey = entry.getKey();
		   		List<ArtworkElementLocation> locationList = entry.getValue();

		   		DynamicBarcodeElement elem = barcodeElems.get(uidKey);
		   		if (elem != null)
		   			elem.setLocationList(locationList);
		   	}
		  }
			
			
		} catch (XMPException e) {
			_logger.log(Level.SEVERE,
					"Could not parse any dynamic barcode from the XMP!", e);
			throw new IllegalArgumentException("Wrong XMPString input - "
					+ xmpString);
		}
		// The returned values view holds only barcodes that had both a type and an ID.
		return barcodeElems.values();
	}
	
	/**
	 * Builds a 20-character string of lowercase a to z, giving 26^20 possible values. It is used
	 * when an element has no UID of its own.
	 */
	private static String generateRamdomUID() {
		char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		StringBuilder sb = new StringBuilder();
		// A new Random is created for each call and seeded by the JDK default.
		Random random = new Random();
		for (int i = 0; i < 20; i++) {
		    char c = chars[random.nextInt(chars.length)];
		    sb.append(c);
		}
		return sb.toString();
	}
	
	/**
	 * Command-line check that parses a fixed local XMP file. It prints the count and contents of
	 * the copy elements, then of the structured copy elements.
	 */
	public static void main(String args[]) throws IOException, XMPException {

		// The file is read with the one-argument commons-io call, which uses the platform default
		// charset.
		String xmpdata = org.apache.commons.io.FileUtils
				.readFileToString(new File("c:\\xmp.xml"));

		List<DynamicCopyElement> copyElementList = new ArrayList<DynamicCopyElement>(
				getDynamicContent(xmpdata));

		System.out.println("Copy Elements:");
		System.out.println(copyElementList.size());
		System.out.println(copyElementList);

		List<DynamicTableElement> structCpELems = new ArrayList<DynamicTableElement>(
				getStructuredDynamicData(xmpdata));

		System.out.println("Structured Copy Elements");
		System.out.println(structCpELems.size());
		System.out.println(structCpELems);

	}

}
