package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.doctypes.ARDDesignCharacteristic;
import com.dorviza.webcenter.exceptions.NameConflictException;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CharacteristicMgrDB extends CharacteristicDB {

	private final static Logger _logger = LogMgr
			.getLogger(CharacteristicMgrDB.class);

	public CharacteristicMgrDB() {

	}

	/**
	 * Add a characteristic.
	 * 
	 * @param Id
	 *            Characteristic ID
	 * @param parentId
	 *            Parent ID
	 * @param base
	 *            Characteristic
	 * @throws NameConflictException
	 *             thrown on a name conflict.
	 * @throws SQLException
	 * @throws Exception
	 */
	public void addCharacteristic(AppContext ctx, String Id, String parentId,
			BaseObject base) throws NameConflictException, SQLException,
			Exception {
		// Throws ClassCastException unless base is a Characteristic. A null or empty name is
		// rejected before any database work.
		String name = ((Characteristic) base).getName();
		if (null == name || 0 == name.length()) {
			throw new Exception("Name is empty.");
		}
		String path = "";
		if (null != parentId && 0 != parentId.length()) {
			String parentPath = getParentPath(ctx, parentId);
			// The full path is the parent's full path with the parent ID appended, so it holds
			// every ancestor ID from the root down. For example, a parent stored with path "0" and
			// ID "P" gives "0P".
			path = parentPath + parentId;
			// The limit is on characters, not levels, so the usable depth depends on the length of
			// the IDs.
			if (path.length() > 256) {
				throw new Exception("Too many levels in the tree.");
			}
		} else {
			// A top-level characteristic without a parent gets the path "0".
			path = "0";
		}

		((Characteristic) base).setFullPath(path);
		insert(ctx, Id, base);
	}

	@Override
	public void markAsDeleted(AppContext ctx, String Id) throws SQLException,
			Exception, SQLForeignKeyException {
		// Verify if characteristic is in use
		if (isInUse(ctx, Id)) {
			throw new SQLForeignKeyException(
					"This characteristic (or some of the cildren) is in use by other objects");
		}
		// Otherwise mark as delete
		markAsDeletedSubtree(ctx, Id);

		// The children are marked first, then this characteristic itself.
		markAsDeleted(ctx, Id, "Characteristics", "CharName", false);
	}

	/**
	 * Returns true when loadBranch fails or finds nothing, so a branch that cannot be read counts
	 * as in use and blocks the delete. Otherwise the first link found in any of the three tables
	 * returns true.
	 */
	private boolean isInUse(AppContext ctx, String Id) throws SQLException,
			Exception {
		List<Characteristic> list = new ArrayList<Characteristic>();
		boolean retval = true;
		retval = loadBranch(ctx, Id, list, null);
		if (retval && null != list && 0 < list.size()) {
			retval = false;

			// Verify if any children is in used
			for (int i = 0; i < list.size(); i++) {
				Characteristic childChar = (Characteristic) list.get(i);
				// Project
				if (existByForeignKey(ctx, "Project_Characteristics", "Char_Id",
						childChar.getObjectID()))
					return true;
				// Document
				if (existByForeignKey(ctx, "Doc_Characteristics", "Char_Id",
						childChar.getObjectID()))
					return true;
				// Characteristics map
				if (existByForeignKey(ctx, "Characteristics_Map",
						"Characteristic_Id", childChar.getObjectID()))
					return true;
			}// end of for loop.
		}

		return retval;
	}

	/**
	 * This method will force to delete a Characteristic and its children
	 * 
	 * @param ctx
	 * @param Id
	 * @throws SQLException
	 * @throws Exception
	 * @throws SQLForeignKeyException
	 */
	public void markAsDeletedForce(AppContext ctx, String Id)
			throws SQLException, Exception, SQLForeignKeyException {
		// The Project, Document and Map links are removed only for this ID. For the children,
		// markAsDeletedSubtree removes only their Project_Characteristics links.
		Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();

		// Delete the characteristic from project table
		foriegnKeyTable.put("Char_Id", Id);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Project_Characteristics", null, false);

		// Delete the characteristic from document table
		foriegnKeyTable.clear();
		foriegnKeyTable.put("Char_Id", Id);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable, "Doc_Characteristics",
				null, false);

		// Delete the characteristic from Characteristic Map table
		foriegnKeyTable.clear();
		foriegnKeyTable.put("Characteristic_Id", Id);
		markAsDeletedByForeignKey(ctx, foriegnKeyTable,
				"Characteristics_Map", null, false);

		// Delete the children of this characteristic
		markAsDeletedSubtree(ctx, Id);

		// Delete this characteristic
		markAsDeleted(ctx, Id, "Characteristics", "CharName", false);
	}// end of markAsDeletedForce

	/**
	 * Marks all characteristics of the branch below the given one as deleted
	 * 
	 * @param ctx
	 * @param Id
	 * @throws SQLException
	 * @throws Exception
	 */
	private void markAsDeletedSubtree(AppContext ctx, String Id)
			throws SQLException, Exception {
		List<Characteristic> objectList = new ArrayList<Characteristic>();
		boolean retval = true;
		retval = loadBranch(ctx, Id, objectList, null);
		if (retval) {
			Hashtable<String, String> foriegnKeyTable = new Hashtable<String, String>();
			for (int i = 0; i < objectList.size(); i++) {
				Characteristic subChar = (Characteristic) objectList.get(i);
				String subId = subChar.getObjectID();
				// The loaded branch holds the starting ID itself. It is skipped here,
				// case-insensitively, because the callers mark it afterwards.
				if (subId.compareToIgnoreCase(Id) == 0)
					continue;
				// Delete from Project_Characteristics
				foriegnKeyTable.clear();
				foriegnKeyTable.put("Char_Id", subId);
				markAsDeletedByForeignKey(ctx, foriegnKeyTable,
						"Project_Characteristics", null, false);

				// Delete from Characteristics table
				markAsDeleted(ctx, subId, "Characteristics", "CharName", false);
			}
		}

	}// end of markAsDeletedSubtree

	/**
	 * Cleanup the characteristics records.
	 * 
	 * @param context
	 * @param maxAge
	 * @param tag
	 * @throws SQLException
	 */
	public static void cleanup(AppContext context, int maxAge,
			AtomicBoolean tag) throws SQLException, Exception {
		BaseMgr.cleanup(context, maxAge, tag, "Characteristics",
				new CharacteristicDB());
	}
	
	/**
	 * Each design characteristic name is looked up as a Code for the location. One name may map to
	 * several characteristics, and each match adds one document link.
	 */
	public void convertDesCharsToChars(AppContext ctx , String locationId, Document doc, List<ARDDesignCharacteristic> desCharList) throws SQLException, Exception
	{
		if(! CollectionUtils.checkForValue(desCharList))
			return;
		
		DocumentCharacteristic newDocCharacteristic;
		Vector<DocumentCharacteristic> charList = new Vector<DocumentCharacteristic>();
		CharacteristicsMapDB characteristicMapDB = new CharacteristicsMapDB();
		try{
			for (int i = 0; i < desCharList.size(); i++)
			{
				ARDDesignCharacteristic value = desCharList.get(i);
				List<String> characteristicIDs = characteristicMapDB.findCharacteristicIdList(ctx, value.getName(), locationId);
	
				for (String characteristicID : characteristicIDs)
				{
					newDocCharacteristic = new DocumentCharacteristic();
					newDocCharacteristic.setCharacteristicID(characteristicID);			
					newDocCharacteristic.setDocumentID(doc.getObjectID());
					
					charList.addElement(newDocCharacteristic);
				}
			}
			
			//set document characteristics and modify
			if(charList.size() > 0)
			{
				DocumentDB docDB = new DocumentDB();
				doc.setDocCharList(charList);
				doc.setModified(true);
				docDB.update(ctx, doc);
			}
		}
		catch(SQLException ex)
		{
			// The exception is logged and rethrown unchanged.
			_logger.logp(Level.SEVERE,"CharacteristicMgrDB", "convertDesCharsToChars", ex.getMessage());
			throw ex;
		}
		catch(Exception ex)
		{
			_logger.logp(Level.SEVERE,"CharacteristicMgrDB", "convertDesCharsToChars", ex.getMessage());
			throw ex;
		}
	}

}
