/*
 * Reads page-list data from JDF XML files and page size data from a separate XML file, both
 * through DOM parsers from DocumentBuilderFactoryHelper. parseJDF reads PageList attributes, then
 * fills parallel vectors indexed by RunList position and others indexed by PageData position, and
 * joins them per page through getIndexOfRunlist, which matches RunList PageListIndex values
 * against page positions. parseROMDXML finds the pagesizelist section whose start-end range covers
 * a page and reads sizes and margins from it with getElementValue. Both methods log parse and I/O
 * failures and return an empty or partial result instead of throwing.
 */
package com.dorviza.webcenter.src.pagelist;

import com.dorviza.util.DocumentBuilderFactoryHelper;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PageListJDFUtils
{
    private static final Logger log = LogMgr.getLogger(PageListJDFUtils.class);

    /**
     * Keys of the Properties objects built by parseJDF: the first three go into the page-list
     * header, the rest into each page's own Properties.
     */
    public static final class propertyNames
    {
        public static final String PAGELISTNAME = "pagelistname";
        public static final String COMMENT = "comment";
        public static final String NRPAGES = "nrpages";

        // keys
        public static final String PAGENAME = "pagename";
        public static final String SHEETNAME = "sheetname";
        public static final String SHEETSIDE = "sheetside";
        public static final String SOURCEID = "sourceID";
        public static final String FILESPEC = "fileSpec";
        public static final String ISBLANK = "isBlank";
    }

    // find the <runlist> element whose page list index equals indexToMap
    // returns -1 if not found

    private static int getIndexOfRunlist(Vector<String> pageIndexes, int indexToMap)
    {
        // A null vector means no RunList was found, so no page can be matched.
        if (pageIndexes == null)
            return -1;

        // Returns the first match, so when two RunLists carry the same PageListIndex the later one
        // is never used; e.g. indexes [null, "3", "3"] with indexToMap 3 give 1.
        for (int i = 0; i < pageIndexes.size(); i++)
        {
            String indexString = (String) pageIndexes.get(i);
            // Null entries come from RunLists without a PageListIndex, or without EG:FID, which
            // parseJDF leaves unset.
            if (indexString == null)
                continue;
            try
            {
                // A value that is not an integer is skipped through the catch below instead of
                // failing the whole lookup.
                int index = new Integer(indexString).intValue();
                if (index != indexToMap)
                    continue;
                else
                    return i;

            } catch (NumberFormatException nfe)
            {
                // ignore
            }
        }
        return -1;
    }

    /**
     * Returns a two-element Vector: element 0 holds the header Properties and element 1 a
     * Vector<Properties> with one slot per PageData element, null for pages that were dropped. On
     * a caught parse or I/O failure the Vector is returned with no elements.
     */
    public static Vector parseJDF(File inputJDFFile)
    {
        Vector pageListData = new Vector(2);

        String pageListName = null;
        String pageListComment = null;

        Vector<Properties> pages = null;

        // these are listed against <runlist>
        Vector<String> sourceIDs = null;
        Vector<String> fileSpecs = null;
        // index in <pagelist>
        Vector<String> pageIndexes = null;

        // these are listed against <pagelist>
        Vector<String> pageNames = null;
        Vector<String> sheetNames = null;
        Vector<String> sheetSides = null;

        // Entries of isBlank and isEmpty are only ever set to true, so a null entry means false.
        Vector<Boolean> isBlank = null;
        Vector<Boolean> isEmpty = null;

        // try to parse the JDF file in an XML parser.

        InputStream inStream = null;
        FileInputStream fiStream = null;
        try
        {
            // The stream is closed in the finally block whether or not parsing succeeds.
            fiStream = new FileInputStream(inputJDFFile);
            inStream = fiStream;
            DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();

            DocumentBuilder parser = null;

            parser = dbf.newDocumentBuilder();

            InputSource inSource = new InputSource(inStream);
            Document doc = parser.parse(inSource);

            // first, read out all PageList elements.
            //
            NodeList pageListNodeList = doc.getElementsByTagName("PageList");
            // Every PageList is visited, so with several of them the last one carrying
            // DescriptiveName or Comment supplies that value.
            if (pageListNodeList != null && pageListNodeList.getLength() > 0)
            {
                for (int i = 0; i < pageListNodeList.getLength(); i++)
                {
                    Node pageListNode = pageListNodeList.item(i);

                    if (pageListNode == null)
                        continue;

                    NamedNodeMap pageListNodeAtts = pageListNode.getAttributes();
                    if (pageListNodeAtts == null)
                        continue;

                    Node descrNameNode = pageListNodeAtts.getNamedItem("DescriptiveName");
                    if (descrNameNode != null)
                    {
                        pageListName = descrNameNode.getNodeValue();
                    }

                    Node commentNode = pageListNodeAtts.getNamedItem("Comment");
                    if (commentNode != null)
                    {
                        pageListComment = commentNode.getNodeValue();
                    }
                }
            }

            // get the source ids first

            NodeList n = doc.getElementsByTagName("RunList");
            if (n != null)
            {
                int nrRunlists = n.getLength();
                // With no RunList elements these vectors stay null and the loop below does not
                // run.
                if (nrRunlists > 0)
                {
                    sourceIDs = new Vector<String>();
                    fileSpecs = new Vector<String>();
                    pageIndexes = new Vector<String>();
                    sheetNames = new Vector<String>();
                    sheetSides = new Vector<String>();
                    isBlank = new Vector<Boolean>();
                    isEmpty = new Vector<Boolean>();

                    // Sizing each vector to the RunList count fills it with nulls, so setElementAt
                    // can write at run-list position i and any field not found stays null.
                    sourceIDs.setSize(nrRunlists);
                    fileSpecs.setSize(nrRunlists);
                    pageIndexes.setSize(nrRunlists);
                    sheetNames.setSize(nrRunlists);
                    sheetSides.setSize(nrRunlists);
                    isBlank.setSize(nrRunlists);
                    isEmpty.setSize(nrRunlists);

                }

                // get sourceIDs first.

                for (int i = 0; i < nrRunlists; i++)
                {
                    Node node = n.item(i);

                    if (node == null)
                        continue;
                        
                    NamedNodeMap map = node.getAttributes();

                    // A RunList without EG:FID is skipped entirely, leaving its index slot null so
                    // it can never be matched to a page.
                    Node sourceID = map.getNamedItem("EG:FID");
                    if (sourceID == null)
                        continue;

                    // The RunList's own PageListIndex is only a default; a PageListIndex on a
                    // LayoutElement child, written below, replaces it.
                    Node pageIndex = map.getNamedItem("PageListIndex");
                    if (pageIndex != null)
                    {
                        String indexString = pageIndex.getNodeValue();
                        pageIndexes.setElementAt(indexString, i);
                    }

                    String val = sourceID.getNodeValue();
                    sourceIDs.setElementAt(val, i);

                    // get the NodeList of the child nodes of this RunList node.
                    NodeList nodeList = node.getChildNodes();

                    // need to loop over that node List to find the
                    // 'LayoutElement' nodes and their 'FileSpec' children

                    int nr_nodes = nodeList.getLength();
                    // Only direct children are checked; with several LayoutElement children the
                    // last one's index and FileSpec URL win, while reservation and blank flags,
                    // once set, stay true.
                    for (int j = 0; j < nr_nodes; j++)
                    {
                        // check on the name of this node.
                        Node node2 = nodeList.item(j);
                        // The name match ignores case.
                        if (node2.getNodeName().equalsIgnoreCase("LayoutElement"))
                        {
                            // getattributes of this layoutelement node..
                            NamedNodeMap layout_element_map = node2.getAttributes();
                            if (layout_element_map != null)
                            {
                                Node le_pageIndex = layout_element_map.getNamedItem("PageListIndex");
                                if (le_pageIndex != null)
                                {
                                    String indexString = le_pageIndex.getNodeValue();
                                    pageIndexes.setElementAt(indexString, i);
                                }

                                // check if this is a reservation
                                Node reservation = layout_element_map.getNamedItem("ElementType");
                                if (reservation != null)
                                {
                                    String valueString = reservation.getNodeValue();

                                    // A Reservation element marks the slot as empty, which later
                                    // drops the matching page from the result.
                                    if (valueString.equalsIgnoreCase("Reservation"))
                                    {
                                        isEmpty.setElementAt(true, i);
                                    }
                                }

                                // check if this is a blank page
                                Node blankNode = layout_element_map.getNamedItem("IsBlank");
                                if (blankNode != null)
                                {
                                    String value = blankNode.getNodeValue();

                                    // Any letter case of "true" counts; other values leave the
                                    // flag null.
                                    if (value.compareToIgnoreCase("true") == 0)
                                    {
                                        isBlank.setElementAt(true, i);
                                    }
                                }

                            } // if layout_element_map != null

                            // now, get the filespec node.

                            NodeList node2List = node2.getChildNodes();
                            int nr_nodes2 = node2List.getLength();
                            for (int k = 0; k < nr_nodes2; k++)
                            {
                                Node filespecNode = node2List.item(k);
                                // Only FileSpec elements that are direct children of the
                                // LayoutElement supply the URL.
                                if (filespecNode.getNodeName().equalsIgnoreCase("FileSpec"))
                                {
                                    NamedNodeMap atts = filespecNode.getAttributes();

                                    Node fileURL = atts.getNamedItem("URL");

                                    if (fileURL != null)
                                        fileSpecs.setElementAt(fileURL.getNodeValue(), i);
                                }

                            } // for k

                        }

                    } // loop over nodeslist

                } // loop over runlists

            } // if runlistnodelist != null

            // now get the page list.
            // we need to match up for each item in the pagelist
            // the correct reference in the runlist (by using the index attribute)

            // current number of items in page list
            int nrPageDate = 0;
            
            // page names + sheetnames + sheetside are defined in pagelist
            pageNames = new Vector<String>();

            // PageData elements are taken in document order across the whole file, and a page's
            // position in that order is what RunList PageListIndex values are compared against.
            NodeList pagedata = doc.getElementsByTagName("PageData");
            if (pagedata != null)
            {
                nrPageDate = pagedata.getLength();
                if (nrPageDate > 0)
                {
                    pageNames.setSize(nrPageDate);
                    // sheetNames and sheetSides exist only when RunLists were found; they are
                    // created or grown here so that indexing by page position below stays in
                    // range, and keep the RunList count as size when that is larger.
                    if (sheetNames == null)
                        sheetNames = new Vector<String>();
                    if (sheetNames.size() < nrPageDate)
                        sheetNames.setSize(nrPageDate);
                    if (sheetSides == null)
                        sheetSides = new Vector<String>();
                    if (sheetSides.size() < nrPageDate)
                        sheetSides.setSize(nrPageDate);
                    // do not resize fileSpecs and sourceIDs here,
                    // as these are based on runlist

                    // for all page data elements
                    for (int i = 0; i < nrPageDate; i++)
                    {
                        Node node = pagedata.item(i);
                        if (node == null)
                            continue;

                        NamedNodeMap map = node.getAttributes();
                        // Page name, sheet name and sheet side are stored at the PageData position
                        // i, not at a run-list position.
                        Node pageLabel = map.getNamedItem("PageLabel");
                        if (pageLabel != null)
                            pageNames.setElementAt(pageLabel.getNodeValue(), i);

                        // check if we have a sheet name yet.
                        Node sheetLabel = map.getNamedItem("EG:SheetName");
                        if (sheetLabel != null)
                            sheetNames.setElementAt(sheetLabel.getNodeValue(), i);

                        Node sheetSideLabel = map.getNamedItem("EG:SheetSide");
                        if (sheetSideLabel != null)
                            sheetSides.setElementAt(sheetSideLabel.getNodeValue(), i);

                    }

                }
            }

            // Now, build the return vector.

            Properties props = new Properties();
            // The comment key is always set, to an empty string when no PageList had a Comment,
            // while the name key is absent when none had DescriptiveName.
            if (pageListName != null)
                props.setProperty(propertyNames.PAGELISTNAME, pageListName);
            if (pageListComment != null)
            {
                props.setProperty(propertyNames.COMMENT, pageListComment);
            }
            else
                props.setProperty(propertyNames.COMMENT, "");

            // NRPAGES counts every PageData element, including pages later dropped from the page
            // vector.
            props.setProperty(propertyNames.NRPAGES, (new Integer(nrPageDate)).toString());

            pages = new Vector<Properties>();
            // Pre-filled with nulls so dropped pages keep their position; e.g. three PageData
            // elements where only the second matches a RunList give [null, props, null].
            pages.setSize(nrPageDate);

            for (int i = 0; i < nrPageDate; i++)
            {
                Properties page = new Properties();
                boolean isempty_page = false;

                // E.g. PageData #2 and a RunList at position 0 with PageListIndex "2" give index
                // 0, so the page takes its source ID and file URL from run list 0 and its name,
                // sheet name and side from PageData #2. An index of -1 leaves the Properties
                // empty, so the page has no SOURCEID and is dropped.
                int index = getIndexOfRunlist(pageIndexes, i);
                if (index >= 0)
                {
                    if (pageNames.get(i) != null)
                        page.setProperty(propertyNames.PAGENAME, pageNames.get(i));
                    if (sheetNames.get(i) != null)
                        page.setProperty(propertyNames.SHEETNAME, sheetNames.get(i));
                    if (sheetSides.get(i) != null)
                        page.setProperty(propertyNames.SHEETSIDE, sheetSides.get(i));

                    // The source ID is non-null here because a RunList without EG:FID never
                    // receives an index and so is never matched.
                    page.setProperty(propertyNames.SOURCEID, sourceIDs.get(index));

                    if (fileSpecs.get(index) != null)
                        page.setProperty(propertyNames.FILESPEC, fileSpecs.get(index));

                    boolean blank = false;

                    // isBlank entries are only ever set to true, so a non-null entry gives ISBLANK
                    // "true" and a null one "false".
                    Boolean blankValue = isBlank.get(index);

                    if (blankValue != null)
                    {
                        // value is only set to true, if the page is actually blank ?
                        blankValue = true;
                        if (blankValue.booleanValue() == true)
                        {
                            blank = true;
                        }

                    }

                    page.setProperty(propertyNames.ISBLANK, (new Boolean(blank)).toString());

                    // A Reservation LayoutElement marks the page as empty, and the check below
                    // then leaves its slot null.
                    if (isEmpty.get(index) != null && isEmpty.get(index).equals(true))
                        isempty_page = true;

                }

                // a page is retained only if it has sourceID
                // and is not empty.
                if (page.getProperty(propertyNames.SOURCEID) != null && !isempty_page)
                {
                    pages.setElementAt(page, i);
                }

            } // get page data from JDF file

            // Only reached when parsing succeeded, so after a caught exception the caller gets a
            // Vector of size zero.
            pageListData.setSize(2);
            pageListData.setElementAt(props, 0);
            pageListData.setElementAt(pages, 1);

            // print out the array.
            // for debugging

            int debug = 1;
            // debug is fixed at 1, so each call prints every page slot, including the null ones,
            // to standard output.
            if (debug == 1)
            {
                for (int i = 0; i < nrPageDate; i++)
                {
                    Properties page = pages.get(i);

                    System.out.println("page " + i + " : ");
                    if (page == null)
                    {
                        System.out.println("page " + i + " not available");
                    }
                    else
                    {
                        System.out.println("\t" + propertyNames.PAGENAME + " " + page.getProperty(propertyNames.PAGENAME));
                        System.out.println("\t" + propertyNames.SHEETNAME + " " + page.getProperty(propertyNames.SHEETNAME));
                        System.out.println("\t" + propertyNames.SHEETSIDE + " " + page.getProperty(propertyNames.SHEETSIDE));
                        System.out.println("\t" + propertyNames.SOURCEID + " " + page.getProperty(propertyNames.SOURCEID));
                        System.out.println("\t" + propertyNames.FILESPEC + " " + page.getProperty(propertyNames.FILESPEC));
                        System.out.println("\t" + propertyNames.ISBLANK + " " + page.getProperty(propertyNames.ISBLANK));
                    }

                }

            } // end debugging printing

        } // try parsingJDF in XML
        
        catch (FileNotFoundException fnfe)
        {
            // Each caught failure is logged at SEVERE and the method still returns pageListData,
            // in whatever state it has reached.
            log.log(Level.SEVERE, "error parsing JDF file",fnfe);
        }
        catch (SAXException saxe)
        {
            log.log(Level.SEVERE, "error parsing JDF file",saxe);
        }
        catch (IOException ioe)
        {
            log.log(Level.SEVERE, "error parsing JDF file",ioe);
        }
   
        catch (ParserConfigurationException pce)
        {
            log.log(Level.SEVERE, "error parsing JDF file",pce);
        }
        finally
        {
            // release the file handle
            if (fiStream != null)
            {
                try
                {
                    fiStream.close();
                } catch (IOException ioe)
                {
                    // ignore
                }
            }
        }

        return pageListData;

    }

    /**
     * Searches all descendants of elem named elementName in document order and returns the node
     * value of the first child of the first match that has children, normally its text. If that
     * first child is an element, DOM gives it no node value, so null is returned and the search
     * stops there; no match or only childless matches also give null.
     */
    private static String getElementValue(Element elem, String elementName)
    {
        NodeList nodeList = elem.getElementsByTagName(elementName);
        if (nodeList != null && nodeList.getLength() > 0)
        {
            for (int i = 0; i < nodeList.getLength(); i++)
            {
                Node node = nodeList.item(i);
                if (node.hasChildNodes())
                {
                    NodeList nodeList2 = node.getChildNodes();
                    if (nodeList2 != null && nodeList2.getLength() > 0)
                    {
                        return nodeList2.item(0).getNodeValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads size and margin values for the 1-based page pageno. Returns Properties with the keys
     * units, vsize, hsize, margtop, margbot, margleft and margright, each present only when found,
     * or an empty Properties when the file cannot be read or parsed.
     */
    public static Properties parseROMDXML(String inputXMLFile, int pageno)
    {
        Properties props = new Properties();
        InputStream inStream = null;
        FileInputStream fiStream = null;
        try
        {
            fiStream = new FileInputStream(inputXMLFile);
            inStream = fiStream;
            DocumentBuilderFactory dbf = DocumentBuilderFactoryHelper.getFactory();

            DocumentBuilder parser = null;

            parser = dbf.newDocumentBuilder();

            InputSource inSource = new InputSource(inStream);
            Document doc = parser.parse(inSource);

            Element elem = null;

            NodeList nodeList = doc.getElementsByTagName("egPagL:pagesizelist");
            if (nodeList != null && nodeList.getLength() > 0)
            {
                // Start and end are compared as 0-based page numbers, so pageno is shifted down by
                // one; e.g. pageno 2 becomes 1 and is covered by a section with start 0 and end 3.
                pageno--;
                // Sections are the element grandchildren of each pagesizelist, with start and end
                // read from anywhere inside them. The break only leaves the innermost loop, so the
                // elem == null conditions stop the two outer loops once a section is found.
                for (int i = 0; i < nodeList.getLength() && elem == null; i++)
                {
                    Node node = nodeList.item(i);
                    if (node.hasChildNodes())
                    {
                        NodeList nodeList2 = node.getChildNodes();
                        if (nodeList2 != null && nodeList2.getLength() > 0)
                        {
                            for (int j = 0; j < nodeList2.getLength() && elem == null; j++)
                            {
                                node = nodeList2.item(j);
                                if (node.hasChildNodes())
                                {
                                    NodeList nodeList3 = node.getChildNodes();
                                    if (nodeList3 != null && nodeList3.getLength() > 0)
                                    {
                                        for (int k = 0; k < nodeList3.getLength(); k++)
                                        {
                                            node = nodeList3.item(k);
                                            if (node instanceof Element)
                                            {
                                                Element elem1 = (Element) node;
                                                String start = getElementValue(elem1, "egPag:start");
                                                String end = getElementValue(elem1, "egPag:end");
                                                // A section is considered only when both start and
                                                // end pass StringUtils.checkForValue; otherwise the
                                                // search moves on to the next grandchild.
                                                if (StringUtils.checkForValue(start) && StringUtils.checkForValue(end))
                                                {
                                                    if (Integer.parseInt(start) <= pageno
                                                            && Integer.parseInt(end) >= pageno)
                                                    {
                                                        // This is the section for the requested page.
                                                        elem = elem1;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Without a matching section the whole document is searched, so the first size values
            // in document order are used.
            if (elem == null)
                elem = doc.getDocumentElement();
            String units = getElementValue(elem, "egGr:units");
            // egGr:unit is tried when egGr:units is absent.
            if (units == null)
                units = getElementValue(elem, "egGr:unit");
            String vsize = getElementValue(elem, "egGr:vsize");
            String hsize = getElementValue(elem, "egGr:hsize");
            String margtop = getElementValue(elem, "egGr:margtop");
            String margbot = getElementValue(elem, "egGr:margbot");
            String margleft = getElementValue(elem, "egGr:margleft");
            String margright = getElementValue(elem, "egGr:margright");

            // Each value is added only when found, as Properties does not accept null values.
            if (units != null)
                props.put("units", units);
            if (vsize != null)
                props.put("vsize", vsize);
            if (hsize != null)
                props.put("hsize", hsize);
            if (margtop != null)
                props.put("margtop", margtop);
            if (margbot != null)
                props.put("margbot", margbot);
            if (margleft != null)
                props.put("margleft", margleft);
            if (margright != null)
                props.put("margright", margright);
            
        }

        catch (FileNotFoundException fnfe)
        {
            // Failures are logged at SEVERE and props is returned with whatever it holds, which is
            // nothing when parsing did not complete.
            log.log(Level.SEVERE, "error parsing JDF file",fnfe);
        }
        catch (SAXException saxe)
        {
            log.log(Level.SEVERE, "error parsing JDF file",saxe);
        }
        catch (IOException ioe)
        {
            log.log(Level.SEVERE, "error parsing JDF file",ioe);
        }
        catch (ParserConfigurationException pce)
        {
            log.log(Level.SEVERE, "error parsing JDF file",pce);
        }
        finally
        {
            // release the file handle
            if (fiStream != null)
            {
                // A failure while closing the stream is ignored so it does not affect the returned
                // Properties.
                try
                {
                    fiStream.close();
                } catch (IOException ioe)
                {
                    // ignore
                }
            }
        }
        return props;
    }
    
    /**
     * Runs parseROMDXML on a fixed local file for page 2 and discards the returned Properties.
     */
    public static void main(String[] args)
    {
    	String inputXMLFile = "C:\\ExampleVendor\\Artios\\WebCenter\\FileStore\\documents\\000004\\4e0de9710a1f853c4663f62c040ca23d.xml";
    	parseROMDXML(inputXMLFile,2);
    }

}
