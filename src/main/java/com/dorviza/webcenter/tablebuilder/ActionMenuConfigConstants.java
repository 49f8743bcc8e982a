package com.dorviza.webcenter.tablebuilder;

/**
 * Config keys stored in an ActionMenuEntry's action config map. applyActionMenuXml fills them from
 * element paths inside a menuitem, so each value is the raw element text unless noted otherwise.
 */
public class ActionMenuConfigConstants {

	// Generic and core config settings
	public static final String ITEMNAME = "menuitemname"; // will reference
															// templates
															// elements
	public static final String LABELTAG = "menuitemlabeltag"; // Tag for
																// translation
	public static final String ICONNAME = "menuitemiconname"; // Tag name
	public static final String ICONFAMILY = "menuitemiconfamily"; // Icon family
																	// prefix,
																	// e.g.
																	// fa_ or
																	// material-
																	// .
	public static final String ACTIONTAG = "menuitemactiontag"; // Tag to filter
																// menu items
	public static final String ACTIONTYPE = "menuitemactiontype"; // One of:
																	// ACTIONTYPE_VALUE_*

	public static final String ACTIONTYPE_VALUE_BUILTIN = "builtin";
	/**
	 * The ACTIONTYPE_VALUE_* strings equal the child element names under actiontype, because
	 * ACTIONTYPE stores those element names rather than text. applyActionMenuXml also compares
	 * against the literal "builtin", so this value must stay in step with it.
	 */
	public static final String ACTIONTYPE_VALUE_JAVASCRIPT = "javascript";
	public static final String ACTIONTYPE_VALUE_STARTWORKFLOW = "start_workflow";
	public static final String ACTIONTYPE_VALUE_ASSISTEDQA = "assistedqa";
	public static final String ACTIONTYPE_VALUE_CREATETASKACTION = "create_task";

	/**
	 * Value is the unparsed text of action/actionpriority.
	 */
	public static final String DISPLAYPRIORITY = "menuitemactionpriority";
	// Display priority values, stored as numeric strings
	public static final String DISPLAYPRIORITY_PRIMARY = "2";
	/**
	 * Kept as strings, so any ordering by priority has to parse them first; e.g. "2" is primary
	 * and "-1" is more-actions-only.
	 */
	public static final String DISPLAYPRIORITY_SECONDARY = "1";
	public static final String DISPLAYPRIORITY_NORMAL = "0";
	public static final String DISPLAYPRIORITY_MORE_ACTIONS_ONLY = "-1";

	/**
	 * Value is the name of the child element under renderingstyle. Several children are joined
	 * with ';', e.g. "icon_style;label_style".
	 */
	public static final String RENDERINGSTYLE = "menuitemactionrenderingstyle"; // One
																				// of
																				// RENDERINGSTYLE_*
	public static final String RENDERINGSTYLE_ICON = "icon_style";
	public static final String RENDERINGSTYLE_LABEL = "label_style";
	public static final String RENDERINGSTYLE_ICONANDLABEL = "iconlabel_style";

	/**
	 * Stored as the unparsed element text; no range is enforced when the XML is read.
	 */
	public static final String MINSELECTION = "menuitemactionselectionmin"; // Minimum
																			// number
																			// of
																			// selected
																			// rows
																			// :
																			// 0
																			// or
																			// more
	public static final String MAXSELECTION = "menuitemactionselectionmax"; // Maximum
																			// number
																			// of
																			// selected
																			// rows
																			// :
																			// 1
																			// or
																			// more;
																			// can
																			// use
																			// MAXSELECTION
																			// as
																			// CSV
																			// number,
																			// like
																			// "1,3,5,20"
	public static final String CSSCLASSNAME = "menuitemactionclass";
	/**
	 * Read from a charvisibility element placed directly under the menuitem, not under action.
	 */
	public static final String CHARVISIBILITY = "menuitemcharvisibility";

	// Action type specific settings
	public static final String BUILTINACTION_ACTIONNAME = "menuitemactionname"; // builtin
																				// action
																				// name
																				// /
																				// internal
																				// action
																				// id
	public static final String WORKFLOWACTION_BUNDLE = "startworkflowbundle";
	public static final String WORKFLOWACTION_TASKTYPE = "startworkflowtasktype";
	/**
	 * Holds the entire text content of the javascript element, including text from any child
	 * elements.
	 */
	public static final String JAVASCRIPTACTION_SCRIPT = "javascriptactionscript"; // In
																					// webcenter,
																					// used
																					// to
																					// reference
																					// script
																					// file
																					// id
	public static final String ASSISTEDQA_TOOL = "assistedqatool";
	/**
	 * These create_task keys are filled only from children of actiontype/create_task.
	 */
	public static final String CREATETASKACTION_TASKTYPE = "starttaskactiontasktype"; // create
																						// a
																						// task
																						// with
																						// the
																						// passed
																						// task
																						// type
	public static final String CREATETASKACTION_STARTOPTION = "starttaskactionstartoption"; // Same
																							// options
																							// as
																							// on
																							// project
																							// create
																							// task
																							// dialog
	public static final String CREATETASKACTION_HIDDENELEMENTS = "starttaskactionhiddenelements"; // Use
																									// this
																									// to
																									// make
																									// project
																									// fields
																									// invisible
																									// /
																									// read-only
																									// etc.
																									// Values
																									// passed
																									// as
																									// a
																									// json
																									// object
	public static final String CREATETASKACTION_EXECUTEONCREATE = "starttaskactionexecuteoncreate"; // run those script
																									// nodes after task
																									// creation.
																									// Script nodes are
																									// filtered by the
																									// passed string
																									// like
																									// 'PRE_CREATE_TASK,
																									// PRE_START_TASK'

}
