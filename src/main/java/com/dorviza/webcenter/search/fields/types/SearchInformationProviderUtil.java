/*
 * Two static helpers fill in document search configuration in place and return nothing. One adds
 * approval-status choices to a field's dropdown, split over two values groups and tagged with
 * per-status label, colour and icon. The other builds inline action menus for document search
 * results and appends them to the caller's list. Each menu entry is gated by a configuration
 * setting name, by data tags on the result row, and sometimes by a permission.
 */
package com.dorviza.webcenter.search.fields.types;

import com.dorviza.webcenter.search.fields.SearchField;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownConfig;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntry;
import com.dorviza.webcenter.search.fields.SearchFieldDropdownEntryScope;
import com.dorviza.webcenter.src.search.IndexConstants;
import com.dorviza.webcenter.src.util.i18n.LabelEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenu;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntry;
import com.dorviza.webcenter.tablebuilder.ActionMenuEntryPermission;
import com.dorviza.webcenter.tablebuilder.ActionMenuType;

import java.util.List;
import java.util.function.BiFunction;

public class SearchInformationProviderUtil {

    /**
     * Order matters here, because addValue always writes into whichever values group is currently
     * last. Each group must therefore be created before its entries are added. An unlabeled group
     * receives three aggregate statuses. A labeled group then receives nine individual statuses,
     * followed by EMPTY.
     */
    @SuppressWarnings("deprecation")
    public static void addDocApprovalValuesToTheDropdown(SearchField field){

        // adds the entry to the most recently added values group
        BiFunction<String, Boolean, SearchFieldDropdownConfig.DropdownValuesGroup> addValue = 
                (key, searchOnly) -> ((SearchFieldDropdownConfig.DropdownValuesGroup) field.getDropdownConfig().getValuesGroups(null).get(field.getDropdownConfig().getValuesGroups(null).size() - 1)).addDropdownStaticEntry(
                        new SearchFieldDropdownEntry(
                                LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", IndexConstants.getLabelConstantForDocApprovalStatus(key)),
                                null, 
                                key, 
                                "color", 
                                IndexConstants.getColorForDocApprovalStatus(key), 
                                "icon", 
                                IndexConstants.getIconForApprovalStatus(key)
                                ), searchOnly ? new SearchFieldDropdownEntryScope[] { SearchFieldDropdownEntryScope.FILTER } : null);


        // Without this call, the three aggregate entries would land in whichever group was
        // previously last in the config.
        field.getDropdownConfig().addValuesGroup();
        // Passing true gives the entry a FILTER-only scope, while false passes a null scope array.
        // The key is stored as the entry's value and is also the lookup key for its label, colour
        // and icon.
        addValue.apply("all_completed", true);
        addValue.apply("all_approved", true);
        addValue.apply("all_rejected", true);
        // Every entry from here on, including EMPTY, goes into this labeled group.
        field.getDropdownConfig().addValuesGroup(LabelEntry.makeTranslatedStringLabelEntry("JSP_Strings", "SEARCHCATEGORY_TASKSTATUSES_APPROVAL"));
        addValue.apply("pending", false);
        addValue.apply("notstarted_or_stopped", false);
        addValue.apply("waitingforworkflow", false);
        addValue.apply("approved", false);
        addValue.apply("force_approved", false);
        addValue.apply("approved_with_comments", false);
        addValue.apply("force_approved_with_comments", false);
        addValue.apply("rejected", false);
        addValue.apply("force_rejected", false);
        // EMPTY belongs to the labeled group, but unlike the statuses before it, it is
        // filter-only.
        addValue.apply("EMPTY", true);
    }

