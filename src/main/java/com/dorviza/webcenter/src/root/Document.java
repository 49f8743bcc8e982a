/*
 * Holds a document's name, description, check-out owner and date, URL data, version and revision
 * counters and its characteristic list, and tracks unsaved changes through the inherited _Modified
 * flag. Several setters ignore null and mark the object modified only when the value really
 * changes. setName also raises a separate name-modified flag, and successfulUpdate clears both
 * flags once the data has been stored or loaded. copy and clone carry state over from another
 * instance, and addCharacteristic creates the characteristic list lazily.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.IdGenerator;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Don't forget to update copy and clone when adding variables to this class.
 * 
 */
public class Document extends BaseObject implements Serializable, Cloneable {

   private static final long serialVersionUID = 1L;

   protected String _Name = "";
   
   protected String _Description = "";

   protected String _CheckedOwnerID = "";

   protected Timestamp _CheckedDate = null;

   protected String _encoded_Thumbnail_Url = "";

   protected boolean _isUrl = false;

   protected String _UrlName = "";
   
   /**
    * Raised only by setName on a real change or by setIsDocNameModified, and cleared by clear and
    * successfulUpdate.
    */
   protected boolean _DocNameModified = false;
   
   protected int _LastVersionIndex = 0;

   protected int _LastRevision = 0;
   
   protected int _versionIndex = 1;

   /**
    * Stays at -1 until setTotalThreads stores a count, and clear resets it to -1.
    */
   protected long _TotalThreads = -1;

   /**
    * Stays null until setDocCharList receives a list or addCharacteristic adds the first entry.
    */
   protected List<DocumentCharacteristic> _docCharList = null;
   
   public static final String DocAutonameReplaceString = "%PRJ%";
   
   /**
    * Upper bound enforced by setDescription: longer text is cut to its first 256 characters.
    */
   public static final int MAX_DESCRIPTION_LENGTH = 256;
   
   private static final Logger _logger = LogMgr.getLogger(Document.class);

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_Description = "";
		_CheckedOwnerID = "";
		_CheckedDate = null;

		_isUrl = false;
		_UrlName = "";

