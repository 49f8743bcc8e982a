/*
 * Each constant names a kind of database item that a search field's dropdown values can point to.
 * Each carries an external reference type used by migration (or null), a strict-dependency flag,
 * an id-format flag and a readable label, and the constructor chosen decides whether it is used
 * for import and export. Constants with overridden resolvers turn an id into a name, and a name
 * into an id, through a SearchConfigAPI lookup. The lookup returns null when nothing is found and
 * an empty string when the item exists but lacks the requested value. getXmlName and fromXmlName
 * convert between a constant and its lowercase XML form.
 */
package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.dashboard.Dashboard;
import com.dorviza.webcenter.migration.ExternalReferenceTypeEnum;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CustomProjectStatus;
import com.dorviza.webcenter.src.root.Group;
import com.dorviza.webcenter.src.root.Template;
import com.dorviza.webcenter.src.root.WcStatus;
import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * Enum containing all references to DB entries used for dropdown values
 *
 */
public enum SearchFieldDatabaseReference {
    
    /**
     * Built with the three-argument constructor, so its readable name is empty, it counts as used
     * for import/export, and it keeps the base resolvers that always return null.
     */
    ROMD(null, true, false),
    /**
     * Unlike the other overriding constants, both resolvers pass the API result through unchanged,
     * so this constant gets none of the null-to-empty mapping.
     */
    PCM_ELEM_TYPE(null, false, false, "Element Type") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            return api.getElementType(id);
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            return api.getElementTypeByName(name);
        }
    },
    /**
     * PCM_LANGUAGE and LIST have no overrides and resolve to null; PROJECT_TEMPLATE has no
     * external reference type yet is still marked for import/export by the four-argument
     * constructor.
     */
    PCM_LANGUAGE(null, false, false), LIST(null, false, false), PROJECT_TEMPLATE(null, false, true, "Project Template") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Template template = api.getProjectTemplate(id);
            // Returning null here and an empty string below lets a caller tell a template that was
            // not found from one that was found but has no name.
            if (template == null) {
                return null;
            }
            final String name = template.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Template template = api.getProjectTemplateByName(name);
            if (template == null) {
                return null;
            }
            final String newId = template.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    /**
     * Every lookup-based override below follows the same pattern: a null entity gives null, a null
     * name or object id gives "", and anything else is returned as is.
     */
    ATTRIBUTE(ExternalReferenceTypeEnum.ATTRIBUTE, true, true, "Attribute") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Attribute attr = api.getAttribute(id);
            if (attr == null) {
                return null;
            }
            final String name = attr.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Attribute attr = api.getAttributeByName(name);
            if (attr == null) {
                return null;
            }
            final String newId = attr.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    /**
     * Shares the ATTRIBUTE external reference type and the same attribute lookups, so it resolves
     * exactly like ATTRIBUTE and differs only in readable name and XML name.
     */
    SPECIFICATION(ExternalReferenceTypeEnum.ATTRIBUTE, true, true, "Specification") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Attribute attr = api.getAttribute(id);
            if (attr == null) {
                return null;
            }
            final String name = attr.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Attribute attr = api.getAttributeByName(name);
            if (attr == null) {
                return null;
            }
            final String newId = attr.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    
    ATTRIBUTE_CATEGORY(ExternalReferenceTypeEnum.ATTRIBUTE_CATEGORY, true, true, "Attribute Category") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Category cat = api.getCategory(id);
            if (cat == null) {
                return null;
            }
            final String name = cat.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Category cat = api.getCategoryByName(name);
            if (cat == null) {
                return null;
            }
            final String newId = cat.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    ROLE(ExternalReferenceTypeEnum.ROLE_GROUP, true, true, "Role") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Group role = api.getRole(id);
            if (role == null) {
                return null;
            }
            final String name = role.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Group role = api.getRoleByName(name);
            if (role == null) {
                return null;
            }
            final String newId = role.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    /**
     * Status and task type entities expose their label through getStatusName or getTaskTypeName
     * rather than getName, so these overrides read those getters.
     */
    PROJECT_STATUS(ExternalReferenceTypeEnum.PROJECT_STATUS, false, true, "Project Status") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final CustomProjectStatus projStatus = api.getProjectStatus(id);
            if (projStatus == null) {
                return null;
            }
            final String name = projStatus.getStatusName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final CustomProjectStatus projStatus = api.getProjectStatusByName(name);
            if (projStatus == null) {
                return null;
            }
            final String newId = projStatus.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    TASK_STATUS(ExternalReferenceTypeEnum.TASK_STATUS, false, true, "Task Status") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final WcStatus taskStatus = api.getTaskStatus(id);
            if (taskStatus == null) {
                return null;
            }
            final String name = taskStatus.getStatusName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final WcStatus taskStatus = api.getTaskStatusByName(name);
            if (taskStatus == null) {
                return null;
            }
            final String newId = taskStatus.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    TASK_TYPE(ExternalReferenceTypeEnum.TASK_TYPE, false, true, "Task Type") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final WcTaskType taskType = api.getTaskType(id);
            if (taskType == null) {
                return null;
            }
            final String name = taskType.getTaskTypeName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final WcTaskType taskType = api.getTaskTypeByName(name);
            if (taskType == null) {
                return null;
            }
            final String newId = taskType.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    DETAILSDASHBOARD(ExternalReferenceTypeEnum.DETAILSDASHBOARD, false, true, "Dashboard") {
        @Override
        public String resolveIdToName(SearchConfigAPI api, String id) {
            final Dashboard detailsDashboard = api.getDetailsDashboard(id);
            if (detailsDashboard == null) {
                return null;
            }
            final String name = detailsDashboard.getName();
            return name == null ? "" : name;
        }
        
        @Override
        public String resolveNameToId(SearchConfigAPI api, String name) {
            final Dashboard detailsDashboard = api.getDetailsDashboardByName(name);
            if (detailsDashboard == null) {
                return null;
            }
            final String newId = detailsDashboard.getObjectID();
            return newId == null ? "" : newId;
        }
    },
    /**
     * These have an external reference type but no resolvers, so resolveIdToName and
     * resolveNameToId return null for them.
     */
    SAVED_SEARCH(ExternalReferenceTypeEnum.SAVED_SEARCH, false, false),
    ICON(ExternalReferenceTypeEnum.ICON, false, false),
    
    /**
     * The boolean constructor gives no external reference type, no strict dependency, no
     * import/export use and an empty readable name; both constants pass true for the id format.
     */
    RESTRICTED_SET(true), OTHERDBITEM(true);
    
    private final ExternalReferenceTypeEnum externalReferenceType;
    private final boolean strictDepdendency;
    private final boolean isInIdFormat;
    private final boolean useForImportExport;
    private final String readableName;
    
    SearchFieldDatabaseReference(ExternalReferenceTypeEnum externalReferenceType, boolean strictDepdendency,
            boolean isInIdFormat) {
        this(externalReferenceType, strictDepdendency, isInIdFormat, "");
    }
    
    SearchFieldDatabaseReference(ExternalReferenceTypeEnum externalReferenceType, boolean strictDepdendency,
            boolean isInIdFormat, String readableName) {
        this.externalReferenceType = externalReferenceType;
        this.strictDepdendency = strictDepdendency;
        this.isInIdFormat = isInIdFormat;
        // Any constant built through this constructor is used for import/export, including ones
        // whose external reference type is null, such as ROMD or LIST.
        this.useForImportExport = true;
        this.readableName = readableName;
    }
    
    /**
     * The only constructor that sets useForImportExport to false; it is used by RESTRICTED_SET and
     * OTHERDBITEM.
     */
    private SearchFieldDatabaseReference(boolean isInIdFormat) {
        this.externalReferenceType = null;
        this.strictDepdendency = false;
        this.isInIdFormat = isInIdFormat;
        this.useForImportExport = false;
        this.readableName = "";
    }
    
    public ExternalReferenceTypeEnum getExternalReferenceType() {
        return externalReferenceType;
    }
    
    public boolean isUsedForImportExport() {
        return useForImportExport;
    }
    
    public boolean isInIdFormat() {
        return isInIdFormat;
    }
    
    public boolean isStrictDepdendency() {
        return strictDepdendency;
    }
    
    /**
     * False for ROMD, PCM_ELEM_TYPE, PCM_LANGUAGE, LIST, PROJECT_TEMPLATE, RESTRICTED_SET and
     * OTHERDBITEM, which were all given a null type.
     */
    public boolean hasMatchingExternalReferenceType() {
        return externalReferenceType != null;
    }
    
    public String getXmlName() {
        // No constant overrides toString, so this is the constant name lowercased, for example
        // TASK_STATUS becomes "task_status".
        return toString().toLowerCase();
    }
    
    /**
     * The base result of null is the same value the overrides use for "not found", so callers
     * cannot tell an unsupported constant from a missing item.
     */
    public String resolveIdToName(SearchConfigAPI api, String id) {
        // Override to implement this...
        return null;
    }
    
    public String resolveNameToId(SearchConfigAPI api, String name) {
        // Override to implement this...
        return null;
    }
    
    public String getReadableName() {
        return readableName;
    }
    
    public static SearchFieldDatabaseReference fromXmlName(String xmlName) throws IllegalArgumentException {
        // Reverses getXmlName by uppercasing and calling valueOf, for example "task_status" gives
        // TASK_STATUS. A readable name such as "Task Status" throws IllegalArgumentException, and
        // a null argument fails on toUpperCase.
        return valueOf(xmlName.toUpperCase());
    }
}
