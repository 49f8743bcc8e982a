package com.dorviza.jm.nodes;

import com.dorviza.jm.core.JM_TUtl;
import com.dorviza.util.FileUtils;
import com.dorviza.webcenter.log.LogMgr;

import java.io.File;
import java.net.MalformedURLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.cip4.jdflib.auto.JDFAutoComChannel;
import org.cip4.jdflib.core.JDFElement;
import org.cip4.jdflib.core.JDFResourceLink;
import org.cip4.jdflib.core.VString;
import org.cip4.jdflib.node.JDFNode;
import org.cip4.jdflib.resource.JDFResource;
import org.cip4.jdflib.resource.process.JDFComChannel;
import org.cip4.jdflib.resource.process.JDFContact;
import org.cip4.jdflib.resource.process.JDFRunList;
import org.cip4.jdflib.resource.process.prepress.JDFDigitalDeliveryParams;

/**
 * <p> 
 * DIGITAL DELIVERY NODE <br/> 
 * This class describe a DigitalDelivery JDF Node.
 * </p>
 */
public class JM_TDigitalDelivery implements JM_INode {
	private static final Logger sLogger = LogMgr.getLogger(JM_TDigitalDelivery.class);

	// Current JDF Node.
	private JDFNode theNode = null;
	
	// DDP section
	private JDFRunList sInputRunList = null;
	private JDFDigitalDeliveryParams sDigDelivery = null;
	private JDFRunList sOutputRunList = null;
	
	/**
	 * Create a DigitalDelivery JDF Node.
	 * @param parentNode Parent JDF Node
	 */
	public JM_TDigitalDelivery(JDFNode parentNode) {
		// With both run lists null, the constructor creates a new input RunList and a new output
		// RunList.
		this(parentNode, null, null);
	}

	/**
	 * Create a DigitalDelivery JDF Node.
	 * @param parentNode Parent JDF Node
	 * @param inputRunList If not null specify an existing InputRunList resource.
	 */
	public JM_TDigitalDelivery(JDFNode parentNode, JDFRunList inputRunList) {
		this(parentNode, inputRunList, null);
	}
	
	/**
	 * Create a DigitalDelivery JDF Node.
	 * @param parentNode Parent JDF Node
	 * @param inputRunList If not null specify an existing InputRunList resource.
     * @param outputRunList If not null specify an existing ResourceRunList.
	 */
	public JM_TDigitalDelivery(JDFNode parentNode, JDFRunList inputRunList, JDFRunList outputRunList) {
		// Create the related resources and section

		theNode = parentNode.addJDFNode(JDFNode.EnumType.DigitalDelivery);
		// The new node is created under the parent and marked Ready straight away.
		theNode.setStatus(JDFElement.EnumNodeStatus.Ready);

		if (inputRunList == null) {
			sInputRunList = (JDFRunList) theNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);
		} else {
			// A supplied input run list is not created by this node, so it has to be linked
			// explicitly as Input, like a supplied output run list.
			sInputRunList = inputRunList;
			theNode.linkResource(sInputRunList, JDFResourceLink.EnumUsage.Input, null);
		}
		sDigDelivery = (JDFDigitalDeliveryParams) theNode.addResource("DigitalDeliveryParams", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Input, null, null, null, null);

		// default method
		sDigDelivery.setMethod("BackStage");
		
		// default contact
		JDFContact deliveryContact = sDigDelivery.appendContact();
		// The contact is typed "Delivery" and gets a PrivateDirectory channel with details
		// "BackStage", the same name as the delivery method set above.
		VString cTypes = new VString();
		cTypes.appendUnique("Delivery");
		deliveryContact.setContactTypes(cTypes);
		JDFComChannel BackStage = deliveryContact.appendComChannel();
		BackStage.setChannelType(JDFAutoComChannel.EnumChannelType.PrivateDirectory);
		BackStage.setChannelTypeDetails("BackStage");
		
		String orderid = parentNode.getJobID(true);
		if (!orderid.equalsIgnoreCase("")) {

		}

