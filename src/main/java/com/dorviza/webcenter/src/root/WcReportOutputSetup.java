package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.util.Objects;

/** Class for the actual setup for report output. Every setup entry defines a specific
 *  output for the report. This includes parameter settings, where to store the result and how to name it.
 *  */
public class WcReportOutputSetup extends AuditableBaseObject<WcReportOutputSetup> implements Serializable {

	private static final long serialVersionUID = -8047572712327311203L;
	
	public static final String DEFAULT_NAME = "Default";
	
	protected String _Name = DEFAULT_NAME; 
	/**
	 * _Type is a set of OutputType bits. The default WebCenter bit means a new setup stores its
	 * result on WebCenter.
	 */
	protected short _Type = OutputType.WebCenter;
	protected String _ReportID = ""; 
	protected String _FileName = ""; 
	protected String _ProjectID = ""; 
	protected String _FolderID = "";
	protected String _FolderName = "";
	protected short _Format = FormatCode.PDF;
	/**
	 * Null means no parameter XML. _ModifiedParamsXml tracks changes to this blob apart from
	 * _Modified, because the database layer writes the blob in a separate step.
	 */
	protected byte[] _ParamsXml = null; 
	protected boolean _ModifiedParamsXml = false;
	protected String _Language = "";
	
	/** Bit-based OutputType.
	 *  */
	public static class OutputType {
        /** saved only on user's browser */
        public static final short Browser = 0x0000;
        /** saved on WebCenter */
        public static final short WebCenter = 0x0001;
        /** saved on file path */
        public static final short FilePath = 0x0002;
        /** sent as eMail */
        public static final short eMail = 0x0004;
	}

	/** Supplemental class for naming the supported output formats.
	 */
	public static class FormatCode
	{
		public static final short PDF = 0x0001; // Adobe's portable document format
		public static final short XML = 0x0002; // XML output
		public static final short XLS = 0x0003; // Microsoft Excel old format
		public static final short HTML = 0x0004; // HTML output
		public static final short CSV = 0x0005; // Comma Separated Values
		public static final short TXT = 0x0006; // Plain text output
		public static final short RTF = 0x0007; // Rich Text Format
		public static final short XHTML = 0x0008; // XHTML output
		public static final short XLSX = 0x0009; // Microsoft Excel new format, xlsx
		public static final short DOCX = 0x000a; // Microsoft Word new XML format, docx
	}

	public WcReportOutputSetup() {
		super();
	}

	@Override
	public void clear() {
		super.clear();
		
		// After clear() the name is empty rather than DEFAULT_NAME.
		_Name = ""; 
		_Type = OutputType.WebCenter;
		_ReportID = ""; 
		_FileName = ""; 
		_ProjectID = ""; 
		_FolderID = "";
		_FolderName = "";
		_Format = FormatCode.PDF;
		_ParamsXml = null; 
	  _ModifiedParamsXml = false;
		_Language = "";
	}

	public void copy(WcReportOutputSetup outputSetup) {
		super.copy(outputSetup);

		_Name = outputSetup.getName(); 
		_Type = outputSetup.getType();
		_ReportID = outputSetup.getReportID();
		_FileName = outputSetup.getFileName(); 
		_ProjectID = outputSetup.getProjectID(); 
		_FolderID = outputSetup.getFolderID();
		_FolderName = outputSetup.getFolderName();
		_Format = outputSetup.getFormat();
		// The array is cloned so that the two setups never share one buffer. Changing bytes in one
		// does not show in the other.
		_ParamsXml = (outputSetup.getParamsXml() == null) ? null: (byte[]) outputSetup.getParamsXml().clone(); 
	  _ModifiedParamsXml = outputSetup.isModifiedParamsXml();
	  _Language = outputSetup.getLanguage();
	}

	/**
	 * The source comes from the argument and this instance is not read. Fields are assigned
	 * directly, bypassing the setters, so they do not raise the clone's _Modified flag.
	 */
	public WcReportOutputSetup clone(WcReportOutputSetup outputSetup) {
		WcReportOutputSetup clonedOutputSetup = new WcReportOutputSetup();

		clonedOutputSetup.setObjectID(outputSetup.getObjectID());
		clonedOutputSetup.setLoaded(outputSetup.isLoaded());
		clonedOutputSetup.setDeleted(outputSetup.isDeleted());
		clonedOutputSetup.setModTimeStamp(outputSetup.getModTimeStamp());

		clonedOutputSetup._Name = outputSetup.getName(); 
		clonedOutputSetup._Type = outputSetup.getType();
		clonedOutputSetup._ReportID = outputSetup.getReportID();
		clonedOutputSetup._FileName = outputSetup.getFileName(); 
		clonedOutputSetup._ProjectID = outputSetup.getProjectID(); 
		clonedOutputSetup._FolderID = outputSetup.getFolderID();
		clonedOutputSetup._FolderName = outputSetup.getFolderName();
		clonedOutputSetup._Format = outputSetup.getFormat();
		clonedOutputSetup._ParamsXml = (outputSetup.getParamsXml() == null) ? null: (byte[]) outputSetup.getParamsXml().clone(); 
	  clonedOutputSetup._ModifiedParamsXml = outputSetup.isModifiedParamsXml();
	  clonedOutputSetup._Language = outputSetup.getLanguage();
		
		return clonedOutputSetup;
	}

