package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.audittrail.AuditableBaseObject;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchTypeCheckInfo;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named, serializable saved search with XML criteria, an owner, a scope and display flags.
 * Setters flag the object as modified only on a real change.
 */
public class SavedSearch extends AuditableBaseObject<SavedSearch> implements Serializable {

        private static final long serialVersionUID = -1380462248441810408L;

        /** Parameter to define which kind of search */
        public static final class SavedSearchTypes {

            public static final String ProjectSearchType = "project_search";
            public static final String DocSearchType = "every_doc_type_search";
            public static final String GraphicDocSearchType = "graphic_doc_type_search";
            public static final String TextDocSearchType = "text_doc_type_search";
            public static final String GraphicImageDocSearchType = "graphicimage_doc_type_search";
            public static final String TaskSearchType = "wctask_search";
        }

        /**
         * Valid scopes run from 0 to LIMIT inclusive, and setScopeType ignores anything else. A
         * new scope value must stay within LIMIT or be accompanied by a raised LIMIT.
         */
        public static class ScopeTypes {

        /** the record can be seen by all users of the company/work group */
        public static final short GLOBAL = 0;

        /** the record can only be seen by its creator */
        public static final short PERSONAL = 1;

        /** all settings not greater than LIMIT but greater than -1 are valid scope settings */
        public static final short LIMIT = 1;
        }

        /** the name of the search */
        protected String _Name = "";
        /** an optional internationalization label for the name */
        protected String _NameI18nLabel = "";
        /* the type of the search */
        protected String _Type = "";
        /** the id of the user the search is bound to if it is not a global search for the whole workgroup */
        protected String _UserID = "";
        /** the search criteria */
        protected String _XmlCriteria = "";
        /** see ScopeTypes for legal settings */
        protected short _ScopeType = ScopeTypes.PERSONAL;
        /** true if XmLCriteria contains LIST criteria, otherwise false */
        protected boolean _isSmartNameContext = false;
        /** true if the search has conditional formatting data */
        protected boolean _hasConditionalFormatting = false;
        /**
         * Additional data when the search type is checked.
         */
        protected SearchTypeCheckInfo _TypeCheckData = null;

        /** default Constructor
         */
        public SavedSearch() {
            super();
        }


        /** Constructor for a global smart name search of the given type and criteria
         * @param type
         * @param xmlCriteria
         */
        public SavedSearch(String type, String xmlCriteria) {
            // The values go through the setters, so a new instance built this way is already
            // flagged modified by the type, scope and criteria changes.
            super();
            setType(type);
            setScopeType(SavedSearch.ScopeTypes.GLOBAL);
            setIsSmartNameContext(true);
            setHasConditionalFormatting(false);
            setXmlCriteria(xmlCriteria);
        }

        /**
         * clear the complete object to its initial settings
         */
        @Override
        public void clear() {
            // _TypeCheckData is not reset here, so it survives a clear.
            super.clear();
            _Name = ""; // the name of the search
            _NameI18nLabel = ""; // an optional internationalization label for the search name
            _Type = ""; // the type of the search
            _XmlCriteria = ""; // the search criteria
            _UserID = ""; // the creator/owner of the search (a user Id)
            _ScopeType = ScopeTypes.PERSONAL;
            _isSmartNameContext = false;
            _hasConditionalFormatting = false;
        }

        /** get the name of the search */
        public String getName() {
            return _Name;
        }

        /** set the name of the search */
        public void setName(String newName) {
            // A null value is ignored and the old value kept. The name is compared ignoring case,
            // so changing "Report" to "REPORT" is neither stored nor flagged as modified. Type and
            // user id behave the same way.
            if (null == newName) {
                return;
            }
            if (0 != newName.compareToIgnoreCase(_Name)) {
                _Name = newName;
                _Modified = true;
            }
        }

    /** get the optional internationalization label for the name */
    public String getNameI18nLabel() {
        return _NameI18nLabel;
    }

    /** set the optional internationalization label for the name */
    public void setNameI18nLabel(String newNameI18n) {
        if (null == newNameI18n) {
            return;
        }
        // The label is compared case-sensitively, as are the criteria, so a case-only change is
        // stored and flagged.
        if (0 != newNameI18n.compareTo(_NameI18nLabel)) {
            _NameI18nLabel = newNameI18n;
            _Modified = true;
        }
    }

    /** get the type of the search */
    public String getType() {
        return _Type;
    }

    /** set the type of the search */
    public void setType(String newType) {
        if (null == newType) {
            return;
        }
        if (0 != newType.compareToIgnoreCase(_Type)) {
            _Type = newType;
            _Modified = true;
        }
    }

    /** get the search criteria in XML format */
    public String getXmlCriteria() {
        return _XmlCriteria;
    }

    /** set the search criteria in XML format */
    public void setXmlCriteria(String newXmlCriteria) {
        if (null == newXmlCriteria) {
            return;
        }
        if (0 != newXmlCriteria.compareTo(_XmlCriteria)) {
            _XmlCriteria = newXmlCriteria;
            _Modified = true;
        }
    }

        /** get the id of the user the search is bound to if it is not a global search for the whole workgroup */
        public String getUserID() {
            return _UserID;
        }