		if (outputRunList == null) {
			// The output RunList is created with the parent node as the node to add it to, while
			// the link is made on this node as Output.
			sOutputRunList = (JDFRunList) theNode.addResource("RunList", JDFResource.EnumResourceClass.Parameter, JDFResourceLink.EnumUsage.Output, null, parentNode, null, null);
		} else {
			sOutputRunList = outputRunList;
			// A supplied output run list is not created by this node, so it has to be linked
			// explicitly as Output.
			theNode.linkResource(sOutputRunList, JDFResourceLink.EnumUsage.Output, null);
		}
	}

	/**
	 * Add an input file to deliver.
	 * @param inputFile
	 *            Input file in request to be processed
	 * @param filename
	 *            Filename to use for the delivered file
	 */
	public void addFile(File inputFile, String filename, String folder, String run) {	    
	    try {
	        // Input and output entries get the same run value, one of each per call.
	        sInputRunList.addRun(inputFile.toURI().toURL().toString(), 0, 0).setRun(run);       
        } catch (MalformedURLException ex) {
            // A malformed URL is only logged. The output entry is still added, so the input and
            // output lists can end up with different lengths.
            sLogger.log( Level.WARNING, ex.getMessage(), ex );
        }

		if (sOutputRunList != null) {
			// An empty name falls back to the input file's name. A name without a dot gets the
			// input file's type appended. A name that already has a dot keeps it as typed.
			if (filename.equalsIgnoreCase("")) {
				// use the name of the input file
				filename = inputFile.getName();
			} else if (filename.indexOf(".") == (-1)) {
				// check if a '.' is typed and/or add automatically based on
				// the input file.
				String sfileType = JM_TUtl.getFileType(inputFile);
				filename = FileUtils.safeExtensionConCat(filename, sfileType);
			}
			
			// check if there's a folder provided
			if (folder != null) {
				// normalize the path
				folder = JM_TUtl.encodePathSegmentRFC2396(FileUtils.replaceInvalidCharacters(folder));
				// If encoding the folder yields null, no folder is used and the file is added at
				// the top level below.
				if (folder != null) {
					// add folder
					sOutputRunList.addRun("./" + folder + "/" + getValidFileName(filename), 0, 0).setRun(run);
					// Returning here keeps it to exactly one output entry per call.
					return;
				}
			}
			sOutputRunList.addRun(getValidFileName(filename), 0, 0).setRun(run);
		}
	}
	
	/**
     * <p> Make the filename safe for URL purposes.</p>
     *
     * @param filename : The filename to be validated
     *
     * @return String :  The validate filename.
     */
    private String getValidFileName(String filename)
    {
      // the filename possibly restrict to pure ascii compliance so make
      // sure our filename is UTF8 compliant before anything else happens.
      filename = JM_TUtl.getValidJDFString(filename);

	  // In Theory UTF8 String does support U+0000 to U+10FFFF, however,
	  // the exact character coding can be in a form which does not support U+0000 to U+007F
	  // Still there may be problems with theses characters, so correct them.
      filename = FileUtils.replaceInvalidCharacters(filename);
      
      // the next character sequence is allowed from a filename perspective
      // \/:*?"<>|

      // however these characters do need to be stripped out
      // otherwise validation crap's out
      return JM_TUtl.encodePathSegmentRFC2396(filename);
    }
    
	/**
	 * Add an input file to deliver.
	 * @param inputFile
	 *            Input file in request to be processed
	 * @param filename
	 *            Filename to use for the delivered file
	 * @param container
	 *            Container path to use for the delivered file
	 */
	public void addFileInContainer(File inputFile, String filename, String container,
			String run) {
	    
	    try {
            sInputRunList.addRun(inputFile.toURI().toURL().toString(), 0, 0).setRun(run);
        } catch (MalformedURLException ex) {
            sLogger.log( Level.WARNING, ex.getMessage(), ex );
        }
        

		if (sOutputRunList != null) {
			// add file to run list
			sOutputRunList.addRun(JM_TUtl.encodePathRFC2396(container) + "/" + getValidFileName(filename), 0, 0).setRun(run);
		}
	}

	/**
	 * Return the InputRunList resources in which new input file can be added.
	 * 
	 * @return the InputRunList resources in which new input file can be added.
	 */
	public JDFRunList getInputRunList() {
		return sInputRunList;
	}
	
	/**
	 * Return the OutputRunList resources in which new ouput file can be added.
	 * 
	 * @return the OutputRunList resources in which new output file can be added.
	 */
	public JDFRunList getOutputRunList() {
		return sOutputRunList;
	}

	@Override
	public JDFNode getNode() {
		return theNode;
	}
}