	/**
	 * getName() returns the _Name field.
	 */
	public String getName() {
		return _Name;
	}

	/**
	 * setName(name) sets the _Name field.
	 */
	public void setName(String name) {
		// Null is ignored, so no string field can be set to null through its setter and the old
		// value stays. _Modified is raised only when the text really changes.
		if (null == name)
			return;
		if (0 != name.compareTo(_Name)) {
			_Name = name;
			_Modified = true;
		}
	}

	/**
	 * getType() returns the _Type field. Allowed values see above output types.
	 */
	public short getType() {
		return _Type;
	}

	/**
	 * setType(type) sets the _Type field.
	 */
	public void setType(short type) {
		// _Modified is raised only on a real change, for example 0x0001 to 0x0005.
		if (_Type != type) {
			_Type = type;
			_Modified = true;
		}
	}

	
	/** isOutputBrowser() returns true, if temporary report should shown in user's browser.
	 *  a flag for the output type.
	 *  @return true, if temporary output
	*/
	public boolean isOutputBrowser()
	{
	  // Browser is 0 and cannot be tested as a bit. This is true only when no other output bit is
	  // set.
	  return (_Type == OutputType.Browser);
	}
	
	/** isOutputWebCenter() returns true, if WebCenter storage type is selected.
	 *  a flag for the output type.
	 *  @return true, if WebCenter output
	*/
	public boolean isOutputWebCenter()
	{
	  // This is a bit test, so a combined type such as WebCenter|eMail (0x0005) answers true here
	  // and in isOutputEMail().
	  return ((_Type & OutputType.WebCenter) == OutputType.WebCenter);
	}

	/** isOutputFilePath() returns true, if a file system path is selected for output.
	 *  Type of the output.
	 *  @return true, if file path is selected for output
	*/
	public boolean isOutputFilePath()
	{
	  return ((_Type & OutputType.FilePath) == OutputType.FilePath);
	}

	/** isOutputEMail() returns true, if the output store type is set to eMail.
	 *  Type of output
	 *  @return true, if eMail output
	*/
	public boolean isOutputEMail()
	{
	  return ((_Type & OutputType.eMail) == OutputType.eMail);
	}

	/**
	 * getReportID() returns the _ReportID field.
	 */
	public String getReportID() {
		return _ReportID;
	}

	/**
	 * setReportID(reportid) sets the _ReportID field.
	 */
	public void setReportID(String reportid) {
		if (null == reportid)
			return;
		if (0 != reportid.compareTo(_ReportID)) {
			_ReportID = reportid;
			_Modified = true;
		}
	}

	/**
	 * getFileName() returns the _FileName field.
	 */
	public String getFileName() {
		return _FileName;
	}

	/**
	 * setFileName(filename) sets the _FileName field.
	 */
	public void setFileName(String filename) {
		if (null == filename)
			return;
		if (0 != filename.compareTo(_FileName)) {
			_FileName = filename;
			_Modified = true;
		}
	}

	/**
	 * getProjectID() returns the _ProjectID field.
	 */
	public String getProjectID() {
		return _ProjectID;
	}

	/**
	 * setProjectID(projectid) sets the _ProjectID field.
	 */
	public void setProjectID(String projectid) {
		if (null == projectid)
			return;
		if (0 != projectid.compareTo(_ProjectID)) {
			_ProjectID = projectid;
			_Modified = true;
		}
	}

	/**
	 * getFolderID() returns the _FolderID field.
	 */
	public String getFolderID() {
		return _FolderID;
	}

	/**
	 * setFolderID(folderid) sets the _FolderID field.
	 */
	public void setFolderID(String folderid) {
		if (null == folderid)
			return;
		if (0 != folderid.compareTo(_FolderID)) {
			_FolderID = folderid;
			_Modified = true;
		}
	}

	/**
	 * getFolderName() returns the _FolderName field.
	 */
	public String getFolderName() {
		return _FolderName;
	}

	/**
	 * setFolderName(folderName) sets the _FolderName field.
	 */
	public void setFolderName(String folderName) {
		if (null == folderName)
			return;
		if (0 != folderName.compareTo(_FolderName)) {
			_FolderName = folderName;
			_Modified = true;
		}
	}

	/**
	 * getFormat() returns the _Format field.
	 */
	public short getFormat() {
		return _Format;
	}

	/**
	 * setFormat(format) sets the _Format field.
	 */
	public void setFormat(short format) {
		if (_Format != format) {
			_Format = format;
			_Modified = true;
		}
	}

