/*
 * Catalogs smart names by section and answers two questions: which names are available and what
 * detailed text describes a given name. Each Section constructor appends itself to SECTIONS unless
 * flagged disabled, so the list fills during static initialization in declaration order.
 * getAllAvailableSmartNames merges the names of every registered section. getDetailedName asks the
 * sections in list order and uses the first one that claims the name. The two attribute sections
 * build their names on every call from attributes loaded through AttributeListDB, and they
 * recognize names by prefix instead of searching that list.
 */
package com.dorviza.webcenter.smartnames;

import com.dorviza.webcenter.cache.PCMLicense;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeListDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public final class SmartNameDictionary {
	/**
	 * Because the constructors are private, sections can only be created by code inside
	 * SmartNameDictionary.
	 */
	public static abstract class Section {	
		private final String name;
		private final String nameLangTag;
		
		/**
		 * The name doubles as the language tag.
		 */
		private Section(String name) {
			this(name, name);
		}		
		
		
		// Registers the section in SECTIONS unless it is disabled
		private Section(String name, String nameLangTag, boolean disabled) {
			this.name = name;
			this.nameLangTag = nameLangTag;
			
			if (!disabled) {
				// Appending during construction makes SECTIONS order match declaration order, and
				// that order decides which section getDetailedName consults first.
				SECTIONS.add(this);
			}
		}
		
		private Section(String name, String nameLangTag) {
			this(name, nameLangTag, false);
		}
		
		
		public abstract List<SmartName> getSmartNames(AppContext ctx);
				
		
		/**
		 * Matching uses getName alone, so arguments are ignored, and every check calls
		 * getSmartNames; the attribute sections override this, so a lookup against them does not
		 * load attributes.
		 */
		public boolean isAssociatedWith(AppContext ctx, SmartName name) {
			for (SmartName smartName : getSmartNames(ctx)) {
				if (smartName.getName().equals(name.getName())) {
					return true;
				}
			}
			
			return false;
		}
		
		
		/**
		 * The default detail text is the full name, the same fallback getDetailedName uses when no
		 * section matches.
		 */
		public String getDetailedNameFor( AppContext ctx, SmartName name ) {
			return name.getFullName();
		}
		

		public String getName() {
			return name;
		}

		public String getLangTag() {
			return nameLangTag;
		}
	}
	
	
	/**
	 * This must be declared before any Section constant, because static fields initialize in
	 * textual order; a section created earlier would call add on a still-null list and class
	 * initialization would fail.
	 */
	public static final List<Section> SECTIONS = new ArrayList<Section>();
	
	
	
	public static final SmartName REQUESTOR_USER_NAME = new SmartName("Requestor User Name");
	public static final SmartName REQUESTOR_FIRST_NAME = new SmartName("Requestor First Name");
	public static final SmartName REQUESTOR_LAST_NAME = new SmartName("Requestor Last Name");
	public static final SmartName REQUESTOR_LOCATION = new SmartName("Requestor Location");
	public static final SmartName REQUESTOR_COMPANY = new SmartName("Requestor Company");
	public static final SmartName REQUESTOR_COMPANY_LOCATION_CODE = new SmartName("Requestor Company Location Code");
	public static final Section USER_SMARTNAMES = new Section("USER", "SMARTNAME_SEC_USER") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(REQUESTOR_USER_NAME,
								 REQUESTOR_FIRST_NAME,
								 REQUESTOR_LAST_NAME,
								 REQUESTOR_LOCATION,
								 REQUESTOR_COMPANY,
								 REQUESTOR_COMPANY_LOCATION_CODE);
		}
	};

	
	
	public static final SmartName DOCUMENT_NAME = new SmartName("Document Name");
	public static final SmartName DOCUMENT_VERSION_ID = new SmartName("Document Version ID");
	public static final SmartName DOCUMENT_VERSION_ID_ALL_VERSIONS = new SmartName("All Document Version IDs of Document");
	public static final SmartName DOCUMENT_VERSION_ID_ALL_VERSIONS_EXCEPT_LATEST = new SmartName("All except Latest Document Version ID");
	public static final SmartName DOCUMENT_VERSION_NUMBER = new SmartName("Document Version Number");
	public static final SmartName DOCUMENT_VERSION_PROJECT = new SmartName("Document Version Project");
	public static final SmartName DOCUMENT_VERSION_REVISION = new SmartName("Document Version Revision");
	public static final Section DOCUMENT_SMARTNAMES = new Section("DOCUMENT", "SMARTNAME_SEC_DOCUMENT") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(DOCUMENT_NAME,
								 DOCUMENT_VERSION_ID,
								 DOCUMENT_VERSION_ID_ALL_VERSIONS,
								 DOCUMENT_VERSION_ID_ALL_VERSIONS_EXCEPT_LATEST,
								 DOCUMENT_VERSION_NUMBER,
								 DOCUMENT_VERSION_REVISION,
								 DOCUMENT_VERSION_PROJECT);
		}
	};
	
	
	
	public static final String DOCUMENT_VERSION_ATTRIBUTE_PREFIX = "DocAttr";
	public static final Section DOCUMENT_ATTRIBUTE_SMARTNAMES = new Section("DOCUMENT_ATTRIBUTES", "SMARTNAME_SEC_DOCUMENT_ATTRIBUTES") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return generateAttributeSmartNames(ctx, DOCUMENT_VERSION_ATTRIBUTE_PREFIX);
		}
		
		
		@Override
		public boolean isAssociatedWith(AppContext ctx, SmartName name) {
			// An exact comparison with the prefix, unlike the project attribute section, which
			// claims any name that starts with its prefix.
			return name.getName().equals(DOCUMENT_VERSION_ATTRIBUTE_PREFIX);
		}
		
		
		@Override
		public String getDetailedNameFor( AppContext ctx, SmartName name ) {
			// Example: a name whose getName is DocAttr and whose first argument is Color gives
			// "Document Attribute Color"; with no arguments, the full name is used.
			if (name.getName().equals(DOCUMENT_VERSION_ATTRIBUTE_PREFIX) && name.getArguments().size() > 0) {
				return "Document Attribute " + name.getArguments().get(0);
			}
			else {
				return super.getDetailedNameFor( ctx, name );
			}
		}
	};
	
	
	
	public static final SmartName PROJECT_NAME = new SmartName("Project Name");
	public static final SmartName PROJECT_ID = new SmartName("Project ID");
	public static final SmartName PROJECT_TEMPLATE_NAME = new SmartName("Project Template Name");
	public static final SmartName PARENT_PROJECT_ID = new SmartName("Parent Project ID");
	public static final SmartName PROJECT_MANAGER_NAME = new SmartName("Project Manager Name");
	public static final SmartName PROJECT_MANAGER_LAST_NAME = new SmartName("Project Manager Last Name");
	public static final SmartName PROJECT_MANAGER_LOCATION = new SmartName("Project Manager Location");
	public static final SmartName PROJECT_MANAGER_LOCATION_CODE = new SmartName("Project Manager Location Code");
	public static final SmartName PROJECT_CUSTOMER_LOCATION = new SmartName("Project Customer Location");
	public static final SmartName PROJECT_CUSTOMER_LOCATION_CODE = new SmartName("Project Customer Location Code");
	public static final SmartName CUSTOMER_NAME = new SmartName("Customer Name");
	
	public static final Section PROJECT_SMARTNAMES = new Section("PROJECT", "SMARTNAME_SEC_PROJECT") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(PROJECT_NAME,
								 PROJECT_ID,
								 PROJECT_TEMPLATE_NAME,
								 PARENT_PROJECT_ID,
								 PROJECT_MANAGER_NAME,
								 PROJECT_MANAGER_LAST_NAME,
			 					 PROJECT_MANAGER_LOCATION, 
			 					 PROJECT_MANAGER_LOCATION_CODE,
			 					 CUSTOMER_NAME);
		}
	};
	
	
	
	
	public static final SmartName LIST_LOOKUP = new SmartName("List");
	
	public static final Section OTHER_SMARTNAMES = new Section("OTHER", "SMARTNAME_SEC_OTHER") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(LIST_LOOKUP);
		}
	};
	
	
	
	public static final SmartName CONTENT_ELEMENT_TYPE = new SmartName("tcelementtype");
	public static final SmartName CONTENT_STATUS = new SmartName("tcstatus");
	public static final SmartName CONTENT_LANGUAGE_STATUS = new SmartName("tcelemstatus");
	public static final SmartName CONTENT_INVARIANT = new SmartName("tcinvariant");
	public static final SmartName CONTENT_APPROVALTYPE = new SmartName("tcapprovaltype");
	public static final SmartName CONTENT_MASTER_LANGUGAES = new SmartName("tcmasterlang");
	public static final SmartName CONTENT_TRANSLATION_LANGUGAES = new SmartName("tctranslang");
	public static final SmartName CONTENT_TEXT_VALUE = new SmartName("tctextvalue");
	public static final SmartName CONTENT_TABLE_VALUE = new SmartName("tctablevalue");
	public static final SmartName CONTENT_MAKE_SMART_REFERENCE = new SmartName("tcmakesmartreference");
	public static final SmartName CONTENT_SMART_REFERENCE = new SmartName("tcsmartreference");
	public static final SmartName CONTENT_DYNAMIC_SMART_REFERENCE = new SmartName("tcdynamicsmartreference");
	

	/**
	 * Passing true keeps this section out of SECTIONS, so getAllAvailableSmartNames never offers
	 * its names and getDetailedName never consults it.
	 */
	public static final Section CONTENT_SMARTNAMES = new Section("TEXTCONTENT", "SMARTNAME_SEC_TEXTCONTENT", true) {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(CONTENT_ELEMENT_TYPE,
								 CONTENT_STATUS,
								 CONTENT_LANGUAGE_STATUS,
								 CONTENT_INVARIANT,
								 CONTENT_APPROVALTYPE,
								 CONTENT_MASTER_LANGUGAES,
								 CONTENT_TRANSLATION_LANGUGAES,
			 					 CONTENT_TEXT_VALUE, 
			 					 CONTENT_TABLE_VALUE,
			 					 CONTENT_MAKE_SMART_REFERENCE,
			 					 CONTENT_SMART_REFERENCE,
			 					 CONTENT_DYNAMIC_SMART_REFERENCE);		
		}
	};
	
	
	
	public static final SmartName CONTENT_ELEMENT_TYPE_SEARCH = new SmartName("Element Type");
	public static final SmartName CONTENT_MASTER_LANGUGAES_SEARCH = new SmartName("Master Languages");
	public static final SmartName CONTENT_TRANSLATION_LANGUGAES_SEARCH = new SmartName("Translation Languages");
	
	/**
	 * The license check runs once, when the class initializes; this section shares its name and
	 * language tag with CONTENT_SMARTNAMES and is registered only if a license is present at that
	 * moment.
	 */
	public static final Section CONTENT_SMARTNAMES_SEARCH = new Section("TEXTCONTENT", "SMARTNAME_SEC_TEXTCONTENT", !PCMLicense.hasLicense()) {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return Arrays.asList(CONTENT_ELEMENT_TYPE_SEARCH,
								 CONTENT_MASTER_LANGUGAES_SEARCH,
								 CONTENT_TRANSLATION_LANGUGAES_SEARCH);			
		}
	};	
	
	
	/**
	 * Loads the attribute list and turns each attribute into a smart name built from the given
	 * prefix and the attribute's name, so an empty list yields an empty result; a new
	 * AttributeListDB is created and loaded on every call.
	 */
	private static List<SmartName> generateAttributeSmartNames(AppContext ctx, String prefix) {
		List<SmartName> names = new ArrayList<SmartName>();
		
		try {
			AttributeListDB listDB = new AttributeListDB();
			Vector<Attribute> attributeList = new Vector<Attribute>();
			
			listDB.loadList(ctx, attributeList, null);
			
			for (Attribute attribute : attributeList) {
				names.add(new SmartName(prefix, attribute.getName()));
			}

			
			return names;
		} 
		
		catch (SQLException e) {
			// SQLException is caught before the general Exception handler so that it keeps its own
			// SQL tag; in both cases only the message is logged and passed on, not the exception
			// itself.
			LogMgr.getLogger(SmartNameDictionary.class).log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e.getMessage());
		}
		
		catch (Exception e) {
			LogMgr.getLogger(SmartNameDictionary.class).log(Level.SEVERE, e.getMessage());
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e.getMessage());
		}
	}
	
	
	
	public static final String PROJECT_ATTRIBUTE_PREFIX = "ProjAttr";
	public static final Section PROJECT_ATTRIBUTE_SMARTNAMES = new Section("PROJECT_ATTRIBUTES", "SMARTNAME_SEC_PROJECT_ATTRIBUTES") {
		@Override
		public List<SmartName> getSmartNames(AppContext ctx) {
			return generateAttributeSmartNames(ctx, PROJECT_ATTRIBUTE_PREFIX);
		}

		
		@Override
		public boolean isAssociatedWith(AppContext ctx, SmartName name) {
			// Any name whose getName starts with ProjAttr is claimed here, but getDetailedNameFor
			// below formats only names equal to the prefix; any other claimed name falls back to
			// its full name.
			return name.getName().startsWith(PROJECT_ATTRIBUTE_PREFIX);
		}
		
		
		@Override
		public String getDetailedNameFor( AppContext ctx, SmartName name ) {
			if (name.getName().equals(PROJECT_ATTRIBUTE_PREFIX) && name.getArguments().size() > 0) {
				return "Project Attribute " + name.getArguments().get(0);
			}
			else {
				return super.getDetailedNameFor( ctx, name );
			}
		}
	};	
	
	

	
	/**
	 * Walks SECTIONS in registration order and returns the text of the first section that claims
	 * the name. For example, a DocAttr name passes the user and document sections and is claimed
	 * by the document attribute section. A name that no section claims falls back to its full
	 * name.
	 */
	public static final String getDetailedName(AppContext ctx, SmartName name) {
		for (Section section : SECTIONS) {
			if (section.isAssociatedWith( ctx, name) ) {
				return section.getDetailedNameFor( ctx, name );
			}
		}
		
		return name.getFullName();
	}
	
	
	
	
	/**
	 * The HashSet keeps one copy of entries equal under SmartName's equals and hashCode and does
	 * not keep order; attribute load failures propagate as WebCenterRemoteException.
	 */
	public static final Set<SmartName> getAllAvailableSmartNames(AppContext ctx) {
		Set<SmartName> names = new HashSet<SmartName>();
		
		for (Section section : SECTIONS) {
			names.addAll( section.getSmartNames(ctx));
		}
		
		return names;
	}
}
