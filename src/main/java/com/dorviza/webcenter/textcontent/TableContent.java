/*
 * Holds a table content: a list of TableTextContent cells plus table-wide settings bound to XML
 * through JAXB, and transient permission data that callers set after loading. The table state is
 * derived from the elements of the visible cells, and type changes, invariant mode, layout
 * changes, resets and clones are passed down to each cell. Permission checks combine the
 * latest-version test, WCR permissions and the content manager or per-language permissions, and
 * return a flag together with an error tag. Cell visibility is refreshed after unmarshalling, and
 * updateParentContentForElements links the cells back to the table.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.ElectronicSignatureSettings;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.smartnames.SmartName;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A table content document (root "wtc"): text contents as cells, sharing the table's settings and
 * permissions, with a layout type and, for a grid, the layout of its master language.
 */
@XmlRootElement(name = "wtc")
@XmlAccessorType(XmlAccessType.NONE)
public class TableContent extends Content implements Iterable<TextContent>, Cloneable
{
	private static final long serialVersionUID = 3008861738440452817L;

	/**
	 * Set only by create(); a table built with the plain constructor and never unmarshalled keeps
	 * a null version, which getVersionCompatible reports as an empty string.
	 */
	public static final String LATEST_VERSION = "20.0";

	/**
	 * The languages added to the table, kept in the order they were added.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class LanguagesInfo implements Serializable
	{
		private static final long serialVersionUID = 1L;

		@XmlElement(name = TextContentConstants.LANGUAGE)
		protected List<String> languages = new ArrayList<String>();

		public List<String> getLanguages()
		{
			return languages;
		}
	}

	/**
	 * Null until first needed; getPermission creates the list on demand so callers always get one.
	 */
	@XmlElement(name = TextContentConstants.PERMISSION)
	protected List<TextContentPermission> permission;

	/**
	 * Written as repeated textcontent elements in list order, and this order is the cell order
	 * used by every loop below.
	 */
	@XmlElement(name = "textcontent")
	protected List<TableTextContent> textContents = new ArrayList<TableTextContent>();

	@XmlElement(name = TextContentConstants.LAYOUT)
	protected TableLayout layout;

	/**
	 * Layout for one language; setting it through setLanguageLayout clears the general layout.
	 */
	@XmlElement(name = "languageLayout")
	protected TableLanguageLayoutView languageLayout;

	@XmlElement(name = "languages")
	protected LanguagesInfo languagesInfo = new LanguagesInfo();

	@XmlAttribute(name = "version")
	protected String version;

	@XmlAttribute(name = "elementType")
	protected String elementType;

	/**
	 * A new table starts as DRAFT, and updateDocumentState replaces the value from the elements of
	 * the visible cells.
	 */
	@XmlAttribute(name = TextContentConstants.STATE)
	@XmlJavaTypeAdapter(ContentStateEnumAdapter.class)
	protected ContentState state = ContentState.DRAFT;

	@XmlAttribute(name = TextContentConstants.UPDATED)
	@XmlJavaTypeAdapter(DateAdapter.class)
	protected Date updated;

	@XmlAttribute(name = TextContentConstants.LAYOUT_TYPE)
	@XmlJavaTypeAdapter(ContentLayoutTypeAdapter.class)
	protected ContentLayoutType layoutType = ContentLayoutType.LIST;

	/**
	 * Null and false both mean not invariant; setInvariant compares through isInvariant, so null
	 * counts as false.
	 */
	@XmlAttribute(name = TextContentConstants.INVARIANT)
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	protected Boolean invariant;

	@XmlAttribute(name = "approvalType")
	@XmlJavaTypeAdapter(ContentApprovalEnumAdapter.class)
	protected ContentApprovalType approvalType;

	@XmlAttribute(name = TextContentConstants.TEXT_TYPE)
	@XmlJavaTypeAdapter(ContentTextTypeEnumAdapter.class)
	protected ContentTextType type = ContentTextType.RICHTEXT;

	@XmlAttribute(name = "searchSource")
	protected String searchSource;

	/**
	 * Unlike the other flags, null counts as enabled in isAutoSuggestEnabled.
	 */
	@XmlAttribute(name = "autoSuggest")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	protected Boolean autoSuggest;

	@XmlAttribute(name = "allowInheritContent")
	@XmlJavaTypeAdapter(BooleanAdapter.class)
	protected Boolean allowInheritContent;

