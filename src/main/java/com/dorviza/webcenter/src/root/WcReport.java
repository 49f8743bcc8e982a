/*
 * Holds one report record: its name, description, JSP page name, creator ID, format and type
 * codes, and the raw definition bytes, plus the loaded, modified and deleted state inherited from
 * AuditableBaseObject. The setters raise the shared _Modified flag only on a real change.
 * setDefinition also raises _ModifiedDefinition, which tells the database layer to rewrite the
 * stored definition. successfulUpdate clears both flags after a load or save. The format code and
 * file extension convert in both directions through getReportFormatExt and setReportFormatByExt.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

public class WcReport extends AuditableBaseObject<WcReport> implements Serializable
{
	private static final long serialVersionUID = 7678843741534570128L;

	public static String DEFAULT_JSP_PAGE_NAME = "wcreportrun.jsp";

    /**
     * These codes are stored in _Format, and getReportFormatExt maps each one to a file extension.
     */
    public static class FormatCode {
    	public static final short Other = 0;
    	public static final short JRXML = 1;
    	public static final short ZIP_JRXML = 2;
    	public static final short SQL = 3;
    }

    public static class ReportType {
    	public static final short General = 0;
    	public static final short Project = 1;
    	public static final short Document = 2;
    }

    protected String _Name;
    protected String _Description;
    protected String _JspPageName;
    protected String _CreatorID;
    protected short _Format;
    protected short _Type;
    protected byte[] _Definition;
    /**
     * setDefinition sets this flag and successfulUpdate clears it; it tells the database layer
     * that the definition bytes must be written, apart from the other columns.
     */
    protected boolean _ModifiedDefinition;

    public WcReport()
    {
    	super();
        _Name = "";
        _Description = "";
        _JspPageName = "";
        _CreatorID = "";
        _Format = FormatCode.Other;
        _Type = ReportType.General;
        _Definition = null;
        _ModifiedDefinition = false;
    }

    @Override
	public void clear()
    {
    	// After the base state is cleared, every field goes back to the value the constructor
    	// gives it.
    	super.clear();
        _Name = "";
        _Description = "";
        _JspPageName = "";
        _CreatorID = "";
        _Format = FormatCode.Other;
        _Type = ReportType.General;
        _Definition = null;
        _ModifiedDefinition = false;
    }

    public void copy(WcReport source)
    {
    	super.copy(source);
        _Name = source.getName();
        _Description = source.getDescription();
        _JspPageName = source.getJspPageName();
        _CreatorID = source.getCreatorID();
        _Format = source.getFormat();
        _Type = source.getType();
        // The definition array is cloned so the two reports never share bytes; the other fields
        // are strings or primitives and are assigned directly.
        _Definition = source.getDefinition() == null ? null : source.getDefinition().clone();
        _ModifiedDefinition = source.isModifiedDefinition();
    }

    /**
     * Builds a new report only from source and never reads this instance; the base state goes
     * through its setters, while the report fields are assigned directly and bypass the setters'
     * change checks.
     */
    public WcReport clone(WcReport source)
    {
    	WcReport cloned = new WcReport();

        cloned.setObjectID(source.getObjectID());
        cloned.setLoaded(source.isLoaded());
        cloned.setDeleted(source.isDeleted());
        cloned.setModTimeStamp(source.getModTimeStamp());
        cloned._Name = source.getName();
        cloned._Description = source.getDescription();
        cloned._JspPageName = source.getJspPageName();
        cloned._CreatorID = source.getCreatorID();
        cloned._Format = source.getFormat();
        cloned._Type = source.getType();
        cloned._Definition = source.getDefinition() == null ? null : source.getDefinition().clone();
        cloned._ModifiedDefinition = source.isModifiedDefinition();

        return cloned;
    }

    public String getReportFormatExt() {
    	String ext;

    	switch (_Format) {
    	case FormatCode.JRXML:
    		ext = ".jrxml";
    		break;
    	case FormatCode.SQL:
    		ext = ".sql";
    		break;
    	case FormatCode.ZIP_JRXML:
    		ext = ".zip";
    		break;
    	// Other and any unlisted code give ".jsp".
    	default:
    		ext = ".jsp";
    		break;
    	}

    	return ext;
    }

    public void setReportFormatByExt(String ext) {
    	short code;
    	// Matching ignores case and needs the leading dot, so ".ZIP" gives ZIP_JRXML while "zip"
    	// gives Other; a null ext throws NullPointerException.
    	if (ext.compareToIgnoreCase(".jrxml") == 0) {
    		code = FormatCode.JRXML;
    	} else if (ext.compareToIgnoreCase(".zip") == 0) {
    		code = FormatCode.ZIP_JRXML;
    	} else if (ext.compareToIgnoreCase(".sql") == 0) {
    		code = FormatCode.SQL;
    	} else {
    		code = FormatCode.Other;
    	}

    	// The code goes through setFormat, so _Modified is raised only when the code actually
    	// changes.
    	setFormat(code);
    }

    public String getCreatorID()
    {
        return _CreatorID;
    }

    public void setCreatorID(String creatorID)
    {
        // A null value is ignored and the current value is kept.
        if( null == creatorID )
            return;

        // The comparison ignores case, so changing only letter case, for example "abc" to "ABC",
        // leaves both the stored value and _Modified unchanged; the other string setters follow
        // the same rule.
        if( 0 != (creatorID.compareToIgnoreCase(_CreatorID)) )
        {
            _CreatorID = creatorID;

            _Modified = true;
        }
    }

    public String getJspPageName()
    {
        return _JspPageName;
    }

    public void setJspPageName(String jspPageName)
    {
        if( null == jspPageName )
            return;

        if( 0 != (jspPageName.compareToIgnoreCase(_JspPageName)) )
        {
            _JspPageName = jspPageName;

            _Modified = true;
        }
    }

    public String getName()
    {
        return _Name;
    }

    public void setName(String name)
    {
        if( null == name )
            return;

        if( 0 != (name.compareToIgnoreCase(_Name)) )
        {
            _Name = name;

            _Modified = true;
        }
    }

    public String getDescription()
    {
        return _Description;
    }

    public void setDescription(String description)
    {
        if( null == description )
            return;

        if( 0 != (description.compareToIgnoreCase(_Description)) )
        {
            _Description = description;

            _Modified = true;
        }
    }

    public short getFormat()
    {
        return _Format;
    }

    public void setFormat(short format)
    {
        if ( format != _Format ) {
        	_Format = format;

            _Modified = true;
        }
    }

    public short getType()
    {
        return _Type;
    }

    public void setType(short type)
    {
        if ( type != _Type ) {
        	_Type = type;

            _Modified = true;
        }
    }

    public byte[] getDefinition()
    {
        // Returns the stored array itself, so edits made to it are not tracked by
        // _ModifiedDefinition.
        return _Definition;
    }

    public void setDefinition(byte[] definition)
    {
        // Stores the given reference and always raises both flags, even when the same array or
        // null is passed.
        _Definition = definition;

        _Modified = true;
        _ModifiedDefinition = true;
    }

    public boolean isModifiedDefinition() {
    	return _ModifiedDefinition;
    }

    public void setModifiedDefinition(boolean modifiedDefinition) {
    	_ModifiedDefinition = modifiedDefinition;
    }

    @Override
    public void successfulUpdate()
    {
        // Called after a load or save so the object reads as loaded and unchanged, and setupData
        // and saveSubitems skip the definition until it is set again.
        _Loaded = true;
        _Modified = false;
        _ModifiedDefinition = false;
    }

    public boolean isProjectReport()
    {
        return _Type == ReportType.Project;
    }

    public static boolean isBuiltInReport(String id)
    {
        if( !IdGenerator.isIDFormat(id) )
            return false;

        // "00001_0000000001".substring(0, 5) is "00001", so a well-formed ID counts as built-in
        // when it starts with that prefix, which is the same prefix markAsDeleted refuses.
        return (id.substring(0, 5).equals("00001_0000000001".substring(0, 5)));
    }

    /*
     * (non-Javadoc)
     * @see com.dorviza.webcenter.audittrail.AuditableBaseObject#auditTrailEquals(com.dorviza.webcenter.audittrail.AuditableBaseObject)
     */
    @Override
    public boolean auditTrailEquals(WcReport other) {
    	// Only the definition bytes, name, description, format and type are compared.
    	// Arrays.equals compares the bytes by content and treats two null arrays as equal. The JSP
    	// page name, creator ID and state flags do not affect the result.
    	if (!Arrays.equals(_Definition, other._Definition)) {
    		return false;
    	}

    	if (!Objects.equals(_Name, other._Name)) {
    		return false;
    	}

    	if (!Objects.equals(_Description, other._Description)) {
    		return false;
    	}

    	if (_Format != other._Format) {
    		return false;
    	}

    	if (_Type != other._Type) {
    		return false;
    	}

    	return true;
    }
}
