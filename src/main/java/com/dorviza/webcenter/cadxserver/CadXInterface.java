/*
 * Declares the RMI calls to the CAD server: listing perspectives and their output suffixes,
 * rendering a design into files of several formats, reading ROMD data and values, and running
 * parametric standards. Files pass only as path strings. Every argument and result crosses RMI, so
 * each must be serializable, and every call can fail with RemoteException. Because RMI sends
 * copies of the arguments, the ROMD value calls hand the filled tables back inside the returned
 * Vector rather than through the arguments. With the argument order of getArdROMDValues,
 * characteristics comes back at index 8 and printItems at index 9; for getMfgROMDValues,
 * printItems is at index 8.
 */
package com.dorviza.webcenter.cadxserver;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * The remote interface of the CAD server, looked up through RMI at rmi://host:port/object. Each
 * generate call writes its result to the output file named by the caller.
 */
public interface CadXInterface extends Remote
{
	/**
	 * @param docType kind of document the perspectives are asked for
	 * @return the names of the perspectives (output definitions) the server offers
	 */
	String[] getPerspectiveList(short docType) throws RemoteException;

	/**
	 * @return the file extension of the output of a perspective, with its dot (the suffix of the file to write)
	 */
	String GetOutputDefExt(String perspectiveName, short docType) throws RemoteException;

	/**
	 * The perspective name is one returned by getPerspectiveList; GetOutputDefExt for the same
	 * name gives the suffix to put on outputFile.
	 */
	void generateOutput(String inputFile, String perspectiveName, String outputFile) throws RemoteException;

	/**
	 * @param overlays overlay number to on (1) or off (0), or null for the design's own settings
	 */
	void generate2dView(String inputFile, Hashtable<Short, Short> overlays, short printSide, String outputFile) throws RemoteException;

	/**
	 * Takes overlays in the same form as generate2dView but has no print side.
	 */
	void generateESVGView(String inputFile, Hashtable<Short, Short> overlays, String outputFile) throws RemoteException;

	/**
	 * Takes two size pairs, width/height and maxWidth/maxHeight; generateMFGThumbnail has the same
	 * layout, and generateDimensionedA3dThumbnail has only the first pair.
	 */
	void generateDimensionedThumbnail(String inputFile, String outputFile, int width, int height, int maxWidth, int maxHeight) throws RemoteException;

	void generateMFGThumbnail(String inputFile, String outputFile, int width, int height, int maxWidth, int maxHeight) throws RemoteException;

	void generateDimensionedA3dThumbnail(String inputFile, String outputFile, int width, int height) throws RemoteException;

	/** VRML of the folded design. */
	void generateArd3dView(String inputFile, String outputFile) throws RemoteException;

	/** Zipped Collada of the folded design. */
	void generateArd3dViewCollada(String inputFile, String outputFile) throws RemoteException;

	/** Zipped Collada of the folded design with the artwork laid on it. */
	void generateArd3dViewColladaGraphicsOverlay(String cadFile, String graphicsFile, double orgX, double orgY, int orientation, String outputFile) throws RemoteException;

	/**
	 * The A3d pair takes the same arguments as generateArd3dView and generateArd3dViewCollada: an
	 * input path and an output path.
	 */
	void generateA3dView(String inputFile, String outputFile) throws RemoteException;

	void generateA3dViewCollada(String inputFile, String outputFile) throws RemoteException;

	/**
	 * @return the ROMD XML of the design
	 */
	String GetDocROMDXml(String inputFile) throws RemoteException;

	/**
	 * Evaluates the named variables, expressions, codes, userfields, characteristics and print items
	 * of a design; a null table is not asked for.
	 * @return unit (Short), then the ten tables in the order of the arguments, filled in
	 */
	Vector<Object> getArdROMDValues(String inputFile, Hashtable textVars, Hashtable numVars, Hashtable textExprs, Hashtable numExprs,
			Hashtable textCodes, Hashtable numCodes, Hashtable ufs, Hashtable characteristics, Vector printItems) throws RemoteException;

	/**
	 * As getArdROMDValues, for a manufacturing file, without characteristics.
	 */
	Vector<Object> getMfgROMDValues(String inputFile, Hashtable textVars, Hashtable numVars, Hashtable textExprs, Hashtable numExprs,
			Hashtable textCodes, Hashtable numCodes, Hashtable ufs, Vector printItems) throws RemoteException;

	/**
	 * @return the design type code of a file
	 */
	long returnDesignType(String inputFile) throws RemoteException;

	/**
	 * Writes the menus of a parametric design standard to a zip file.
	 */
	void getStandardMenus(String inputFile, int units, String boardID, boolean isCorrugated, short width, short height, String outputZipFile) throws RemoteException;

	/**
	 * Runs a parametric design standard with the given values and writes the resulting design.
	 */
	void runStandard(String inputFile, int units, String boardID, boolean isCorrugated, Properties values, String outputFile, String menuName, short width, short height) throws RemoteException;
}
