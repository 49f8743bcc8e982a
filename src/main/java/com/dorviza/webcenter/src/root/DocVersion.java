/*
 * Holds the metadata of one document version as a mutable bean: identifiers, author and delegate,
 * comments, type and source ids, approval state, revision number and a list of attribute values.
 * Most setters ignore null and raise the inherited modified flag only when the value really
 * changes. isModified then reports whether anything needs saving, including changes inside the
 * attribute values. Classification helpers test the type, source and approval fields against fixed
 * ids. Two static helpers convert revision numbers to letter codes and back.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocVersion extends BaseObject implements Serializable, Cloneable
{
	public class PushThroughStatuses
	{
		public static final short NA = 0;
		public static final short SUCCESS = 1;
		public static final short FAILED = 2;
	}

    private static final long serialVersionUID = 3296984979564898531L;
    /**
     * Revision 0 means no revision: getRevisionLetter returns an empty string for it, and
     * setRevision will not store it.
     */
    public final static int NoRevision = 0;
    /**
     * Number of letters from A to Z; revisions above this are written with leading Z characters.
     */
    public final static int MaxRevision = 26;
    /**
     * Upper bound applied by setComments; longer text is cut to this many characters.
     */
    public static final int MAX_DESCRIPTION_LENGTH = 256;

    protected String _DocID = "";
    protected String _EncodedName = "";
    protected String _AuthorID = "";
    protected String _DelegateID = "";
    protected String _Comments = "";
    protected java.sql.Timestamp _CreatedDate = null;
    protected String _CategoryID = "";
    protected String _ROMD = "";
    protected short _VersionCounter = 0;
    protected String _DocTypeID = "";
    protected String _OrigFileName = "";
    protected String _SourceID = "";
    protected short _PDFforProofing = 0;
    protected double _FileSize = 0;
    protected String _ApprovalStatusId = "";
    /**
     * -1 makes isApprovalNeeded return false, while isApprovalFinalized and isApproved test for
     * the value 2.
     */
    protected short _ApprovalCycle = -1;
    protected int _Revision = NoRevision;
    protected boolean _Has3DView = false;
    
    /**
     * A Vector that starts with capacity 5 and grows by 5. getAttributeList hands out this same
     * instance, and clear() empties it in place.
     */
    @SuppressWarnings("javadoc")
    protected List<DocVerAttrValue> _AttributeValueList = new Vector<DocVerAttrValue>(5,5);

	private static final Logger _logger = LogMgr.getLogger(DocVersion.class);  
    
    @SuppressWarnings("javadoc")
    public class PDFForProofingOption
    {
        public static final short VIEWSONLY = 0x2;
        public static final short FORPROOFINGONLY = 0x1;
        public static final short PRODUCTIONPDF = 0x0;
        public static final short PRODUCTIONPDFWITHCOMMENTS = 0x3;
    }

    @Override
    public void clear()
    {
        super.clear();
        
        _DocID = "";
        _EncodedName = "";
        _AuthorID = "";
        _DelegateID = "";
        _Comments = "";
        _CategoryID = "";
        _CreatedDate = null;
        _ROMD = "";
        _VersionCounter = 0;
        _DocTypeID = "";
        _OrigFileName = "";
        _SourceID = "";
        _PDFforProofing = 0;
        _FileSize = 0;
        _ApprovalStatusId = null;
        _ApprovalCycle = -1;
        _Revision = NoRevision;
        _Has3DView = false;
        
        // Empties the list object itself, so a caller still holding it from getAttributeList or
        // setAttributeList sees it emptied too.
        _AttributeValueList.clear();
    }

    /**
     * Field-by-field equality test, not an ordering. It returns true only if the inherited
     * comparison passes and every listed field matches. File size, created date and the attribute
     * values take no part. Delegate and approval status use Objects.equals because they can hold
     * null; the other strings use String.compareTo.
     */
    public boolean compareTo(DocVersion docVer)
    {
        boolean retval = false;
        retval = super.compareTo(docVer);

        if (retval)
        {
            retval = 0 == _DocID.compareTo(docVer.getDocumentID());
            retval = retval && 0 == _EncodedName.compareTo(docVer.getEncodedName());
            retval = retval && 0 == _AuthorID.compareTo(docVer.getAuthorID());
            retval = retval && Objects.equals(_DelegateID, docVer.getDelegateID());
            retval = retval && 0 == _Comments.compareTo(docVer.getComments());
            retval = retval && 0 == _ROMD.compareTo(docVer.getROMD());
            retval = retval && 0 == _DocTypeID.compareTo(docVer.getDocTypeID());
            retval = retval && _VersionCounter == docVer.getVersionCounter();
            retval = retval && 0 == _OrigFileName.compareTo(docVer.getOrigFileName());
            retval = retval && 0 == _SourceID.compareTo(docVer.getSourceID());
            retval = retval && _PDFforProofing == docVer.getPDFForProofing();
            retval = retval && _ApprovalCycle == docVer.getApprovalCycle();
            // the approval status may be null after clear()
            retval = retval && Objects.equals(_ApprovalStatusId, docVer.getApprovalStatus());
            retval = retval && 0 == _CategoryID.compareTo(docVer.getAttributeCategoryID());
            retval = retval && _Revision == docVer.getRevision();
            retval = retval && _Has3DView == docVer.getHas3DView();
        }
        return retval;
    }
    
	public DocVersion clone()
	{
		return clone(this);
	}

    /**
     * Copies the inherited identity and state plus each scalar field into a fresh instance through
     * the setters. The attribute value list is not carried over, so the copy starts with its own
     * empty list. Because the setters compare against the new object's defaults, copying any
     * non-default field raises the copy's modified flag.
     */
    public DocVersion clone(DocVersion docVersion)
    {
        DocVersion clonedDocVersion = new DocVersion();

        clonedDocVersion.setObjectID(docVersion.getObjectID());
        clonedDocVersion.setLoaded(docVersion.isLoaded());
        clonedDocVersion.setDeleted(docVersion.isDeleted());
        clonedDocVersion.setModTimeStamp(docVersion.getModTimeStamp());

        clonedDocVersion.setAttributeCategoryID(docVersion.getAttributeCategoryID());
        clonedDocVersion.setAuthorID(docVersion.getAuthorID());
        clonedDocVersion.setDelegateId(docVersion.getDelegateID());
        clonedDocVersion.setComments(docVersion.getComments());
        clonedDocVersion.setVersionCounter(docVersion.getVersionCounter());
        clonedDocVersion.setCreatedDate(docVersion.getCreatedDate());
        clonedDocVersion.setDocumentID(docVersion.getDocumentID());
        clonedDocVersion.setEncodedName(docVersion.getEncodedName());
        clonedDocVersion.setROMD(docVersion.getROMD());
        clonedDocVersion.setDocTypeID(docVersion.getDocTypeID());
        clonedDocVersion.setOrigFileName(docVersion.getOrigFileName());
        clonedDocVersion.setSourceID(docVersion.getSourceID());
        clonedDocVersion.setPDFForProofing(docVersion.getPDFForProofing());
        clonedDocVersion.setFileSize(docVersion.getFileSize());
        clonedDocVersion.setApprovalStatus(docVersion.getApprovalStatus());
        clonedDocVersion.setApprovalCycle(docVersion.getApprovalCycle());
        clonedDocVersion.setRevision(docVersion.getRevision());
        clonedDocVersion.setHas3DView(docVersion.getHas3DView());

        return clonedDocVersion;
    }

    /**
     * True if the object's own flag is set or any non-null attribute value reports a change. Null
     * slots are skipped, and the loop stops at the first modified entry.
     */
    public boolean isModified()
    {
        boolean retval = _Modified;

        if (!retval)
        {
            for (int i = 0; (i < _AttributeValueList.size()) && (!retval); i++)
            {
            	if(null != (_AttributeValueList.get(i)) && (_AttributeValueList.get(i)).isModified())
            	{
                    retval = true;
            	} 
            }
        }
        return retval;
    }

    public String getComments()
    {
        return _Comments;
    }

    public String getDocumentID()
    {
        return _DocID;
    }

    public String getEncodedName()
    {
        return _EncodedName;
    }

    public void setComments(String comments)
    {
        // Null and unchanged text are ignored. Text longer than 256 characters is cut to its first
        // 256, and the full original is logged as a warning. For example, a 300-character string
        // stores only characters 0 to 255.
        if ((comments != null) && (0 != comments.compareTo(_Comments)))
        {
        	if (comments.length() > MAX_DESCRIPTION_LENGTH) {
        		_logger.log(Level.WARNING, "Document version description truncated: " + comments);
        		_Comments = comments.substring(0, MAX_DESCRIPTION_LENGTH);
        	} else {
                _Comments = comments;
        	}
            _Modified = true;
        }
    }

    public void setDocumentID(String docID)
    {
        // Null leaves the current id in place, and an equal value does not raise the modified
        // flag; the other string setters follow the same rule.
        if (docID == null)
        {
            return;
        }

        if (0 != docID.compareTo(_DocID))
        {
            _DocID = docID;
            _Modified = true;
        }
    }

    public void setEncodedName(String encodedName)
    {
        if (null == encodedName) {
            return;
        }

        if (0 != encodedName.compareTo(_EncodedName)) {
            _EncodedName = encodedName;
            _Modified = true;
        }
    }

    /**
     * Returns the same field as getCreatedDate.
     */
    public Timestamp getCreatedTimestamp()
    {
        return _CreatedDate;
    }

    public String getAttributeCategoryID()
    {
        return _CategoryID;
    }

    public void setAttributeCategoryID(String groupID)
    {
        if (null == groupID) {
            return;
        }

        if (0 != groupID.compareTo(_CategoryID)) {
            _CategoryID = groupID;
            _Modified = true;
        }
    }

    public String getROMD()
    {
        return _ROMD;
    }

    public void setROMD(String ROMD)
    {
        if ((null != ROMD) && (0 != ROMD.compareTo(_ROMD)))
        {
            _ROMD = ROMD;
            _Modified = true;
        }       
    }

    public Timestamp getCreatedDate()
    {
        return _CreatedDate;
    }

    /**
     * Unlike the other setters, this one accepts null and never touches the modified flag.
     */
    public void setCreatedDate(Timestamp createdDate)
    {
        _CreatedDate = createdDate;
    }

    public String getAuthorID()
    {
        return _AuthorID;
    }

    public void setAuthorID(String authorID)
    {
        if( (null != authorID) && (0 != authorID.compareTo(_AuthorID)) )
        {
            _AuthorID = authorID;
            _Modified = true;
        }
    }

    public short getVersionCounter()
    {
        return _VersionCounter;
    }

    public double getFileSize()
    {
        return _FileSize;
    }

    public void setVersionCounter(short versionCounter)
    {
        // Primitive setters compare by value, so storing the current number again leaves the flag
        // alone.
        if (versionCounter != _VersionCounter)
        {
            _VersionCounter = versionCounter;
            _Modified = true;
        }
    }

    public void setFileSize(double filesize)
    {
        // The comparison is exact double inequality, so any difference at all counts as a change.
        if (filesize != _FileSize)
        {
            _FileSize = filesize;
            _Modified = true;
        }        
    }

    /**
     * Returns the live list, not a copy, so additions made by a caller are seen by isModified.
     */
    public List<DocVerAttrValue> getAttributeList()
    {
        return _AttributeValueList;
    }

    /**
     * Stores the caller's list itself rather than a copy. It flags the object as modified even
     * when the same list is passed again; null is ignored.
     */
    public void setAttributeList(List<DocVerAttrValue> attributeValueList)
    {
        if (attributeValueList != null)
        {
            _AttributeValueList = attributeValueList;
            _Modified = true;
        }
    }

    public String getDocTypeID()
    {
        return _DocTypeID;
    }

    public void setDocTypeID(String docTypeID)
    {
        if ((null != docTypeID) && (0 != docTypeID.compareTo(_DocTypeID)))
        {
            _DocTypeID = docTypeID;
            _Modified = true;
        }
    }

    public void setOrigFileName(String origFileName)
    {
        if ((null != origFileName) && (0 != origFileName.compareTo(_OrigFileName)))
        {
            _OrigFileName = origFileName;
            _Modified = true;
        }
    }

    public String getOrigFileName()
    {
        return _OrigFileName;
    }

    public String getSourceID()
    {
        return _SourceID;
    }

    public short getPDFForProofing()
    {
        return _PDFforProofing;
    }

    public void setSourceID(String newSourceID)
    {
        if ((null != newSourceID) && (0 != newSourceID.compareTo(_SourceID)))
        {
            _SourceID = newSourceID;
            _Modified = true;
        }
    }

    public void setPDFForProofing(short newPDFProofing)
    {
        if (newPDFProofing != _PDFforProofing)
        {
            _PDFforProofing = newPDFProofing;
            _Modified = true;
        }
    }

    public boolean getHas3DView()
    {
    	return _Has3DView;
    }

    public void setHas3DView(boolean Has3DView)
    {
        if (Has3DView != _Has3DView)
        {
        	_Has3DView = Has3DView;
        	_Modified = true;
        }
    }

    /**
     * The new cycle is stored unconditionally; only a different value sets the modified flag.
     */
    public void setApprovalCycle(short appCycle)
    {
        if(appCycle != _ApprovalCycle)
        {
            _Modified = true;
        }

        _ApprovalCycle = appCycle;
    }

    public short getApprovalCycle()
    {
        return _ApprovalCycle;
    }

    /**
     * Null-aware comparison. When both values are null, nothing happens. Replacing a stored null
     * with anything, or replacing a non-null status with a different value or with null, sets the
     * flag. Null is stored like any other value.
     */
    public void setApprovalStatus(String appStatus)
    {
        if(appStatus == null && _ApprovalStatusId == null)
        {
            return;
        }

        if(_ApprovalStatusId != null)
        {
            if(!_ApprovalStatusId.equals(appStatus))
                _Modified = true;
        }
        else
            _Modified = true;

        _ApprovalStatusId = appStatus;
    }

    public String getApprovalStatus()
    {
        return _ApprovalStatusId;
    }

    public boolean isApproved()
    {
        // Requires cycle 2 together with one of four fixed status ids, matched ignoring case; a
        // null status gives false.
        if (_ApprovalCycle == 2 && _ApprovalStatusId != null && (_ApprovalStatusId.equalsIgnoreCase("00001_0000000003") || _ApprovalStatusId.equalsIgnoreCase("00001_0000000006") || _ApprovalStatusId.equalsIgnoreCase("00001_0000000005") || _ApprovalStatusId.equalsIgnoreCase("00001_0000000007"))) {
        	return true;
        }
        return false;
    }
    
    public boolean isApprovalFinalized()
    {
        return _ApprovalCycle == 2;
    }

    public boolean isApprovalNeeded()
    {
        // Any cycle other than the default -1 counts as needing approval, including 2.
        return !(_ApprovalCycle == -1);
    }

    public boolean isPageListDocument()
    {
    	// Matches one fixed type id ignoring case; a null type id gives false. The next three
    	// checks work the same way with their own id.
    	if (_DocTypeID != null && _DocTypeID.equalsIgnoreCase("00001_0000000014")) {
    		return true;
    	}
    	return false;
    }

    public boolean isChiliDocument()
    {
    	if (_DocTypeID != null && _DocTypeID.equalsIgnoreCase("00001_0000000018")) {
    		return true;
    	}
    	return false;
    }

    public boolean isTextContentDocument()
    {
    	if (_DocTypeID != null && _DocTypeID.equalsIgnoreCase("00001_0000000019")) {
    		return true;
    	}
    	return false;
    }

    public boolean isComponentDocument()
    {
    	if (_DocTypeID != null && _DocTypeID.equalsIgnoreCase("00001_0000000021")) {
    		return true;
    	}
    	return false;
    }

    public boolean isGraphicDocument()
    {
    	// True if the type id equals one of seven fixed ids. equals is called on the constants, so
    	// a null type id gives false. Unlike the single-id checks above, the match is
    	// case-sensitive.
    	if ("00001_0000000004".equals(_DocTypeID) || "00001_0000000009".equals(_DocTypeID) || "00001_0000000007".equals(_DocTypeID) || "00001_0000000006".equals(_DocTypeID) || "00001_0000000012".equals(_DocTypeID) || "00001_0000000011".equals(_DocTypeID) || "00001_0000000013".equals(_DocTypeID)) {
    		return true;
    	}
    	return false;
    }

    public boolean isArtiosCADDocument()
    {
    	// Same case-sensitive pattern as isGraphicDocument, with four fixed ids.
    	if ("00001_0000000001".equals(_DocTypeID) || "00001_0000000002".equals(_DocTypeID) || "00001_0000000020".equals(_DocTypeID) || "00001_0000000003".equals(_DocTypeID)) {
    		return true;
    	}
    	return false;
    }

    public boolean isSystemSource()
    {
    	// Any non-empty source id counts; null and empty both give false.
    	if (_SourceID != null && _SourceID.length() > 0) {
    		return true;
    	}
    	return false;
    }

    public boolean hasOnly3DPerspective()
	{
		// True for any of three fixed type ids, compared case-sensitively.
		return _DocTypeID.equals("00001_0000000016") || _DocTypeID.equals("00001_0000000017") || _DocTypeID.equals("00001_0000000003");
	}
    
    /**
	 * @return the revision as number.
	 */
	public int getRevision()
	{
		return _Revision;
	}
	
    /**
     * Sets the revision for this version.
     * 
     * @param revision the new revision
     */
    public void setRevision(int revision)
	{
		// Zero and negative values are ignored, so this setter cannot bring a revision back to
		// NoRevision; clear() resets it instead.
		if (revision > 0 && _Revision != revision)
		{
			_Revision = revision;
			_Modified = true;
		}
	}

    /**
     * Increments the revision number of this version by 1.
     */
    public void incrementRevision()
	{
		// Has no upper limit. Starting from NoRevision, the first call gives 1, shown as A, and
		// numbers past 26 are still shown with leading Z characters.
		_Revision++;
		_Modified = true;
	}

    /**
     * Returns the passed revision number as a revision letter (capital). A revision number of 0
     * or less returns empty String (which means that no revision is set).<br>
     * Number 1 to 26 will be converted into A to Z respectively. Number 27 will make ZA and so on.
     * 
     * @param revision the revision to convert
     * @return the revision
     */
    public static String getRevisionLetter(int revision)
	{
    	StringBuilder revLetter = new StringBuilder();
    	if(revision <= 0)
    	{
    		// NoRevision
    		return revLetter.toString();
    	}
		
		// Each full block of 26 becomes one Z. For 27, the loop appends Z and leaves 1, and
		// 'A'+1-1 then gives A, so the result is ZA. 26 is not greater than 26, so it gives just
		// Z, and 52 gives ZZ.
		while(revision > MaxRevision)
		{
			revLetter.append('Z');
			revision -= MaxRevision;
		}
		revLetter.append((char)('A'+revision-1));
		
		return revLetter.toString();
	}
    
    /**
	 * Returns the revision number as integer.<br>
	 * Following rules apply:<br>
	 * <blockquote>
	 * <ul>
	 * <li>A to Z return 1 to 26</li>
	 * <li>Each leading Z adds 26, only the last character may differ from Z</li>
	 * <li>An empty string returns 0</li>
	 * <li>Null or anything else passed throws an exception</li>
	 * </ul>
	 * </blockquote>
	 * 
	 * @param revisionString
	 *            the revision string (from A to Z)
	 * @return the revision number
	 * @throws IllegalArgumentException
	 *             if the passed string is null or not correctly formatted
	 */
    public static int getRevisionNumber(String revisionString)
	{
    	if(revisionString == null)
    	{
    		throw new IllegalArgumentException("The revisionString can not be null.");
    	}
    	
    	// Surrounding blanks are dropped before validation, so " b " becomes B and yields 2.
    	revisionString = revisionString.trim();
    	
    	// Only letters are allowed. The empty string also passes the pattern and falls through the
    	// loop to return 0.
    	if(!revisionString.matches("^[a-zA-Z]*$"))
    	{
    		throw new IllegalArgumentException("The passed revision string \""+revisionString+"\" is not correctly formatted.");
    	}
    	
    	// Make it to upper case
    	revisionString = revisionString.toUpperCase();
    	
    	char[] revisionChars = revisionString.toCharArray();
    	
    	int revision = 0;
    	for(int i=0;i<revisionChars.length;i++)
    	{
    		char character = revisionChars[i];
    		
    		// A non-Z character before the last position is rejected, so AZ throws while ZA is
    		// accepted.
    		if(character!='Z' && i+1!=revisionChars.length)
    		{
    			throw new IllegalArgumentException("Only the last character of the revision string may be different from 'Z'.");
    		}
    		
    		// Adds each letter's position in the alphabet: ZA gives 26 + 1 = 27, the inverse of
    		// getRevisionLetter.
    		revision += character - 'A' + 1;
    	}
    	
    	return revision;
	}


	/**
	 * Returns the delegate ID.
	 *
	 * @return the delegate ID
	 */
	public String getDelegateID() { return _DelegateID;	}

	/**
	 * Sets the delegate.
	 *
	 * @param delegateId the delegate ID
	 */
	public void setDelegateId(final String delegateId) {
		// Uses Objects.equals so that null is a legal value. A change is recorded through
		// setModified rather than by writing the field directly.
		if (!Objects.equals(_DelegateID, delegateId)) {
			this._DelegateID = delegateId;
			this.setModified(true);
		}
	}

}