		_TotalThreads = -1;
		_DocNameModified = false;
		_LastVersionIndex = 0;
	    _docCharList = null;      
	    _LastRevision = 0; 
	}

  /**
    * copy properties from another Document object.
    * @param doc
    */
   public void copy(Document doc)
   {
      super.copy(doc);
      
      _Name = doc.getName();                
      _Description = doc.getDescription();      
      _CheckedOwnerID = doc.getCheckedOwnerID();
      _CheckedDate = doc.getCheckedOutTimestamp();
      
      _UrlName = doc.getUrlName();
      _isUrl = doc.isUrl();
      _encoded_Thumbnail_Url = doc.getEncodedThumbnailUrl();
      _versionIndex = doc.getVersionIndex();
      // The list is copied into a new ArrayList, so adding to or removing from one document's list
      // does not change the other's, although the element objects are shared.
      _docCharList = doc.getDocCharList().map(ArrayList::new).orElse(null);
      
      _DocNameModified = doc.isDocNameModified();
      _LastVersionIndex = doc.getLastVersionIndex();
      _LastRevision = doc.getLastRevision();

      return;
   }
   
   @Override
   public Document clone() 
   {
      Document clonedDoc = new Document();
      
      // copy base object attributes - objectid, loaded, deleted, modification timestamp
      clonedDoc.setObjectID( getObjectID() );
      clonedDoc.setLoaded( isLoaded() );  
      clonedDoc.setDeleted( isDeleted() ); 
      clonedDoc.setModTimeStamp( getModTimeStamp() );
      
      // copy document specific attributes
      clonedDoc.setName( getName() );
      clonedDoc.setDescription( getDescription() );
      clonedDoc.setCheckedOwnerID( getCheckedOwnerID() ); 
      clonedDoc.setCheckedDate( getCheckedOutTimestamp() ); 
      clonedDoc.setUrlName( getUrlName() ); 
      clonedDoc.setIsUrl( this.isUrl() );
      clonedDoc.setEncodedThumbnailUrl( this.getEncodedThumbnailUrl() ); 
      clonedDoc.setLastVersionIndex( getLastVersionIndex() );
      clonedDoc.setLastRevision( this.getLastRevision() );      
      
      return clonedDoc;
   }

   public String getName()
   {
      return _Name;
   }

   public void setName(String newName)
   {
	   if (null == newName) {
		   return;
	   }
	   // The comparison keeps _Modified false when the same name is set again, so an unchanged
	   // name does not count as an edit.
	   if (0 != newName.compareTo(_Name))
	   {
		   _Name = newName;
		   _Modified = true;
		   _DocNameModified = true;
	   }
   }

   public String getDescription()
   {
      return _Description;
   }

   public void setDescription(String newDescription)
   {
	   if (null == newDescription) {
		   return;
	   }
	   if (0 != newDescription.compareTo(_Description))
	   {
		   // A 300-character description is logged as a warning and cut to its first 256
		   // characters before it is stored.
		   if (newDescription.length() > MAX_DESCRIPTION_LENGTH) {
			   _logger.log(Level.WARNING, "Document description truncated: " + newDescription);
			   _Description = newDescription.substring(0, MAX_DESCRIPTION_LENGTH);
		   } else {
			   _Description = newDescription;
		   }

		   _Modified = true;
	   }
   }

   /**
    * Checks the base attributes first, then name, description, check-out owner, thumbnail URL and
    * URL name, stopping at the first difference; the owner comparison goes through Objects.equals
    * because setCheckedOwnerID can store null.
    */
   public boolean compareTo(Document o)
   {
      boolean retval = false;

      retval = super.compareTo(o);
      
      if (retval)
      {
         retval = (0 == _Name.compareTo(((Document)o).getName()));
      }
      
      if (retval)
      {
         retval = (0 == _Description.compareTo(((Document)o).getDescription()));
      }
      
      if (retval)
      {
         retval = Objects.equals(_CheckedOwnerID, ((Document)o).getCheckedOwnerID());
      }

      if (retval)
      {
         retval = (0 == _encoded_Thumbnail_Url.compareTo(((Document)o).getEncodedThumbnailUrl()));
      }
      
      if (retval)
      {
         retval = (0 == _UrlName.compareTo(((Document)o).getUrlName()));
      }      

      return retval;
   }

   public Timestamp getCheckedOutTimestamp()
   {
      return _CheckedDate;
   }

   public String getCheckedOwnerID()
   {
      return _CheckedOwnerID;
   }

   public void setCheckedDate(Timestamp checkedDate)
   {
      _CheckedDate = checkedDate;
   }
   
   
   public void setCheckedOwnerID(String checkedOwnerID)
   {
	   if (null != checkedOwnerID) {
		   // the current owner may be null after an unlock
		   if (!checkedOwnerID.equals(_CheckedOwnerID))
		   {
			   _CheckedOwnerID = checkedOwnerID;
			   _Modified = true;
		   }
	   } else if (_CheckedOwnerID != null) {
		   _CheckedOwnerID = null;
           _Modified = true;

	   }
   }

   public String getEncodedThumbnailUrl()
   {
      return _encoded_Thumbnail_Url;
   }

   public void setEncodedThumbnailUrl(String encoded_Thumbnail_Url)
   {
	   if (null != encoded_Thumbnail_Url) {
		   if (0 != encoded_Thumbnail_Url.compareTo(_encoded_Thumbnail_Url))
		   {
			   _encoded_Thumbnail_Url = encoded_Thumbnail_Url;
			   _Modified = true;
		   }
	   }
   }

   public int getVersionIndex()
   {
      return _versionIndex;
   }       

   /**
    * Unlike most setters, this marks the object modified even when the index is unchanged.
    */
   public void setVersionIndex(int versionIndex)
   {
      _versionIndex = versionIndex;
      _Modified = true;
   }      
   
   public boolean isUrl()
   {
      return _isUrl;
   }

   public void setIsUrl(boolean b)
   {
      if (b != _isUrl)
      {
         _isUrl = b;
         _Modified = true;
      }
   }

   public String getUrlName()
   {
      return _UrlName;
   }

   public void setUrlName(String string)
   {
	   if (null == string) {
		   return;
	   }
	   if (0 != string.compareTo(_UrlName))
	   {
		   _UrlName = string;
		   _Modified = true;
	   }
   }

   public long getTotalThreads()
   {
      return _TotalThreads;
   }
   
   public void setTotalThreads(long i)
   {
      _TotalThreads = i;
   }
   
   public boolean isDocNameModified()
   {
      return _DocNameModified;
   }
   
   public void setIsDocNameModified(boolean b)
   {
      _DocNameModified = b;
   }
   
   @Override
   public void successfulUpdate()
   {
      _Loaded = true;
      _Modified = false;
      _DocNameModified = false;      
   }
   
   public int getLastVersionIndex()
   {
      return _LastVersionIndex;
   }
   
   public void setLastVersionIndex(int lastVersionIndex)
   {
      _LastVersionIndex = lastVersionIndex;
   }
   
	public Optional<List<DocumentCharacteristic>> getDocCharList() {
		// Wraps the field in an Optional, so callers get an empty Optional rather than null before
		// any characteristic exists.
		return Optional.ofNullable(_docCharList);
	}
   
	public void setDocCharList(List<DocumentCharacteristic> charList) {

		// Null is ignored, so this setter cannot clear the list.
		if (charList != null) {
			_docCharList = charList;
			setModified(true);
		}
	}

   
   /**
    * Only IDs that pass IdGenerator.isIDFormat are accepted. If the list already holds that
    * characteristic, its deleted flag is cleared instead of a duplicate being added. The modified
    * flag is not changed here.
    */
   public void addCharacteristic(String characteristicID) {
		if (IdGenerator.isIDFormat(characteristicID)) {
			if (_docCharList == null) {
				_docCharList = new ArrayList<DocumentCharacteristic>();
			}

			Optional<DocumentCharacteristic> existingChar = _docCharList.stream()
					.filter(dc1 -> Objects.equals(characteristicID, dc1.getCharacteristicID())).findFirst();

			if (existingChar.isPresent()) {
				existingChar.get().setDeleted(false);
			} else {
				DocumentCharacteristic dc = new DocumentCharacteristic();
				dc.setCharacteristicID(characteristicID);
				_docCharList.add(dc);
			}
		}
	}
   
   public boolean isDocLockedByUser(String userID) {
	   // True only when the owner ID is non-null, non-empty and exactly equal to userID.
	   if (getCheckedOwnerID() != null && getCheckedOwnerID().length() > 0
				&& getCheckedOwnerID().compareTo(userID) == 0) {
		   return true;
	   }
	   return false;
   }
   
   public boolean isDocLocked() {
	   return StringUtils.checkForValue(getCheckedOwnerID());
   }	
   
   public int getLastRevision() {
	      return _LastRevision;
	   }
   
   public void setLastRevision(int lastRevision) {
	   // Negative values are ignored, and an unchanged value leaves the modified flag alone.
	   if (lastRevision >= 0 && _LastRevision != lastRevision) {
		   _LastRevision = lastRevision;
		   _Modified = true;
	   }
   }
   
}