    /**
     * Appends two menus to the caller's list: an INLINE menu and an unnamed INLINE_NOMENUBUILDER
     * menu that gets the same entries. The INLINE menu is added to the list before it is filled,
     * so entries added afterwards are still seen through the list.
     */
    public static void addDocumentInlineActionMenu(List<ActionMenu> actionMenus){
        ActionMenu inlineActionMenu = new ActionMenu(ActionMenuType.INLINE, "DOC_SEARCHRESULTS_ITEM_ACTIONS");
        actionMenus.add(inlineActionMenu);

        // One variable is reused for every entry. Each new ActionMenuEntry replaces it only after
        // the previous entry was added, so no two menu positions share an object.
        ActionMenuEntry action;

        // Every entry in this menu requires the created data tag. Approve, reject and comment are
        // the only entries without doc_notURL. Instead, each of them requires doc_userCanApprove
        // and the APPROVE_OUTSIDE_VIEWER_ALLOWED permission.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_APPROVE", "docop_approve");
        action.setConfigurationSettingName("opt_approve");
        action.addActionConfig("menuitemlabeltag", "CAppApprove");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Appr12");
        action.addRequiredDataTag("doc_userCanApprove");
        action.addRequiredDataTag("created");
        action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_REJECT", "docop_reject");
        action.setConfigurationSettingName("opt_reject");
        action.addActionConfig("menuitemlabeltag", "CAppReject");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Reject12");
        action.addRequiredDataTag("doc_userCanApprove");
        action.addRequiredDataTag("created");
        action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_COMMENT", "docop_comment");
        action.setConfigurationSettingName("opt_comment");
        action.addActionConfig("menuitemlabeltag", "CAppComment");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Comment12");
        action.addRequiredDataTag("doc_userCanApprove");
        action.addRequiredDataTag("created"); 
        action.addRequiredPermissions(ActionMenuEntryPermission.APPROVE_OUTSIDE_VIEWER_ALLOWED);
        inlineActionMenu.add(action);

        // The 3D view needs doc_has3Dview on top of the usual tags, while the plain view below
        // needs only doc_notURL and created.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW3D", "docop_view3D");
        action.setConfigurationSettingName("opt_view3D");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSVIEW3D_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-3D12");
        action.addRequiredDataTag("doc_has3Dview");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEW", "docop_view");
        action.setConfigurationSettingName("opt_view");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSVIEWANNOTATE_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-View12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_OPENACAD", "docop_openacad");
        action.setConfigurationSettingName("opt_acad");
        action.addActionConfig("menuitemlabeltag", "DOCOPENINACAD");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-ACAD12");
        action.addRequiredDataTag("doc_hasArtiosCADOpenType");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOAD", "docop_download");
        action.setConfigurationSettingName("opt_download");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSDOWNLOAD_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Download12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // iseditaction is set to "1" only on the attributes, upload-version, rename and delete
        // entries.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ATTR", "docop_showattrs");
        action.setConfigurationSettingName("opt_attr");
        action.addActionConfig("menuitemlabeltag", "DOC_DEF_APPRIBUTES");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Attr12");
        action.addActionConfig("iseditaction", "1");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_VIEWAPPR", "docop_viewapprovalinfo");
        action.setConfigurationSettingName("opt_apprinfo");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSAPPINFO_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Info12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // This is the only entry gated by the REQUIRE_DOWNLOAD_LINK_GENERATION permission.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DOWNLOADLINK", "docop_maildownload");
        action.setConfigurationSettingName("opt_maildownload");
        action.addRequiredPermissions(ActionMenuEntryPermission.REQUIRE_DOWNLOAD_LINK_GENERATION);
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSSENDDOWNLOADLINK_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Mail-DlLink12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_MAILLINK", "docop_maillinkto");
        action.setConfigurationSettingName("opt_maillinkto");
        action.addActionConfig("menuitemlabeltag", "MAILTO");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Mail-Link12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // Uploading a version requires the document not to be locked by the current user and the
        // project to allow uploads. Lock and delete below require doc_notLocked instead.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_UPLOADVER", "docop_uploadversion");
        action.setConfigurationSettingName("opt_newversion");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSCHECKIN_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Upload12");
        action.addActionConfig("iseditaction", "1");
        action.addRequiredDataTag("doc_notLockedByCurrentUser");
        action.addRequiredDataTag("proj_projectCanUpload");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_LOCK", "docop_lockdocument");
        action.setConfigurationSettingName("opt_lock");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSCHECKOUT_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Lock12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("doc_notLocked");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_RENAME", "docop_renamedocument");
        action.setConfigurationSettingName("opt_rename");
        action.addActionConfig("menuitemlabeltag", "DOCDETAILSRENAME_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Rename12");
        action.addActionConfig("iseditaction", "1");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_ADDTOCART", "docop_addtocart");
        action.setConfigurationSettingName("opt_addtocart");
        action.addActionConfig("menuitemlabeltag", "ADDTOCART_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Cart12");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // Delete is the only entry requiring doc_canDelete, and it also needs doc_notLocked,
        // doc_notURL and created.
        action = new ActionMenuEntry("builtin:DOC_SEARCHRESULTS_ITEM_ACTION_DELETE", "docop_deletedoc");
        action.setConfigurationSettingName("opt_delete");
        action.addActionConfig("menuitemlabeltag", "DELETE_TAG");
        action.addActionConfig("menuitemiconname", "icon-WCR_Actions-Delete12");
        action.addActionConfig("iseditaction", "1");
        action.addRequiredDataTag("doc_canDelete");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("doc_notLocked");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // The three custom entries share the setting opt_custom and set no label or icon config.
        // Only start_workflow adds an itemidname of docversionid.
        action = new ActionMenuEntry("create_task", "custom_createtask_inline");
        action.setConfigurationSettingName("opt_custom");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("start_workflow", "custom_startworkflow");
        action.setConfigurationSettingName("opt_custom");
        action.addActionConfig("itemidname", "docversionid");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        action = new ActionMenuEntry("javascript", "custom_runjavascript_inline");
        action.setConfigurationSettingName("opt_custom");
        action.addRequiredDataTag("doc_notURL");
        action.addRequiredDataTag("created");
        inlineActionMenu.add(action);

        // This menu is filled by copying the first menu's entries at this point. Any entry added
        // to inlineActionMenu after this line would therefore be missing here.
        @SuppressWarnings("deprecation")
        ActionMenu inlineActionsNoMenuBuilder = new ActionMenu(ActionMenuType.INLINE_NOMENUBUILDER, null);
        inlineActionsNoMenuBuilder.entries.addAll(inlineActionMenu.entries);

        // Appended last, so the caller's list gains the INLINE menu followed by this copy.
        actionMenus.add(inlineActionsNoMenuBuilder);
    }

}