	/**
	 * The getter reports null as TextContentConstants.NONE.
	 */
	@XmlAttribute(name = "inheritContentFrom")
	protected String inheritContentFrom;

	/**
	 * This field and projectId have no JAXB annotation, so with XmlAccessType.NONE they are not
	 * part of the XML and must be set after loading.
	 */
	protected String docVersionId;

	protected String projectId;

	/**
	 * The transient fields are left out of Java serialization and, having no annotations, out of
	 * the XML too. Until the permission fields are set, the checks below answer false with
	 * CONTENT_PERM_NOT_CALCULATED or CONTENT_PERM_NO_CONTENT_MANAGER_ROLE.
	 */
	protected transient ElectronicSignatureSettings approvalSignatureSettings;

	protected transient TextContentLanguageSet projectLanguages;

	protected transient UserContentManagerPermissions userContentManagerPermissions;

	protected transient Map<String, UserLanguagePermissions> userLanguagePermissions;

	protected transient UserWCRPermissions userWCRPermissions;

	/**
	 * JAXB needs a no-argument constructor; the version stays unset until unmarshalled or set.
	 */
	public TableContent()
	{
	}

	/**
	 * Use this for new tables so the version is set to LATEST_VERSION; tables read from XML take
	 * their version from the attribute.
	 */
	public static TableContent create()
	{
		TableContent tableContent = new TableContent();
		tableContent.version = LATEST_VERSION;
		return tableContent;
	}

	@Override
	public Iterator<TextContent> iterator()
	{
		// Iterates over a copy, so cells can be removed during the loop without disturbing it; the
		// copy compiles as a TextContent list because TableTextContent is a TextContent.
		return new ArrayList<TextContent>(textContents).iterator();
	}

	public List<TableTextContent> getTextContents()
	{
		return textContents;
	}

	public void removeElement(TableTextContent tableTextContent)
	{
		// Removal uses the equals of TableTextContent, and the state is recomputed right away
		// because the removed cell's elements may have decided it.
		textContents.remove(tableTextContent);
		updateDocumentState();
	}

	@Override
	public String getContentId()
	{
		// The element type also serves as the content id of the table.
		return elementType;
	}

	@Override
	public ContentState getState()
	{
		return state;
	}

	public void setState(ContentState state)
	{
		this.state = state;
	}

	@Override
	public Date getUpdated()
	{
		return updated;
	}

	public void setUpdated(Date updated)
	{
		this.updated = updated;
	}

	@Override
	public String getVersionCompatible()
	{
		return version == null ? "" : version;
	}

	@Override
	public void setVersionCompatible(String versionCompatible)
	{
		this.version = versionCompatible;
	}

	@Override
	public String getElementType()
	{
		return elementType;
	}

	@Override
	public void setElementType(String elementType)
	{
		this.elementType = elementType;
	}

	@Override
	public List<TextContentPermission> getPermission()
	{
		if (permission == null)
		{
			permission = new ArrayList<TextContentPermission>();
		}
		return permission;
	}

	@Override
	public void setPermission(List<TextContentPermission> permission)
	{
		this.permission = permission;
	}

	@Override
	public void addPermission(TextContentPermission textContentPermission)
	{
		getPermission().add(textContentPermission);
	}

	/**
	 * True when the table has master languages and every master element of every cell is
	 * approved.
	 */
	@Override
	public boolean isMasterApprovedFor(TextContentElement contentElement)
	{
		// Stays false when no cell has a master element, so an empty table or one with only
		// translations is not master approved; for example, two cells with masters APPROVED and
		// DRAFT return false at the second.
		boolean hasMaster = false;
		for (TableTextContent cell : textContents)
		{
			for (TextContentElement master : cell.getMasterElements())
			{
				hasMaster = true;
				if (master.getState() != ContentState.APPROVED)
				{
					return false;
				}
			}
		}
		return hasMaster;
	}

