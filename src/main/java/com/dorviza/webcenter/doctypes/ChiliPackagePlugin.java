/*
 * Supplies CHILI package handling to the document type framework and hands all real work to
 * CHILIHack. When a new document version is made, generateChiliPerspective either carries the
 * CHILI save clone reference over from the previous version or registers the new version as a
 * CHILI document. Two forms of perspective type name are reported as external by
 * isPerspectiveGenerationExternal and produced by generatePerspectiveExternal: a "PDF\" prefix
 * followed by a PDF profile name, and "CHILI XML". The other generation, listing and Lucene
 * methods produce nothing, and no instance state is kept.
 */
package com.dorviza.webcenter.doctypes;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.exceptions.ObjectDoesNotExistException;
import com.dorviza.webcenter.hacks.CHILIHack;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.rpc.ServiceException;

/**
 * Handles CHILI perspectives.
 * 
 * CHILI XML and PDF perspectives are generated externally through CHILIHack.
 */
public class ChiliPackagePlugin implements ExternalDocTypePlugin  {
    
	private static final Logger _logger = LogMgr.getLogger(ChiliPackagePlugin.class);
	
    public static final String CHILI_PACKAGE = "CHILI Package";
    public static final String CHILI_XML = "CHILI XML";
    /**
     * The Java escape gives four characters, P, D, F and a backslash, so for the type name
     * "PDF\Proof" the profile passed on is "Proof".
     */
    public static final String PDF_PREFIX = "PDF\\";
    
    /**
     * Called with the version that was current and the one replacing it. If CHILIHack reports a
     * save clone for the current version, its reference is carried to the new version; otherwise
     * the new version is registered from its package file as a fresh CHILI document.
     */
    public void generateChiliPerspective(AppContext ctx, Document doc, DocVersion latestdocVersion, DocVersion newDocVersion) throws IOException, SQLException, ObjectDoesNotExistException {
		// Failures reach the caller: the declared ones as they are, any other (including the one
		// of a null latestdocVersion) wrapped in an IOException.
		try {
			final boolean hasSaveCHILIDocVersion = CHILIHack.hasDocVersionSaveClone(ctx,latestdocVersion.getObjectID());
			if ( hasSaveCHILIDocVersion) {
				_logger.log(Level.FINE, "Attempting to migrate CHILI View Data from a CHILI Document that was updated");
				CHILIHack.migrateSaveVersionRefToNewDocVersion(ctx, latestdocVersion, newDocVersion);
			} else {
				_logger.log(Level.FINE, "Attempting to generate CHILI View Data from WCR CHILI Package File");
				CHILIHack.registerCHILIDocument(newDocVersion);
			}
		} catch (IOException | SQLException | ObjectDoesNotExistException e) {
			throw e;
		} catch (ServiceException e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new IOException(e.getMessage(), e);
		} catch (Exception e) {
			_logger.log(Level.SEVERE, e.getMessage());
			throw new IOException(e.getMessage(), e);
		}
    }
    
    @Override
    public String generatePerspective(AppContext ctx, String perspectiveName, String docVersionID, String projectID, String inputFileName, String outputDirectory, String managedPath, Hashtable<String, String> perspectives, HashMap<String, Object> options) throws IOException, FileNotFoundException, IllegalArgumentException, Exception {
        
    	if (null == ctx)
            throw new IllegalArgumentException("Application context parameter cannot be null");
        if(!StringUtils.checkForValue(perspectiveName))
        	throw new IllegalArgumentException("perspectiveName parameter cannot be null");
        
        // Nothing is appended here, so any valid call returns null; the PDF and CHILI XML content
        // comes from generatePerspectiveExternal instead.
        StringBuffer buf = new StringBuffer();
   
        return (buf.length() > 0) ? buf.toString()	:	null;
    }
    
    @Override
    public String generatePerspectiveExternal(AppContext ctx, String perspectiveTypeName, DocVersion docVersion) throws RemoteException, Exception {
    
    	if (null == ctx)
            throw new IllegalArgumentException("Application context parameter cannot be null");
    	if(!StringUtils.checkForValue(perspectiveTypeName))
        	throw new IllegalArgumentException("perspectiveTypeName parameter is invalid");

        StringBuffer buf = new StringBuffer();
    	
        // The PDF prefix test is case-sensitive while the CHILI XML test ignores case, so
        // "pdf\Proof" matches neither branch and "chili xml" matches the second.
        if (perspectiveTypeName.startsWith(PDF_PREFIX))
        	buf.append(generatePDF(ctx, docVersion, perspectiveTypeName.substring(PDF_PREFIX.length())));
        else if (0 == perspectiveTypeName.compareToIgnoreCase(CHILI_XML))
        	buf.append(generateChiliXML(ctx, docVersion));

        // Null when the name matches neither form, or when the generated text is empty.
        return (buf.length() > 0) ? buf.toString()	:	null;
    }    
    
    @Override
    public boolean isManagedPathNeeded(String perspectiveName) {
        return false;
    }

    @Override
    public boolean isWorkingEnvironmentNeeded(String perspectiveName) {
        return true;
    }

    @Override
    public boolean isPerspectiveGenerationExternal(String perspectiveTypeName) {
    	
    	boolean result = false;

    	// Must agree with the routing in generatePerspectiveExternal; a null name throws
    	// NullPointerException here.
    	if (0 == perspectiveTypeName.compareToIgnoreCase(CHILI_XML) || perspectiveTypeName.startsWith(PDF_PREFIX))
        	result= true;
    	
    	return result;
    }

    @Override
    public String generateLuceneFile(String romdFileName, String transformFileName, String outputDirectory) throws IllegalArgumentException,
    	Exception {
        return null;	
    }

    @Override
    public String generateLuceneFile(InputStream romdFileInputStrem, String transformFileName, String outputDirectory) throws IllegalArgumentException,
    	Exception {
    	return null;
    }

    @Override
    public void getPerspectiveList(Vector<PerspectiveName> plist) throws IllegalArgumentException,
    	Exception {
    	// no perspectives to list
    }

    @Override
    public boolean canPerspectiveBeBuffered(AppContext ctx, String perspectiveName, String docTypeID)
    	throws SQLException, Exception {
           
    	return true;
    }
    
    /**
     * Both private helpers only forward to CHILIHack and return its text unchanged.
     */
    private String generateChiliXML(AppContext ctx, DocVersion docVersion) throws RemoteException, Exception {
    	return CHILIHack.generateXML(ctx, docVersion);
    }

    private String generatePDF(AppContext ctx, DocVersion docVersion, String pdfProfile) throws RemoteException, Exception {
    	return CHILIHack.generatePDF(ctx, docVersion, pdfProfile);
    }

	@Override
	public String getPluginName() {
		return "Chili plugin";
	}
}
