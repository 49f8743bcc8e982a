/*
 * Category is an audited record holding a name, a description, two vectors of attribute links and
 * raw category XML bytes with a dirty flag, and it records changes in the inherited _Modified
 * flag. Attribute entries are managed by ID with case-insensitive matching, and removal keeps
 * loaded attributes in the list, flagged as deleted. categoryLayoutEquals compares the attribute
 * ID lists in order, then the XML with modification dates, timestamps and attributeCategory names
 * stripped; auditTrailEquals adds name and description to that check.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.audittrail.AuditableBaseObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.stream.Collectors;

public class Category extends AuditableBaseObject<Category> implements Serializable {

	private static final long	serialVersionUID	= 1L;

	public Category() {
	}

	/**
	 * Both lists are copied into new vectors, so editing the copy's lists leaves the source's
	 * vectors alone, but the elements are the same objects; the XML array is cloned. The name and
	 * description setters mark the new object modified when the source values are non-empty.
	 */
	public Category(Category cat) {
		this.setObjectID(cat.getObjectID());
		this.setName(cat.getName());
		this.setDescription(cat.getDescription());
		if (cat.getAttributeCategoryList() != null) {
			_AttributeCategoryList = new Vector<>();
			_AttributeCategoryList.addAll(cat.getAttributeCategoryList());
		}
		if (cat.getAttributeList() != null) {
			_AttributeList = new Vector<>();
			_AttributeList.addAll(cat.getAttributeList());
		}
		if (cat.getCategoryXML() != null) {
			_CategoryXML = cat.getCategoryXML().clone();
		}
		_CategoryXMLDirty = cat.getCategoryXMLDirty();
	}

	protected String					_Name				= "";
	protected String					_Description		= "";
	protected Vector<AttributeCategory>	_AttributeCategoryList	= new Vector<>(5, 5);
	protected Vector<Attribute>			_AttributeList			= new Vector<>(5, 5);
	protected byte[]					_CategoryXML;
	protected boolean					_CategoryXMLDirty;

	@Override
	public void clear() {
		super.clear();
		_Name = "";
		_Description = "";
		_AttributeCategoryList.removeAllElements();
		_AttributeList.removeAllElements();
		_CategoryXML = new byte[0];
		_CategoryXMLDirty = false;
	}

	@Override
	public void copy(BaseObject base) {
		super.copy(base);
		setName(((Category) base).getName());
		setDescription(((Category) base).getDescription());
		getAttributeCategoryList().addAll(((Category) base).getAttributeCategoryList());
		getAttributeList().addAll(((Category) base).getAttributeList());
		setCategoryXML(((Category) base).getCategoryXML());
		setCategoryXMLDirty(((Category) base).getCategoryXMLDirty());
	}

	public byte[] getCategoryXML() {
		return _CategoryXML;
	}

	/**
	 * Always marks the object modified, even for an identical array, and keeps the caller's array
	 * itself.
	 */
	public void setCategoryXML(byte[] categoryXML) {
		_CategoryXML = categoryXML;
		_Modified = true;
	}

	public String getName() {
		return _Name;
	}

	/**
	 * Null is ignored, so a name can't be cleared to null; an equal name leaves _Modified
	 * untouched.
	 */
	public void setName(String newName) {
		if (null == newName) {
			return;
		}
		if (0 != newName.compareTo(_Name)) {
			_Name = newName;
			_Modified = true;
		}
	}

	public String getDescription() {
		return _Description;
	}

	public void setDescription(String newDescription) {
		if (null == newDescription) {
			return;
		}
		if (0 != newDescription.compareTo(_Description)) {
			_Description = newDescription;
			_Modified = true;
		}
	}

	/**
	 * Changing the dirty flag counts as a modification in its own right.
	 */
	public void setCategoryXMLDirty(boolean dirtyFlag) {
		if (dirtyFlag != _CategoryXMLDirty) {
			_Modified = true;
			_CategoryXMLDirty = dirtyFlag;
		}
	}

	public boolean getCategoryXMLDirty() {
		return _CategoryXMLDirty;
	}

	/**
	 * Returns equality, not an ordering: base fields first, then exact case-sensitive name and
	 * description; lists and XML are not compared.
	 */
	public boolean compareTo(Category group) {
		boolean retval = false;

		retval = super.compareTo(group);
		if (retval) {
			retval = ((0 == _Name.compareTo(group.getName())) && (0 == _Description.compareTo(group.getDescription())));
		}
		return retval;
	}

	/**
	 * The live vector is returned; changes made through it do not set _Modified.
	 */
	public Vector<AttributeCategory> getAttributeCategoryList() {
		return _AttributeCategoryList;
	}

	public Vector<Attribute> getAttributeList() {
		return _AttributeList;
	}

	public void loadAttributeList(Vector<Attribute> AttributeList) {
		// Emptying the old vector first means references obtained earlier from getAttributeList
		// now see an empty list.
		_AttributeList.removeAllElements();
		_AttributeList = AttributeList;
	}

	/**
	 * Matching ignores case, so with "ABC" present, adding "abc" adds nothing; _Modified is not
	 * set.
	 */
	public void addAttribute(String attributeId) {
		if (null != attributeId) {
			boolean found = false;
			Attribute ac = null;
			for (int i = 0; i < _AttributeList.size() && !found; i++) {
				ac = _AttributeList.elementAt(i);
				if (0 == attributeId.compareToIgnoreCase(ac.getObjectID())) {
					found = true;
				}
			}
			if (!found) {
				ac = new Attribute();
				ac.setObjectID(attributeId);
				_AttributeList.addElement(ac);
			}
		}
	}

	/**
	 * Set attributes
	 * 
	 * @param attributeIDs
	 *            new attribute IDs
	 */
	public void setAttributes(List<String> attributeIDs) {
		// The attribute list is emptied even when the argument fails checkForValue; new entries
		// carry only their IDs, and duplicates are not filtered.
		_AttributeList.clear();
		if (CollectionUtils.checkForValue(attributeIDs)) {
			final List<Attribute> attributes = attributeIDs.stream().map(id -> {
				final Attribute att = new Attribute();
				att.setObjectID(id);
				return att;
			}).collect(Collectors.toList());
			_AttributeList.addAll(attributes);
		}
	}

	public void removeAttribute(String attributeId) {
		if (null != attributeId) {
			boolean found = false;
			Attribute ac = null;
			int i = -1;
			// Scanning from the end finds the last match, and the break keeps i at its index for
			// removeElementAt.
			for (i = _AttributeList.size() - 1; i >= 0; i--) {
				ac = _AttributeList.elementAt(i);
				if (0 == attributeId.compareToIgnoreCase(ac.getObjectID())) {
					found = true;
					break;
				}
			}
			if (found) {
				// A loaded attribute stays in the list flagged deleted; one that was never loaded
				// is dropped outright.
				if (ac.isLoaded()) {
					ac.setDeleted(true);
				} else {
					_AttributeList.removeElementAt(i);
				}
			}
		}
	}

	public boolean hasCalculatedAttributes() {
		Vector<Attribute> attrs = getAttributeList();
		if (attrs != null)
			for (Attribute attr : attrs) {
				if (StringUtils.checkForValue(attr.getDefaultExpression()))
					return true;
			}
		return false;
	}

	/**
	 * A later category with the same ID replaces the earlier one in the map.
	 */
	public static HashMap<String, Category> hashByID(Vector<Category> categoryList) {
		final HashMap<String, Category> result = new HashMap<>();
		if (null != categoryList) {
			for (Category aCat : categoryList) {
				result.put(aCat.getObjectID(), aCat);
			}
		}
		return result;
	}

	/**
	 * Both ID comparisons are order-sensitive, so the same IDs in a different order count as a
	 * different layout.
	 */
	public boolean categoryLayoutEquals(Category category) {
		// check attribute category list first
		List<String> otherAttributeIDs = category.getAttributeCategoryList().stream().map(acat -> acat.getAttributeID()).collect(Collectors.toList());
		List<String> currentAttributeIDs = this.getAttributeCategoryList().stream().map(acat -> acat.getAttributeID()).collect(Collectors.toList());
		if (!Objects.equals(otherAttributeIDs, currentAttributeIDs)) {
			return false;
		}
		// check attribute list next
		otherAttributeIDs = category.getAttributeList().stream().map(att -> att.getObjectID()).collect(Collectors.toList());
		currentAttributeIDs = this.getAttributeList().stream().map(att -> att.getObjectID()).collect(Collectors.toList());
		if (!Objects.equals(otherAttributeIDs, currentAttributeIDs)) {
			return false;
		}

		// to comepre the category xml we will check if they are initially equal
		// if they are not then perform a replace on modification tags to make match
		if (Arrays.equals(_CategoryXML, category.getCategoryXML())) {
			return true;
		}
		String thisCategory = null;
		// The XML is decoded as UTF-8 and the regexes drop both modification elements and a name
		// that directly follows an opening attributeCategory tag, e.g.
		// "<attributeCategory><name>Size</name><x/>" becomes "<attributeCategory><x/>".
		if (this._CategoryXML != null) {
			thisCategory = new String(this._CategoryXML, StandardCharsets.UTF_8)
					.replaceAll("<modificationDate>[^<]*</modificationDate>", "")
					.replaceAll("<modificationTimeStamp>[^<]*</modificationTimeStamp>", "")
					.replaceAll("<attributeCategory><name>[^<]*</name>", "<attributeCategory>");
		}
		String otherCategory = null;
		if (category.getCategoryXML() != null) {
			otherCategory = new String(category.getCategoryXML(), StandardCharsets.UTF_8)
					.replaceAll("<modificationDate>[^<]*</modificationDate>", "")
					.replaceAll("<modificationTimeStamp>[^<]*</modificationTimeStamp>", "")
					.replaceAll("<attributeCategory><name>[^<]*</name>", "<attributeCategory>");
		}
		// Two null arrays compare equal; exactly one null gives false.
		return Objects.equals(thisCategory, otherCategory);
	}

	@Override
	public boolean auditTrailEquals(Category other) {
		if (!Objects.equals(this._Name, other._Name)) {
			return false;
		}
		if (!Objects.equals(this._Description, other._Description)) {
			return false;
		}
		if (!categoryLayoutEquals(other)) {
			return false;
		}
		return true;
	}
}