	/**
	 * setFormat(format) sets the _Format field and returns true, if format was valid.
	* @return true, when format was found
	 */
	public boolean setFormat(String format) {
 	  // The format must not be null. Matching ignores case, so "pdf" and "Pdf" both give PDF. An
 	  // unrecognised name leaves the current format unchanged and returns false.
 	  boolean ret = true;
 	  
	  // set format
		if (format.compareToIgnoreCase("PDF") == 0)
			setFormat(FormatCode.PDF);
		else if (format.compareToIgnoreCase("XML") == 0)
			setFormat(FormatCode.XML);
		else if (format.compareToIgnoreCase("XLS") == 0)
			setFormat(FormatCode.XLS);
		else if (format.compareToIgnoreCase("XLSX") == 0)
			setFormat(FormatCode.XLSX);
		else if (format.compareToIgnoreCase("HTML") == 0)
			setFormat(FormatCode.HTML);
		else if (format.compareToIgnoreCase("CSV") == 0)
			setFormat(FormatCode.CSV);
		else if (format.compareToIgnoreCase("TXT") == 0)
			setFormat(FormatCode.TXT);
		else if (format.compareToIgnoreCase("RTF") == 0)
			setFormat(FormatCode.RTF);
		else if (format.compareToIgnoreCase("DOCX") == 0)
			setFormat(FormatCode.DOCX);
		else if (format.compareToIgnoreCase("XHTML") == 0)
			setFormat(FormatCode.XHTML);
		else 
			ret = false;
		return ret;		
	}

	/** isFormatOutputMultiFile() returns true, if this format export result will store in multiple files, i.e. for html.
	 * @return true, if one of the output formats HTML or XHTML is set
	 */
	public boolean isFormatOutputMultiFile()
	{
		 // These formats produce several files, for example a page plus its resources.
		 boolean ret = (_Format == FormatCode.HTML) || (_Format == FormatCode.XHTML);
		 return ret;
	}
 
  /** getFormatMimetype returns the mime type for the used output format. An unknown format returns null.
  * @return mime type for the output
  */
 public String getFormatMimetype()
 {
   // HTML and XHTML share text/html, and CSV and TXT share text/plain. Any other code returns
   // null, so callers must handle null.
   switch (_Format)
   {
     case FormatCode.PDF:
       return "application/pdf";
     case FormatCode.XML:
       return "text/xml";
     case FormatCode.XLS:
       return "application/vnd.ms-excel";
      case FormatCode.XLSX:
        return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    case FormatCode.HTML:
    case FormatCode.XHTML:
       return "text/html";
    case FormatCode.CSV:
    case FormatCode.TXT:
       return "text/plain";
     case FormatCode.RTF:
       return "text/rtf";
     case FormatCode.DOCX:
       return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
      default:
       return null;
   }
 }

	/**
	 * getParamsXml() returns the _ParamsXml field.
	 */
	public byte[] getParamsXml() {
		return _ParamsXml;
	}

	/**
	 * setParamsXml(params) sets the _ParamsXml field.
	 */
	public void setParamsXml(byte[] params) {
		// The array is stored as given, not copied. Both flags are raised even if the content is
		// equal, so the next save always rewrites or clears the blob.
		_ParamsXml = params;
		_Modified = true;
	  _ModifiedParamsXml = true;
	}
	
	/**
	 * isModifiedParamsXml() returns the _ModifiedParamsXml field.
	 */
	public boolean isModifiedParamsXml() {
		return _ModifiedParamsXml;
	}

	/**
	 * setModifiedParamsXml(modified) sets the _ModifiedParamsXml field.
	 */
	public void setModifiedParamsXml(boolean modified) {
		// This changes only the blob flag and leaves _Modified as it is.
		_ModifiedParamsXml = modified;
	}
	
	/**
	 * getLanguage() returns the _Language field.
	 */
	public String getLanguage() {
		return _Language;
	}

	/**
	 * setLanguage(lang) sets the _Language field.
	 */
	public void setLanguage(String lang) {
		if (null == lang)
			return;
		if (0 != lang.compareTo(_Language)) {
			_Language = lang;
			_Modified = true;
		}
	}

	/** successfulUpdate() is called after a successful update operation (insert or update).
	 *  Besides the loaded and modified flags it also clears the _ModifiedParamsXml flag.
	 */
	@Override
	public void successfulUpdate()
	{
	  // The blob flag is reset as well, so the next save does not write the blob again unless
	  // setParamsXml is called.
	  _Loaded = true;
	  _Modified = false;
	  _ModifiedParamsXml = false;
	}

	/** special handling for built-in reports.
	 * @return true, if this object's report is a builtin report
	 */
	public boolean isBuiltInReport()
	{
	  // Built-in status is decided only from the report ID.
	  return WcReport.isBuiltInReport(_ReportID);
	}
	
	@Override
	public boolean auditTrailEquals(WcReportOutputSetup other) {
		// Only these fields count as an audit-relevant change. Name, report ID and parameter XML
		// are not compared. other must not be null.
		if (_Type != other._Type) {
			return false;
		}
		if (!Objects.equals(_ProjectID, other._ProjectID)) {
			return false;
		}
		if (!Objects.equals(_FolderID, other._FolderID)) {
			return false;
		}
		if (!Objects.equals(_FolderName, other._FolderName)) {
			return false;
		}
		if (!Objects.equals(_FileName, other._FileName)) {
			return false;
		}
		if (!Objects.equals(_Language, other._Language)) {
			return false;
		}
		if (_Format != other._Format) {
			return false;
		}
		return true;
	}

}
