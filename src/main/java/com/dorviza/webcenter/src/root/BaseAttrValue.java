/*
 * Holds one attribute's value for an owner. _DataObject stores it either as a String (a plain
 * value, or several entries joined by " | ") or as a Vector of document-reference views, and most
 * methods branch on which of the two it holds. Setters compare with the current value and raise
 * _Modified only on a real change, and isModified also reports true when any contained reference
 * is modified. The definition in _Attribute is kept alongside _AttributeID and resolved through
 * AttributeDB unless the caller supplies it. The update methods merge an incoming reference list
 * into the stored one, matching by object ID, by sort order or by document version.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.util.VectorUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.documentreference.DocumentReferenceAttributeUtil;
import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.TimestampUtility;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BaseAttrValue extends BaseObject 
{
	private static final long serialVersionUID = 1L;

	private static final Logger _logger = LogMgr.getLogger(BaseAttrValue.class);
    protected String _OwnerID = "";
    protected String _AttributeID = "";
    /**
     * Holds null, a String or a Vector<DocumentReferenceAttributeView>; isEmptyValue treats any
     * other type as empty.
     */
    protected Object _DataObject = null;
    protected boolean _UsesXmlValue = false;
    
    /**
     * Text that getChangedValue reports when a previously filled value has become empty.
     */
    public static final String EMPTY_STR = "<blank>";
    public static final String MULTI_VALUE_SEPARTOR	= " | ";
    /**
     * Must stay in step with MULTI_VALUE_SEPARTOR: it matches one whitespace, a pipe and one
     * whitespace, so "a | b" splits into "a" and "b" while "a|b" stays one entry.
     */
    public static final String MULTI_VALUE_SPLITREGEX = "\\s\\|\\s";
    public static final Timestamp zeroTime = new Timestamp(0);
    /**
     * Epoch-zero timestamp in milliseconds as text, i.e. "0".
     */
    public static final String defaultDate = new Long(zeroTime.getTime()).toString();
    /**
     * Integer codes for the kind of owner; getAttrValueType in this class returns -1, which is
     * none of them.
     */
    public static class AttrValueType  
    {  
    	public static final int Project	= 0; 
    	public static final int Document	= 1; 
    	public static final int Task		= 2; 
    	public static final int SubVersion	= 3; 
    	public static final int AttributeProperty	= 4;
    }
    
    // Attribute definition belonging to _AttributeID
    private Attribute _Attribute = null;
    
    public void copy(BaseAttrValue src)
    {
        // Copies the base fields first, then the ownership and attribute binding. The definition
        // object is shared with the source, while reference lists are deep-copied by cloneValue.
        // The source's modified state, including modified references, is restored last, so the
        // copy reports the same state as the source.
        super.copy(src);
        _OwnerID = src.getOwnerID();
        _AttributeID = src.getAttributeID();
        _Attribute = src.getAttribute();
        _UsesXmlValue = src.getUsesXmlValue();
        cloneValue(src.getDataObject());
        setModified(src.isModified());
    }
    
    /*Possibility to update the value, eg. Attribute Memory object without invalidating its Attribute definition*/
    public void updateValue(BaseAttrValue src) {
    	
    	// A source without a cached definition is resolved by its attribute ID; if none exists,
    	// nothing is written.
    	Attribute srcAtt = src.getAttribute();
    	if( srcAtt == null ) {
    		srcAtt = AttributeDB.getAttribute(src.getAttributeID());
    	}
    
    	if( srcAtt == null) {
    		_logger.log(Level.SEVERE, "Attribute value mismatch. Cannot save non-existing/non-initialized value.");
    		return;
    	}
    	// The kind check needs both definitions, so it is skipped when this value has none of its
    	// own.
    	if (srcAtt != null && _Attribute != null && srcAtt.isDocReferenceType() != _Attribute.isDocReferenceType()){
    		_logger.log(Level.SEVERE, "Attribute value mismatch. Cannot save basic attribute value to a document reference attribute or vice versa.");
    		return;
    	}
    	
        // References go through the ID-based merge, and plain values go through setStringValue, so
        // either path raises the modified flag only on a real change.
        if(srcAtt.isDocReferenceType()) {
			updateDocReferences(src.getDocReferences());
		}
		else {
			setStringValue(src.getValueAsString());
		}
	}

    private void cloneValue(Object srcDataObj)
    {
        // A reference list is rebuilt element by element with clone(), so the two values never
        // share views; an existing list here is emptied and reused. Any other value is assigned
        // directly.
        if(srcDataObj != null && srcDataObj instanceof Vector) {
            if(_DataObject == null)
                _DataObject = new Vector<DocumentReferenceAttributeView>();
            else
                ((Vector<DocumentReferenceAttributeView>)_DataObject).clear();
            
            Vector<DocumentReferenceAttributeView> srcValues = (Vector<DocumentReferenceAttributeView>)srcDataObj;
            for(DocumentReferenceAttributeView docRefAtt : srcValues) {
                ((Vector<DocumentReferenceAttributeView>)_DataObject).add((DocumentReferenceAttributeView)docRefAtt.clone());
            }
        }
        else {
            _DataObject = srcDataObj;
        }
    }

    public void clear()
    {
        super.clear();
        _OwnerID = "";
        _AttributeID = "";
        _Attribute = null;
        _DataObject = null;
        _UsesXmlValue = false;
    }

    public boolean isModified()
    {
        // The own flag decides first; otherwise the references are scanned and the scan stops at
        // the first modified one.
        boolean modified = _Modified;
        if(!modified && hasDocReferences()) {
            Vector<DocumentReferenceAttributeView> docRefList = getDocReferences();
            for(DocumentReferenceAttributeView docRef : docRefList) {
                if(docRef.isModified()){
                	modified = true;
                	break;
                }
            }
        }
        return modified;
    }
    
    private String getOwnerID(){return _OwnerID;}
    private Object getDataObject(){return _DataObject;}
    public String getAttributeID() { return _AttributeID; }
    public Attribute getAttribute() { return _Attribute; }

    public void setAttributeID(String attributeID)
    {
        setAttributeID(attributeID, true);
    }
    
    private void setAttributeID(String attributeID, boolean resetAttributeObj)
    {
        // An ID in the wrong format is normalised to null, which clears the binding below.
        attributeID  = ( true == IdGenerator.isIDFormat(attributeID) ) ? attributeID : null;

        if (null != attributeID)
        {
            // An unchanged ID does nothing: it does not mark the value modified and does not
            // reload the definition. _AttributeID is null only after an invalid ID was set.
            if ((_AttributeID == null) || (0 != attributeID.compareTo(_AttributeID)))
            {
                _AttributeID = attributeID;
                _Modified = true;
                // Callers that pass false assign _Attribute themselves right after this call.
                if(resetAttributeObj) _Attribute = AttributeDB.getAttribute(_AttributeID);
            }
        }
        else if ((null == attributeID) && (_AttributeID != null))
        {
            // identifier without a valid format resets the attribute
            _AttributeID = null;
            _Modified = true;
            if(resetAttributeObj) _Attribute = null;
        }
    }
    
    public void setAttributeID(String attributeID, Hashtable<String, Attribute> attList)
    {
    	Attribute att = null;
    	// Uses the definition from the caller's table to avoid a database lookup, but only when
    	// that entry carries a valid object ID; otherwise the ID setter resolves it through
    	// AttributeDB.
    	if(attList != null && attList.containsKey(attributeID)) {
    		att = attList.get(attributeID);
    	}
    	
    	if(att != null && IdGenerator.isIDFormat(att.getObjectID())) {
    		setAttributeID(attributeID, false);
        	_Attribute = att;
    	}
    	else {
    		setAttributeID(attributeID, true);
    	}
    }
    
    public void setAttribute(Attribute newAttribute) {
    	// The ID is taken from the definition itself. A null definition, or one with an invalid
    	// ID, clears both the ID and the definition.
    	if(newAttribute != null && IdGenerator.isIDFormat(newAttribute.getObjectID())) {
    		setAttributeID(newAttribute.getObjectID(), false);
        	_Attribute = newAttribute;
    	}
    	else {
    		setAttributeID(null, false);
        	_Attribute = null;
    	}
    }

    public void setStringValue(String value)
    {
        // An existing value is replaced only if it is a String and differs; a reference list is
        // never overwritten by text.
        if (_DataObject != null)
        {
            if ((_DataObject instanceof String) && (0 != ((String) _DataObject).compareTo(value)))
            {
                _DataObject = value;
                _Modified = true;
            }
        }
        else
        {
            // On an empty value only text accepted by StringUtils.checkForValue is stored, so
            // setting a blank string leaves the value null and unmodified.
            if (true == StringUtils.checkForValue(value))
            {
                _DataObject = value;
                _Modified = true;
            }
        }
    }
    
    /**
     * Check, ignoring case, whether the value is one of the entries of the multi-value string.
     * @param value
     * @return true if the value is contained
     */
    public boolean containsStringAsValue(String value) {
    	// Matching ignores case: with "Red | Green" stored, "green" becomes "GREEN" and is found
    	// among ["RED", "GREEN"].
    	if(!StringUtils.checkForValue(value)) {
    		return false;
    	}
    	
    	// Blank values and reference lists never contain a string.
    	if (isEmptyValue(true) || !(_DataObject instanceof String)){
    		return false;
    	}
    	
    	List<String> oldValues = Stream.of(((String) _DataObject)
						    		   .split(MULTI_VALUE_SPLITREGEX))
						    		   .map(e -> e.toUpperCase())
						    		   .collect(Collectors.toList());
    	return oldValues.contains(value.toUpperCase());
	}

    /**
     * Add value to existing multi-value string or update the original attr value
     * @param value
     * @return modified
     */
    public boolean addStringAsMultiValue(String value) {
    	// if original is empty then set the multi-value as its first value
    	if (!isEmptyValue(true)) {
			if (_DataObject instanceof String) {
				List<String> oldValues = Stream.of(((String) _DataObject).split(MULTI_VALUE_SPLITREGEX))
						.collect(Collectors.toList());
				// Unlike containsStringAsValue, this test is case-sensitive. Example: "Red" plus
				// "Blue" gives "Red | Blue", while adding "Red" again leaves it unchanged.
				if(!oldValues.contains(value)) {
					_DataObject = (String) _DataObject + MULTI_VALUE_SEPARTOR + value;
					_Modified = true;
				}
			}
		}else {
		if (true == StringUtils.checkForValue(value)) {
				_DataObject = value;
				_Modified = true;
			}
		}
    	// Returns the object's modified flag, which may already be true from earlier changes, not
    	// only from this call.
    	return _Modified;
	}
    
    /** 
     * Return first value of multi-value or itself if not multi-value
     * @param value
     * @return value
     */
    public static String returnSingleValue(String value) {
    	// The test uses the literal separator, so "A | B" returns "A", while null, blank or single
    	// values come back unchanged.
    	if (StringUtils.checkForValue(value) && value.contains(MULTI_VALUE_SEPARTOR)) {
    		String [] multiValue = value.split(MULTI_VALUE_SPLITREGEX);
			return multiValue[0];
		}
    	return value;
	}
    
    /**
     * remove value from split string multi value
     * @param value
     * @return modified
     */
    public boolean removeStringAsMultiValue(String value) {
    	// Only a filled String value with a non-blank argument is changed; reference lists are
    	// left alone.
    	if (!isEmptyValue(true) && StringUtils.checkForValue(value) && _DataObject instanceof String) {
    		List<String> attrValues = Stream.of(((String) _DataObject).split(MULTI_VALUE_SPLITREGEX))
    									.collect(Collectors.toList());
    		// List.remove drops the first entry that matches exactly, case-sensitive. Example:
    		// removing "B" from "A | B | C" rejoins the rest as "A | C".
    		if (attrValues.remove(value)) {
    			_DataObject = String.join(MULTI_VALUE_SEPARTOR, attrValues);
    			_Modified = true;
			}
    		
		}
    	return _Modified;
	}
    
    
    
    public boolean equalsAttID(String attID) {
    	return StringUtils.compare(attID, _AttributeID);
    }
    /**
     * Returns the raw change text and its display form; empty raw text means no change was
     * detected. The display form falls back to the raw text when no formatting applies.
     */
    public Pair<String, String> getChangedValue(BaseAttrValue oldValue, String unitType)
    {
        String msg = "";
        String formattedValue = null;
        if (isEmptyValue(true))
        {
            // A value that became empty reports EMPTY_STR only if the old value was filled; two
            // empty values report nothing.
            if ((oldValue != null) && !oldValue.isEmptyValue(true))
            {
                msg = EMPTY_STR;
            }
        }
        else
        if (_DataObject instanceof String)
        {
            // compareTo also checks base fields and the attribute ID, so a null old value or a
            // different ID counts as a change too.
            if (!compareTo(oldValue))
            {
                msg = getValueAsString();
                //the given unitType is Date
                if ("00001_0000000020".equalsIgnoreCase(unitType) ) {
                	//convert value to a best readable date format
                	formattedValue = TimestampUtility.getFormattedDateTimeWithTimeZone(new Timestamp(Long.parseLong(msg)), "MMM dd, yyyy 'at' K:mm a");
                }
            }
        }
        else
        if (_DataObject instanceof Vector)
        {
            // A null old value is passed on as a null old list.
            msg = DocumentReferenceAttributeUtil.getChangedValueString(getDocReferences(), (oldValue == null ? null : oldValue.getDocReferences()));
        }
        if(formattedValue == null ) formattedValue = msg;
        return new Pair<>(msg, formattedValue);
    }

    public String getValueAsString()
    {
        return getValueAsString(false, null);
    }
    
    public String getValueAsString(boolean includeDocRef)
    {
        return getValueAsString(includeDocRef, null);
    }
    
    public String getValueAsString(boolean includeDocRef, String separator)
    {
        if (_DataObject != null)
        {
            // An empty reference list counts as no references and falls through to "".
            if (!hasDocReferences())
            {
                if (_DataObject instanceof String)
                {
                    return (String)_DataObject;
                }
            }
            else if(includeDocRef)
            {
                // References are rendered only on request; otherwise a reference-holding value
                // reads as "".
                return DocumentReferenceAttributeUtil.getDocRefValueAsString(getDocReferences(), separator);
            }
        }
        return "";
    }
    
    public String getDocVersionIDs()
    {
        return getDocVersionIDs(null);
    }

    public String getDocVersionIDs(String separator)
    {
        // Empty lists and plain values give "".
        if (_DataObject != null && hasDocReferences())
        {
            return DocumentReferenceAttributeUtil.getDocRefVersionIDsAsString(getDocReferences(), separator);
        }
        return "";
    }

    public boolean compareTo(BaseAttrValue src)
    {
        // A null argument never matches; after that the base fields, the attribute ID and the
        // value must all match.
        if (src == null) return false;
        if (false == super.compareTo(src)) return false;
        if (StringUtils.compare(_AttributeID, src.getAttributeID()) == false) return false;
        if(!compareOnlyValue(src)) return false;
        return true;
    }
    
    public boolean compareOnlyValue(BaseAttrValue src) {
    	// The XML flag is part of equality. A stored string is compared with the other side's
    	// plain text, which is "" when that side holds references.
    	if(src.getUsesXmlValue() != _UsesXmlValue) return false;
        if (_DataObject != null && _DataObject instanceof String) {
            if (StringUtils.compare((String) _DataObject, src.getValueAsString()) == false) {
                return false;
            }
        }
        else if(_DataObject != null && _DataObject instanceof Vector<?>) {
			if(!DocumentReferenceAttributeUtil.equals(getDocReferences(), src.getDocReferences(), true)) {
				return false;									
			}
        }
        // no data
        else if (_DataObject == null) {
            // No data here equals only an empty value on the other side.
            return src.isEmptyValue(true);
        }
    	return true;
    }

    public static <T extends BaseAttrValue> boolean areAttrValueSetsDifferent(List<T> sourceAttrs, List<T> targetAttrs) {

		// if only one of the lists is empty they are different
		if (VectorUtils.isEmptyOrNull(targetAttrs) && !VectorUtils.isEmptyOrNull(sourceAttrs)) {
			return true;
		} else if (!VectorUtils.isEmptyOrNull(targetAttrs) && VectorUtils.isEmptyOrNull(sourceAttrs)) {
			return true;
		} else if (!VectorUtils.isEmptyOrNull(targetAttrs) && !VectorUtils.isEmptyOrNull(sourceAttrs)) {
			// The check runs from the target side: each target value must find a source value with
			// the same attribute ID that is equal by compareTo. Source entries without a target
			// counterpart are not looked for.
			for (T curTargetAttributeValue : targetAttrs) {
				BaseAttrValue origMatchingAttrValue = BaseAttrValue.lookUpAttribute(curTargetAttributeValue.getAttributeID(), sourceAttrs);
				if (origMatchingAttrValue == null) {
					return true;
				} else {
					if (!curTargetAttributeValue.compareTo(origMatchingAttrValue)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// checks if the attId is present and returns the first associated value from the list
	public static <T extends BaseAttrValue> T lookUpAttribute(String attID, List<T> atts) {

		// Returns the first match, so later values with the same attribute ID are never returned;
		// null entries are skipped.
		if (VectorUtils.isEmptyOrNull(atts)) {
			return null;
		}
		for (T curAttrValue : atts) {
			if (curAttrValue != null && curAttrValue.getAttributeID().equals(attID)){
				return curAttrValue;
			}
		}
		return null;
	}

    public boolean getUsesXmlValue()
    {
        return _UsesXmlValue;
    }

    public void setUsesXmlValue(boolean flag)
    {
        _UsesXmlValue = flag;
    }

    public boolean isEmptyValue(boolean checkDocReferencesDeletedFlag)
    {
        // A value of any type other than String or Vector also counts as empty.
        if(_DataObject == null) return true;
        if (_DataObject instanceof String) {
            return !StringUtils.checkForValue(getValueAsString());
        }
        if (_DataObject instanceof Vector<?>) {
        	// The flag is passed through unchanged to the utility, which decides how references
        	// are judged.
        	return DocumentReferenceAttributeUtil.isEmptyOrDeleted(getDocReferences(), checkDocReferencesDeletedFlag);
        }
        return true;
    }
    
    public int nrReferences()
    {
        // Counts every entry in the list, including those that updateDocReferences has marked
        // deleted.
        if(_DataObject != null && _DataObject instanceof Vector<?>){
            return ((Vector<?>)_DataObject).size();
        }
        return 0;
    }
    
    public void addDocReference(DocumentReferenceAttributeView docRefAttributeView)
    {
        // A null view is ignored. A stored String is discarded and replaced by a new list, and the
        // view is appended without any duplicate check.
        if (docRefAttributeView != null) {           
            if (_DataObject == null || !(_DataObject instanceof Vector<?>))
                _DataObject = new Vector<DocumentReferenceAttributeView>();
            
            ((Vector) _DataObject).add(docRefAttributeView);
            _Modified = true;
        }
    }
    
    @SuppressWarnings("unchecked")
    public Vector<DocumentReferenceAttributeView> getDocReferences()
    {
        // Returns the stored Vector itself, so changes made through it alter this value without
        // raising the modified flag.
        if (_DataObject != null && _DataObject instanceof Vector)
        {
            return (Vector<DocumentReferenceAttributeView>) _DataObject;
        }
        return null;
    }
    
    /**
     * Get DocRef Attribute by object id
     * @param objectID
     * @return DocumentReferenceAttributeView object
     */
    public DocumentReferenceAttributeView getDocReference(String objectID){
    	// Linear search by object ID; returns null for plain values or when nothing matches.
    	if (_DataObject != null) {            
    		if (_DataObject instanceof Vector<?>) {  
        		Vector<DocumentReferenceAttributeView> documentReferenceAttributeForCurrentDocument = (Vector<DocumentReferenceAttributeView>) _DataObject;
				for (DocumentReferenceAttributeView documentReferenceAttributeView : documentReferenceAttributeForCurrentDocument) {
					if(documentReferenceAttributeView.getObjectID().equals(objectID))
						return documentReferenceAttributeView;
				}
        	}	
    	}
		return null;
    }
    
	public boolean hasDocReferences()
    {
        // Unlike isDocRefValueType, an empty list counts as having no references.
        return (_DataObject != null && _DataObject instanceof Vector<?> && ((Vector<?>)_DataObject).size() > 0);
    }
    
    public boolean hasDocVersionIDInDocReferences(String docVersionID)
    {
        if (_DataObject != null && _DataObject instanceof Vector) {            
        		@SuppressWarnings("unchecked")
				Vector<DocumentReferenceAttributeView> documentReferenceAttributeForCurrentDocument = (Vector<DocumentReferenceAttributeView>) _DataObject;
				for (DocumentReferenceAttributeView documentReferenceAttributeView : documentReferenceAttributeForCurrentDocument) {
					if (documentReferenceAttributeView.getDocVersionID().equals(docVersionID)) {
						return true;
					}
				}
        	}	
		return false;
    }
    
    public void setDocReferences(Vector<DocumentReferenceAttributeView> docRefValues) {    	
        // A stored String is dropped first, so the text value is lost even if the new list is
        // null.
        if (_DataObject != null && _DataObject instanceof Vector == false) {
        	// discard a value that is not a document reference list
            _DataObject = null;
        }
        if (_DataObject == null) {
            // With no stored list and a null argument, nothing changes and the value stays
            // unmodified.
            if(docRefValues != null) {
                 _DataObject = new Vector<DocumentReferenceAttributeView>();
                ((Vector) _DataObject).addAll(docRefValues);
                setModified(true);
            }
        } else {
            // A null argument empties the existing list rather than removing it, and marks the
            // value modified.
            if(docRefValues == null) {
                ((Vector<DocumentReferenceAttributeView>)_DataObject).clear();
                setModified(true);
                return;
            }
            // Equal lists leave both the contents and the modified flag untouched. Otherwise the
            // same Vector is refilled, so callers holding it see the new entries, which are shared
            // with the argument rather than copied.
            if (DocumentReferenceAttributeUtil.equals(docRefValues, (Vector<DocumentReferenceAttributeView>) _DataObject, true)) {
            	return;
            }
            // replace the whole list
            ((Vector<DocumentReferenceAttributeView>)_DataObject).clear();
            ((Vector<DocumentReferenceAttributeView>)_DataObject).addAll(docRefValues);
            setModified(true);
        }
    }
    
    public void setObjectID(String Id)
    {
        super.setObjectID(Id);
        // An ID in an invalid format, such as null, also clears the object IDs of every contained
        // reference.
        if(false == IdGenerator.isIDFormat(Id)) {
            clearDocRefObjectID();
        }
    }
    
    private void clearDocRefObjectID() {
        Vector<DocumentReferenceAttributeView> docRefValues = getDocReferences();
        if (docRefValues != null) {
        	for (DocumentReferenceAttributeView docRefValue : docRefValues) {
            	docRefValue.setObjectID(null);
            }			
		}
    }
    
    public boolean updateDocReferences(Vector<DocumentReferenceAttributeView> newDocRefValues) 
	{
    	return updateDocReferences(newDocRefValues, false);
	}
    
    public boolean updateDocReferences(Vector<DocumentReferenceAttributeView> newDocRefValues, boolean verifyVersionCounter)
    {
        // Merges by object ID. Every stored reference is first marked deleted and indexed; each
        // matching incoming reference revives and updates its counterpart. Stored references that
        // no incoming one matches stay in the list, marked deleted. Returns isModified, which also
        // counts modified references.
        Hashtable<String, DocumentReferenceAttributeView> existingValues = new Hashtable<String, DocumentReferenceAttributeView>();

        Vector<DocumentReferenceAttributeView> docRefValues = getDocReferences();
        if (docRefValues != null) {
            for (DocumentReferenceAttributeView docRefValue : docRefValues) {
                docRefValue.setDeleted(true);
                // If two stored references share an ID, the later one wins in the index and the
                // earlier one stays deleted.
                existingValues.put(docRefValue.getObjectID(), docRefValue);	// Cache all DocReference ID'S and mark it as deleted
            }
        }

        if (newDocRefValues != null) {
            DocumentReferenceAttributeView existingValue;
            for (DocumentReferenceAttributeView newDocRef : newDocRefValues) {
                // Incoming references marked deleted are skipped, so their stored counterparts
                // remain deleted.
                if (!newDocRef.isDeleted()) {
                    if (IdGenerator.isIDFormat(newDocRef.getObjectID())) {
                        existingValue = existingValues.get(newDocRef.getObjectID());
                        if (existingValue != null) {
                            existingValue.setDeleted(false);
                            // The modified flag is cleared so an unchanged reference no longer
                            // counts as modified; any change has to come from copyDocRefAttribute
                            // below.
                            existingValue.setModified(false);
                            // Applies only when asked, when the definition is known with reference
                            // mode 0, and when both sides point to the same document. Example:
                            // stored counter 5, incoming counter 3: the incoming view is rewritten
                            // in place to carry version 5's ID and properties before the
                            // comparison, so an older version never replaces a newer one.
                            if(verifyVersionCounter && _Attribute != null && _Attribute.getDocReferenceMode() == 0
                            		&& existingValue.getDocumentId() != null && existingValue.getDocumentId().equals(newDocRef.getDocumentId())
                            		&& existingValue.getVersionCounter() > newDocRef.getVersionCounter()) {
                            	_logger.log(Level.WARNING, "Trying update a Document Reference Attribute as an older Version of a Document: " + existingValue.getDocumentId());
                            	// keep the current document version instead of the older one
                            	newDocRef.setDocVersionID(existingValue.getDocVersionID());
                            	// Use the current document's properties.
                            	newDocRef.setBasicDocProperties(existingValue.getDocumentName(), existingValue.getDocumentId(), existingValue.getVersionCounter(), existingValue.getDocTypeId());
                            }                                   
                            if(!existingValue.compareTo(newDocRef)){
                                existingValue.copyDocRefAttribute(newDocRef);
                            }
                        } 
                        else {
                            // An ID that is not in this list is cleared, so the incoming view is
                            // stored as a new entry rather than under that ID.
                            newDocRef.setObjectID(""); // Clear objectid and add as new DocumentReferenceAttributeView
                            addDocReference(newDocRef);
                        }
                    } 
                    else {	// Add DocumentReferenceAttributeView values without a valid identifier as new objects
                        addDocReference(newDocRef);
                    }
                }
            }
        }
        return isModified();
    }
    
    public boolean updateDocReferencesByOrder(Vector<DocumentReferenceAttributeView> newDocRefValues)
    {
        Vector<DocumentReferenceAttributeView> docRefValues = getDocReferences();
        // Both lists are sorted in place by order, which also reorders the caller's vector.
        if (docRefValues != null && newDocRefValues != null) {
            DocumentReferenceAttributeUtil.sortByOrder(docRefValues);
            DocumentReferenceAttributeUtil.sortByOrder(newDocRefValues);
        	
        	DocumentReferenceAttributeView docRefValue;
        	DocumentReferenceAttributeView newDocRefValue;
        	for (int i = 0; i < docRefValues.size() && i < newDocRefValues.size(); i++) {
				docRefValue = docRefValues.elementAt(i);
				newDocRefValue = newDocRefValues.elementAt(i);
				// Pairs are matched by position. Where the version IDs agree, the incoming view
				// takes the stored object ID and missing properties, so the ID-based merge treats
				// it as the same entry. Example: stored [v1, v2] and incoming [v1, v3, v4]: the
				// first pair takes v1's ID, the second keeps its own, and the third is cleared
				// below.
				if(Objects.equals(docRefValue.getDocVersionID(),  newDocRefValue.getDocVersionID())) {
					newDocRefValue.setObjectID(docRefValue.getObjectID());
					newDocRefValue.addEmptyProperties(docRefValue.getDocRefProperties());
				}
			}
            // Incoming entries beyond the stored count lose their ID and are added as new.
            for (int i = docRefValues.size(); i < newDocRefValues.size(); i++) {
				newDocRefValue = newDocRefValues.elementAt(i);
				newDocRefValue.setObjectID(""); // Clear objectid and add as new DocumentReferenceAttributeView
			}
        }
        return updateDocReferences(newDocRefValues);
    }
    
	// Compare by docVersionID / documentReferenced
    public boolean updateDocReferencesByDocVerID(Vector<DocumentReferenceAttributeView> newDocRefs, boolean merge, boolean strictCompare, int mergeProperties) {
        // Empty lists on either side fall back to the ID-based merge, and merge=false uses the
        // order-based merge. In merge mode stored references are never removed, only updated or
        // added to.
        if (VectorUtils.isEmptyOrNull(getDocReferences()) || VectorUtils.isEmptyOrNull(newDocRefs))
            return updateDocReferences(newDocRefs);

        if (!merge)
            return updateDocReferencesByOrder(newDocRefs);

        Vector<DocumentReferenceAttributeView> oldDocRefs = getDocReferences();
        // Appended references are numbered after the highest stored order: with stored orders 1
        // and 4, two unmatched references get 5 and 6. If no order is above 0, numbering starts at
        // 1.
        int maxOrder = 0;
        for (DocumentReferenceAttributeView odav : oldDocRefs) {
            if (odav.getOrder() > maxOrder)
                maxOrder = odav.getOrder();
        }

        for (DocumentReferenceAttributeView ndav : newDocRefs) {
            boolean found = false;
            for (DocumentReferenceAttributeView odav : oldDocRefs) {
                // With strictCompare only compareToValueOnly can match; otherwise an equal
                // document version ID is enough.
                if ((!strictCompare && ndav.getDocVersionID().equals(odav.getDocVersionID())) || ndav.compareToValueOnly(odav)) {
                    // mergeProperties: 0 = none, 1 = merge, 2 = replace
                    if (mergeProperties != 0 && !ndav.compareToValueOnly(odav)) {
                        Vector<DocumentRefAttrProperty> nprops = ndav.getDocRefProperties();
                        Vector<DocumentRefAttrProperty> oprops = odav.getDocRefProperties();

                        // Replace mode, or a stored list without properties, takes the incoming
                        // properties wholesale, then passes the old ones to addEmptyProperties.
                        if (mergeProperties == 2 || oprops == null || oprops.size() == 0) {
                            odav.setDocRefProperties(nprops);
                            if (oprops != null && oprops.size() > 0)
                                odav.addEmptyProperties(oprops);
                            setModified(true);
                        } else if (nprops != null && nprops.size() > 0) {
                            if (mergeProperties == 1) {
                                // Merge mode walks the incoming properties: an identical stored
                                // property is kept, one with the same attribute ID takes the new
                                // value and is marked modified, and one with no counterpart is
                                // appended.
                                for (DocumentRefAttrProperty nprop : nprops) {
                                    boolean foundProp = false;
                                    for (DocumentRefAttrProperty oprop : oprops) {
                                        if (oprop.compareTo(nprop)) {
                                            foundProp = true;
                                            break;
                                        } else if (oprop.getAttributeID().equals(nprop.getAttributeID())) {
                                            oprop.setStringValue(nprop.getValueAsString());
                                            oprop.setModified(true);
                                            setModified(true);
                                            foundProp = true;
                                            break;
                                        }
                                    }
                                    if (!foundProp) {
                                        oprops.add(nprop);
                                        setModified(true);
                                    }
                                }
                            }
                        }
                    }

                    found = true;
                    // With mergeProperties 0 the search stops at the first match; in the other
                    // modes one incoming reference can merge into several stored ones.
                    if (mergeProperties == 0)
                        break;
                }
            }

            if (!found) {
                maxOrder = maxOrder + 1;
                ndav.setOrder(maxOrder);
                // The incoming view itself is appended with its own object ID, not a copy.
                oldDocRefs.add(ndav);
                setModified(true);
            }
        }
        return isModified();
    }
    
    public boolean isDocRefValueType()
    {
        // True even for an empty list, unlike hasDocReferences.
        return (_DataObject != null && _DataObject instanceof Vector<?>);
    }
    
    public int getAttrValueType(){
    	// This class reports -1, which is none of the AttrValueType codes.
    	return -1;
    }
}