	@Override
	public boolean contains(TextContentElement element)
	{
		for (TableTextContent cell : textContents)
		{
			if (cell.contains(element))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String getDocVersionId()
	{
		return docVersionId;
	}

	@Override
	public void setDocVersionId(String docVersionId)
	{
		this.docVersionId = docVersionId;
	}

	@Override
	public String getProjectId()
	{
		return projectId;
	}

	@Override
	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	@Override
	public void setApprovalSignatureSettings(ElectronicSignatureSettings esSettings)
	{
		this.approvalSignatureSettings = esSettings;
	}

	/**
	 * The state follows the elements of the visible cells, as for a text content.
	 */
	@Override
	public void updateDocumentState()
	{
		List<TextContentElement> elements = new ArrayList<TextContentElement>();
		for (TableTextContent cell : textContents)
		{
			if (!cell.isHidden())
			{
				elements.addAll(cell.getElements());
			}
		}
		// TextContent.computeState works on the collected list, which is empty when there are no
		// cells or every cell is hidden.
		state = TextContent.computeState(elements);
	}

	public void setUserContentManagerPermissions(UserContentManagerPermissions userContentManagerPermissions)
	{
		this.userContentManagerPermissions = userContentManagerPermissions;
	}

	public void setUserWCRPermissions(UserWCRPermissions userWCRPermissions)
	{
		this.userWCRPermissions = userWCRPermissions;
	}

	private Pair<Boolean, ErrorTag> hasProperWcrPermissions()
	{
		// Unset WCR permissions mean they were never calculated, which is reported apart from a
		// real lack of rights.
		if (userWCRPermissions == null)
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (userWCRPermissions.hasProperWcrPermissions())
		{
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NO_WCR_CHECKIN);
	}

	@Override
	public Pair<Boolean, ErrorTag> canManage()
	{
		// The order of the checks decides which error tag the caller sees: an old version comes
		// before missing WCR rights, and those come before a missing content manager role.
		if (!isLatestDocVersion())
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft())
		{
			return result;
		}
		if (userContentManagerPermissions != null && userContentManagerPermissions.hasContentManagerPermissions())
		{
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_CONTENT_MANAGER_ROLE);
	}

	@Override
	public Pair<Boolean, ErrorTag> canAdd(String langCode)
	{
		// A content manager may add any language; otherwise the per-language permissions decide.
		if (canManage().getLeft())
		{
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		// A language with no entry, or no map at all, is reported as not calculated before the
		// version and WCR tests run. For example, canAdd on an old version for a language absent
		// from the map returns CONTENT_PERM_NOT_CALCULATED.
		UserLanguagePermissions permissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (permissions == null)
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!isLatestDocVersion())
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft())
		{
			return result;
		}
		if (permissions.hasAddPermission())
		{
			return new Pair<Boolean, ErrorTag>(true, null);
		}
		return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_ADD_LANGUAGE_ROLE);
	}

	@Override
	public Boolean hasAdd()
	{
		// Without project languages nothing can be added; otherwise the first language the user
		// may add ends the loop with true.
		if (projectLanguages == null)
		{
			return false;
		}
		for (TextContentLanguage language : projectLanguages)
		{
			if (canAdd(language.getLanguageCode()).getLeft())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public Pair<Boolean, ErrorTag> hasReview(String langCode)
	{
		// Review and edit check the language role first and only then call checkWcrAndLatest, so a
		// missing role is reported before an old version, unlike in canManage.
		UserLanguagePermissions permissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (permissions == null)
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!permissions.hasReviewPermission())
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_APPROVAL_ROLE);
		}
		return checkWcrAndLatest();
	}

	@Override
	public Pair<Boolean, ErrorTag> hasEdit(String langCode)
	{
		UserLanguagePermissions permissions = userLanguagePermissions == null ? null : userLanguagePermissions.get(langCode);
		if (permissions == null)
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NOT_CALCULATED);
		}
		if (!permissions.hasEditPermission())
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_NO_EDITOR_ROLE);
		}
		return checkWcrAndLatest();
	}

	private Pair<Boolean, ErrorTag> checkWcrAndLatest()
	{
		// WCR rights are checked before the latest-version test, the reverse of canManage.
		Pair<Boolean, ErrorTag> result = hasProperWcrPermissions();
		if (!result.getLeft())
		{
			return result;
		}
		if (!isLatestDocVersion())
		{
			return new Pair<Boolean, ErrorTag>(false, ContentErrorTags.CONTENT_PERM_DOC_NOT_LATEST);
		}
		return new Pair<Boolean, ErrorTag>(true, null);
	}

	@Override
	public String getSearchSource()
	{
		return searchSource;
	}

	@Override
	public void setSearchSource(String searchSource)
	{
		this.searchSource = searchSource;
	}

	@Override
	public Boolean isInvariant()
	{
		return invariant != null && invariant;
	}

	/**
	 * Turning invariant on fails while the table has more than one master language; otherwise
	 * the translation elements of every cell are removed.
	 */
	@Override
	public void setInvariant(Boolean invariant)
	{
		// A null request or an unchanged value does nothing, so switching on an already invariant
		// table does not remove translations again.
		if (invariant == null || isInvariant() == invariant)
		{
			return;
		}
		if (invariant)
		{
			// At most one master language is allowed; with two, for example en in one cell and fr
			// in another, the call throws and nothing is changed.
			if (getMasterAndTransLangsAdded().getLeft().size() > 1)
			{
				throw new WebCenterRemoteException(ContentErrorTags.CONTENT_INVARIANT_ERROR);
			}
			for (TableTextContent cell : textContents)
			{
				// Translations are removed before the flag is set, and turning invariant off later
				// does not bring them back.
				cell.removeTranslationElements();
			}
		}
		this.invariant = invariant;
	}

	@Override
	public ContentApprovalType getApprovalType()
	{
		return approvalType;
	}

	@Override
	public void setApprovalType(ContentApprovalType approvalType)
	{
		this.approvalType = approvalType;
	}

	@Override
	public ContentTextType getType()
	{
		return type;
	}

	@Override
	public void setType(ContentTextType type)
	{
		// Unlike updateType, this only sets the field and leaves the cells' texts as they are. A
		// change to SMARTNAME also enables auto-suggest, while other changes leave auto-suggest
		// alone.
		if (this.type == type)
		{
			return;
		}
		this.type = type;
		if (type == ContentTextType.SMARTNAME)
		{
			setAutoSuggest(true);
		}
	}

	/**
	 * The cells convert their texts while the table still has the old type.
	 */
	@Override
	public void updateType(ContentTextType type)
	{
		if (this.type == type)
		{
			return;
		}
		// Unlike setType, this does not touch auto-suggest.
		for (TableTextContent cell : textContents)
		{
			cell.processTypeChange(type);
		}
		this.type = type;
	}

	@Override
	public String getLocationListAsJSON() throws JSONException
	{
		JSONObject json = new JSONObject();
		for (TableTextContent cell : textContents)
		{
			// Each cell's JSON string is parsed back into an object so that cell objects nest
			// under their content ids. Cells with equal content ids overwrite each other, and a
			// JSONException from any cell aborts the whole call.
			json.put(cell.getContentId(), new JSONObject(cell.getLocationListAsJSON()));
		}
		return json.toString();
	}

	@Override
	public Integer getInstanceId()
	{
		// A table has no instance id of its own, so callers always get null.
		return null;
	}

	@Override
	public Boolean isAutoSuggestEnabled()
	{
		return autoSuggest == null || autoSuggest;
	}

	@Override
	public void setAutoSuggest(Boolean autoSuggest)
	{
		this.autoSuggest = autoSuggest;
	}

	@Override
	public Set<SmartName> getSmartReferences()
	{
		// A HashSet merges the references that the equals of SmartName treats as the same, so a
		// name used in several cells is listed once.
		Set<SmartName> references = new HashSet<SmartName>();
		for (TableTextContent cell : textContents)
		{
			references.addAll(cell.getSmartReferences());
		}
		return references;
	}

	@Override
	public Boolean isAllowInheritContentEnabled()
	{
		return allowInheritContent != null && allowInheritContent;
	}

	@Override
	public void setAllowInheritContent(Boolean allowInheritContent)
	{
		this.allowInheritContent = allowInheritContent;
	}

	@Override
	public String getInheritContentFrom()
	{
		return inheritContentFrom == null ? TextContentConstants.NONE : inheritContentFrom;
	}

	@Override
	public void setInheritContentFrom(String inheritContentFrom)
	{
		this.inheritContentFrom = inheritContentFrom;
	}

	/**
	 * The master and translation languages of all cells, each language once, in cell order.
	 */
	@Override
	public Pair<List<String>, List<String>> getMasterAndTransLangsAdded()
	{
		// Lists rather than sets keep first-seen order. For example, cells with an en master and
		// de and fr translations, followed by a cell with an fr master, give masters [en, fr] and
		// translations [de, fr]; a language can appear in both lists.
		List<String> masters = new ArrayList<String>();
		List<String> translations = new ArrayList<String>();
		for (TableTextContent cell : textContents)
		{
			for (TextContentElement element : cell)
			{
				List<String> target = element.isMaster() ? masters : translations;
				if (!target.contains(element.getLanguage()))
				{
					target.add(element.getLanguage());
				}
			}
		}
		return new Pair<List<String>, List<String>>(masters, translations);
	}

	@Override
	public void updateParentContentForElements()
	{
		for (TableTextContent cell : textContents)
		{
			cell.setParentTable(this);
			cell.updateParentContentForElements();
		}
	}

	public ContentLayoutType getLayoutType()
	{
		return layoutType;
	}

	public void setLayoutType(ContentLayoutType layoutType)
	{
		this.layoutType = layoutType;
	}

	public TableLayout getLayout()
	{
		return layout;
	}

	public void setLayout(TableLayout layout)
	{
		this.layout = layout;
	}

	public TableLanguageLayoutView getLanguageLayout()
	{
		return languageLayout;
	}

	/**
	 * The old layout of all languages gives way to the layout of one language; the cells follow
	 * it in whether they are hidden.
	 */
	public void setLanguageLayout(TableLanguageLayoutView languageLayout)
	{
		this.languageLayout = languageLayout;
		this.layout = null;
		for (TableTextContent cell : textContents)
		{
			// Visibility is refreshed only after both fields have changed, so the cells see the
			// new language layout and no general layout.
			cell.updateVisibility();
		}
	}

	/**
	 * JAXB calls this after the children: the cells were read before the layout, so their
	 * visibility is taken again now.
	 */
	public void afterUnmarshal(Unmarshaller unmarshaller, Object parent)
	{
		for (TableTextContent cell : textContents)
		{
			cell.updateVisibility();
		}
	}

	public void removeLanguageLayout()
	{
		// Dropping both layouts makes every cell visible again, but the state is not recomputed
		// here; the newly visible cells count at the next updateDocumentState.
		this.languageLayout = null;
		this.layout = null;
		for (TableTextContent cell : textContents)
		{
			cell.setHidden(false);
		}
	}

	public LanguagesInfo getLanguagesInfo()
	{
		return languagesInfo;
	}

	public void addLanguageInfo(String language)
	{
		// Duplicates are ignored, so the list holds each added language once, in the order it was
		// first added.
		if (!languagesInfo.getLanguages().contains(language))
		{
			languagesInfo.getLanguages().add(language);
		}
	}

	public void removeLanguageInfo(String language)
	{
		// List.remove(Object) removes the first equal entry, and a language not in the list is
		// ignored.
		languagesInfo.getLanguages().remove(language);
	}

	public void ClearTableContentComments()
	{
		for (TableTextContent cell : textContents)
		{
			cell.clearTextContentElementComments();
		}
	}

	public void resetTableContentDocumentStatusToDraft(boolean clearComments)
	{
		// Each cell resets its elements and clears comments when asked; the table state is then
		// set straight to DRAFT rather than recomputed.
		for (TableTextContent cell : textContents)
		{
			cell.resetTextContentDocumentStatusToDraft(clearComments);
		}
		state = ContentState.DRAFT;
	}

	/**
	 * The cells are cloned against the clone.
	 */
	@Override
	public TableContent clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so the lists are replaced below, while the layout,
		// the language layout and the transient permission objects stay shared with the original.
		TableContent clone = (TableContent) super.clone();
		List<TableTextContent> cells = new ArrayList<TableTextContent>();
		for (TableTextContent cell : textContents)
		{
			cells.add(cell.clone(clone));
		}
		clone.textContents = cells;
		// A fresh LanguagesInfo with a copied list lets the two tables add or remove languages
		// independently.
		if (languagesInfo != null)
		{
			clone.languagesInfo = new LanguagesInfo();
			clone.languagesInfo.languages = new ArrayList<String>(languagesInfo.getLanguages());
		}
		// Permissions are cloned one by one; a null list stays null in the clone, where
		// getPermission creates one on demand.
		if (permission != null)
		{
			List<TextContentPermission> permissions = new ArrayList<TextContentPermission>();
			for (TextContentPermission textContentPermission : permission)
			{
				permissions.add(textContentPermission.clone());
			}
			clone.permission = permissions;
		}
		return clone;
	}
}