        /** set the id of the user the search is bound to if it is not a global search for the whole workgroup */
        public void setUserID(String UserID) {
            if (null == UserID) {
                return;
            }
            if (0 != UserID.compareToIgnoreCase(_UserID)) {
                _UserID = UserID;
                _Modified = true;
            }
        }

        public boolean hasTypeCheckData() {
            return _TypeCheckData != null;
        }

        /**
         * This is the additional data required to check this against its search
         * type.
         *
         * @return the _TypeCheckData
         */
        public SearchTypeCheckInfo getTypeCheckData() {
            return _TypeCheckData;
        }

        /**
         * This is the additional data required to check this against its search
         * type.
         *
         * @param typeCheckData the _TypeCheckData to set
         */
        public void setTypeCheckData(SearchTypeCheckInfo typeCheckData) {
            this._TypeCheckData = typeCheckData;
        }

        /** Compare the object to the given object
         * @param savedSearch
         * @return true if the object properties are equal to the given object.
         */
        public boolean compareTo(SavedSearch savedSearch) {
            // Scope type and type check data are not compared here. The criteria are compared
            // ignoring case, although their setter treats a case change as a change.
            boolean retval = false;
            retval = super.compareTo(savedSearch);
            if (retval) {
                retval = 0 == _Name.compareToIgnoreCase(savedSearch.getName()) &&
                        0 == _NameI18nLabel.compareTo(savedSearch.getNameI18nLabel()) &&
                        0 == _Type.compareToIgnoreCase(savedSearch.getType()) &&
                        0 == _UserID.compareToIgnoreCase(savedSearch.getUserID()) && _isSmartNameContext == savedSearch.isSmartNameContext() &&
                        _hasConditionalFormatting == savedSearch.hasConditionalFormatting() &&
                        0 == _XmlCriteria.compareToIgnoreCase(savedSearch.getXmlCriteria());
            }
            return retval;
        }

        /**
         * copy the given instance into this instance
         * @param savedSearch
         */
        public void copy(SavedSearch savedSearch) {
            // Type check data is not copied and keeps this instance's value.
            super.copy(savedSearch);
            _Name = savedSearch.getName();
            _NameI18nLabel = savedSearch.getNameI18nLabel();
            _Type = savedSearch.getType();
            _ScopeType = savedSearch.getScopeType();
            _UserID = savedSearch.getUserID();
            _XmlCriteria = savedSearch.getXmlCriteria();
            _isSmartNameContext = savedSearch.isSmartNameContext();
            _hasConditionalFormatting = savedSearch.hasConditionalFormatting();
        }

        /** get the scope type (see ScopeTypes)
         * @return
         */
        public short getScopeType() {
            return _ScopeType;
        }

        /** set the scope type (see ScopeTypes)
         * @param scopeType
         */
        public void setScopeType(short scopeType) {
            // Out-of-range values such as -1 or 2 are dropped silently, leaving the scope and the
            // modified flag untouched.
            if (scopeType > -1 && scopeType <= ScopeTypes.LIMIT) {
                if (_ScopeType != scopeType) {
                    _ScopeType = scopeType;
                    _Modified = true;
                }
            }
        }

        /**
         * is XMLCriteria LIST criteria - SmartName (true) or search criteria (false)
         * @param flag is context list folder, so no search criteria
         */
        public void setIsSmartNameContext(boolean flag) {
            // Unlike the other setters, this one does not mark the object modified.
            // setHasConditionalFormatting behaves the same way.
            _isSmartNameContext = flag;
        }

        /**
         * check if XMLCriteria is LIST criteria - SmartName or search criteria
         * @return true if this is list folder, otherwise false
         */
        public boolean isSmartNameContext() {
            return _isSmartNameContext;
        }

        /**
         * @param flag
         * if true than the search contains conditional formatting data
         */
        public void setHasConditionalFormatting(boolean flag) {
            _hasConditionalFormatting = flag;
        }

        /**
         * @return if true the search has conditinal formatting data
         */
        public boolean hasConditionalFormatting() {
            return _hasConditionalFormatting;
        }

        /**
         * Compare the SavedSearch properties against those from another Saved Search. Do nothing with XMLCriteria and UserID.
         * @param otherObj
         * @return true if other SavedSearch have the same basic properties
         */
        public boolean compareBaseProperties(SavedSearch otherObj) {
            // Unlike compareTo, this includes the scope type. A null argument gives false.
            if (otherObj == null) {
                return false;
            }

            return getName().equalsIgnoreCase(otherObj.getName()) && getType().equalsIgnoreCase(otherObj.getType()) &&
                    getScopeType() == (otherObj.getScopeType()) && isSmartNameContext() == (otherObj.isSmartNameContext()) &&
                    hasConditionalFormatting() == (otherObj.hasConditionalFormatting());
        }

        @Override
        public boolean auditTrailEquals(SavedSearch other) {
            // For the audit trail only the criteria and the scope count as changes. The criteria
            // are compared exactly and null-safely here, but other itself must not be null.
            if(!Objects.equals(_XmlCriteria, other._XmlCriteria)) {
                return false;
            }
            if(_ScopeType != other._ScopeType) {
                return false;
            }
            return true;
        }
    }
