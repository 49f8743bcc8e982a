/*
 * Builds a JDF job ticket as one XML string by appending fixed fragments in order: the header with
 * the job part ID, a resource pool with the task parameters, the output-directory run list, one
 * run list per input file, the resource link pool, and node info naming the output folder.
 * getPyroutTaskname supplies the task-parameter element, and convertViewstoreUNCtoURL turns the
 * destination path into a file URL. A null from that conversion stops the whole ticket. Caller
 * values are escaped with XMLUtils.encodeXml before they are inserted.
 */
package com.dorviza.webcenter.src.viewer;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.XMLUtils;
import com.dorviza.webcenter.src.util.Xml;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JDFForPyroutTask {

	public static final String JOBNAME = "WebCenterViewerJob";

	private static final Logger logger = LogMgr.getLogger(JDFForPyroutTask.class);

	private static final String encodingHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	/**
	 * The JDF start tag is left open here; generateJDFTicket inserts the JobPartID attribute
	 * before JDFHeader_Part2 closes it.
	 */
	private static final String JDFHeader_Part1 = "<JDF xmlns=\"http://www.esko-graphics.com/EGschema1_0\" xmlns:eg=\"http://www.esko-graphics.com/EGschema1_0\" DescriptiveName=\""+JOBNAME+"\" ID=\"51225b2e0a1f865c0092de02c36bfbd7\"";
	private static final String JDFHeader_Part2 = "Status=\"Waiting\" Type=\"eg:BackStageTask\" Version=\"1.2\">";
	private static final String JDFend = "</JDF>";
	private static final String resourcePoolStart = "<ResourcePool>";
	private static final String resourcePoolEnd = "</ResourcePool>";
	private static final String defaultPyroutTaskName = "Default";
	private static final String defaultPyroutTaskType = "pyrout";
	private static final String smartWorkflowTicketTaskType = "swft";
	private static final String workflowParamOutputDir = "OutputDir";
	private static final String destinationDirPart1 = "<RunList Class=\"Parameter\" DescriptiveName=\"outputdirectory\" ID=\"DestinationDir\" ";
	private static final String destinationDirPart2 = "PartIDKeys=\"Run\" Status=\"Available\"/> ";
	private static final String sourceFileListMultiPart = "<RunList Class=\"Parameter\" DescriptiveName=\"Bitmap view source files\" ID=\"SourceFileList\" PartIDKeys=\"Run\" Status=\"Available\"> \n";
	private static final String sourceFileListMultiPartEnd = "</RunList>";
	private static final String sourceFileListPartRun = " <RunList Run=\"Run";
	private static final String sourceFileListPart1 = "\"> \n<LayoutElement> \n<FileSpec URL=";
	private static final String sourceFileListPart2 = "/> \n</LayoutElement> \n</RunList>";
	private static final String resourceLinkPool = "<ResourceLinkPool> \n<eg:BackStageTaskParamsLink Usage=\"Input\" rRef=\"TaskParamsLink-51225b2e0a1f865c0092de02c36bfbd7\"/> \n<RunListLink Usage=\"Input\" rRef=\"SourceFileList\"/> \n<RunListLink Usage=\"Output\" rRef=\"DestinationDir\"/> \n</ResourceLinkPool>";
	private static final String NodeInfo1 = "<NodeInfo JobPriority=\"80\"/> \n";
	private static final String NodeInfo2_firstpart = "<NodeInfo OutDir=\"";

	/**
	 * The ticket name has the form "/type/name"; for example, useSWFTTask true with a taskName
	 * that fails StringUtils.checkForValue gives "/swft/Default". The eg:PublicParameters
	 * attribute is written only when the map has entries.
	 */
	private static String getPyroutTaskname(String taskName, boolean useSWFTTask, Map<String, String> parameters) {

		String taskType = "pyrout";
		if(useSWFTTask) {
			taskType = "swft";
		}
		if ( !StringUtils.checkForValue( taskName ) ) {
			taskName = defaultPyroutTaskName ;
		}

		taskType = "/" + XMLUtils.encodeXml(taskType) + "/" + XMLUtils.encodeXml(taskName);

		StringBuilder sbld = new StringBuilder();
		sbld.append("<eg:BackStageTaskParams Class=\"Parameter\" ID=\"TaskParamsLink-51225b2e0a1f865c0092de02c36bfbd7\" Status=\"Available\" eg:Hold=\"false\" eg:TicketName=\"");
		sbld.append(taskType).append("\"");
		if (!parameters.isEmpty()) {
			sbld.append(" eg:PublicParameters=\"true\"");
		}
		sbld.append(">\n");
		// Each map entry becomes one name/value pair. HashMap gives no fixed order, so with
		// several entries the output order can vary.
		for (String param : parameters.keySet()) {
			sbld.append("<eg:swftParam>");
			sbld.append("<eg:PublicParameter>");
			sbld.append("<eg:name>").append(XMLUtils.encodeXml(param)).append("</eg:name>");
			sbld.append("<eg:value>").append(XMLUtils.encodeXml(parameters.get(param))).append("</eg:value>");
			sbld.append("</eg:PublicParameter>");
			sbld.append("</eg:swftParam>");
		}
		sbld.append("</eg:BackStageTaskParams>");
		return sbld.toString();
	}

	private static String convertViewstoreUNCtoURL(String viewstoreUNC, String appServerName) {
		if (viewstoreUNC.toLowerCase().startsWith("file:"))
			return viewstoreUNC;

		if (viewstoreUNC.toLowerCase().startsWith("\\")) {
			String viewstoreULR = "file:" + viewstoreUNC;
			return viewstoreULR.replace("\\", "/");
		}

		logger.log(Level.SEVERE, "Failed to create JDF converd view store UNC");
		return null;

	}

	/**
	 * 
	 * @param DocVersionID
	 *            JobPartID
	 * @param inputFileURLs
	 * @param DestinationTempDirUNC
	 * @param appServerName
	 * @param taskName
	 * @param useSWFTTask
	 */
	public static String generateJDFTicket(String DocVersionID, String[] inputFileURLs, String DestinationTempDirUNC, String appServerName, String encodedDocName, String taskName, boolean useSWFTTask, boolean fromCloud) {

		StringBuilder JDFStream = new StringBuilder();

		JDFStream.append(encodingHeader).append("\n");
		JDFStream.append(JDFHeader_Part1).append(" ").append("JobPartID=\"").append(XMLUtils.encodeXml(DocVersionID)).append("\" ").append(JDFHeader_Part2).append("\n");
		JDFStream.append(resourcePoolStart).append("\n");

		Map<String, String> parameters = new HashMap<>();
		// Only the swft task gets the OutputDir parameter. Its value is the same folder as the
		// NodeInfo OutDir written further down: the destination joined to encodedDocName with a
		// backslash.
		if(useSWFTTask) {
			parameters.put(workflowParamOutputDir, DestinationTempDirUNC + "\\" + encodedDocName);
		}

		JDFStream.append(getPyroutTaskname(taskName, useSWFTTask, parameters)).append("\n");
		String DestinationTempDirURL = convertViewstoreUNCtoURL(DestinationTempDirUNC, appServerName);

		// A null here means the destination path was in neither recognized form, so no ticket is
		// returned at all.
		if (DestinationTempDirURL == null)
			return null;

		JDFStream.append(destinationDirPart1).append(" Directory=\"").append(XMLUtils.encodeXml(DestinationTempDirURL)).append("\" ").append(destinationDirPart2).append(" \n");

		JDFStream.append(sourceFileListMultiPart);

		// one RunList entry per input file

		if (inputFileURLs != null) {
			// Run IDs start at Run0 and follow the array order, all inside the SourceFileList run
			// list that resourceLinkPool links as input. A null array leaves that list empty.
			for (int i = 0; i < inputFileURLs.length; i++) {
				JDFStream.append(" <RunList Run=\"Run").append(String.valueOf(i));
				JDFStream.append(sourceFileListPart1).append("\"").append(XMLUtils.encodeXml(inputFileURLs[i])).append("\"").append(sourceFileListPart2).append("\n");
			}
		}

		JDFStream.append(sourceFileListMultiPartEnd);
		JDFStream.append(resourcePoolEnd);
		JDFStream.append(resourceLinkPool).append("\n");
		JDFStream.append(NodeInfo1).append("\n");

		// OutDir keeps the backslash UNC form, unlike the DestinationDir attribute, which uses the
		// converted file URL.
		String OutDirUNC = DestinationTempDirUNC + "\\" + encodedDocName;

		JDFStream.append(NodeInfo2_firstpart).append(XMLUtils.encodeXml(OutDirUNC)).append("\"/>").append("\n");

		// For cloud jobs, each input URL is also written as its own NodeInfo element carrying a
		// TempURI attribute.
		if (fromCloud) {
			for (String input : inputFileURLs) {
				JDFStream.append(Xml.getTagWithAttribute("NodeInfo", "", "TempURI", input));
			}
		}

		JDFStream.append(JDFend);

		return JDFStream.toString();
	}

	/**
	 * Prints a ticket built from the plain file names in a local folder as a manual check.
	 * File.list returns null for a missing folder, which generateJDFTicket treats as no input
	 * files because fromCloud is false.
	 */
	public static void main(String[] args) {
		String testDir = "D:\\JobContainer\\Job_52";
		File output = new File(testDir);
		String[] files = output.list();
		String jdfString = generateJDFTicket("00002_0000000020", files, "\\\\fileserver.example\\FileStore\\temp\\test", "appserver.example","document2", "ticket", false, false);
		System.out.println(jdfString);
	}

}
