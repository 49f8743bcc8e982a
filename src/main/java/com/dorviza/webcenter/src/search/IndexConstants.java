/*
 * Holds the shared names and numbers for the search index: index ids, Lucene field names and
 * suffixes, crawl and indexing-queue tuning bounds, and the approval status ids used for documents
 * and tasks. Alongside them sit static helpers that turn a status id into a colour, a label key, a
 * report name or an icon class, derive an index status from an approval cycle and status id, and
 * build duration and folder field values. The helpers hold no state of their own and rely only on
 * the constants here and on StringUtils. Most of them call equals on the argument, so a null id
 * throws NullPointerException. getDocApprovalStatusFromStatusAndCycle and
 * getTextContentDocumentStatus compare constant-first and return an empty string for null or
 * unknown input.
 */
package com.dorviza.webcenter.src.search;

import com.dorviza.util.StringUtils;

/**
 * Every field declared in an interface is implicitly public static final, so the modifiers written
 * on many later fields change nothing. Any class implementing this interface can use these names
 * unqualified. The static methods must be called through the interface name, as
 * IndexConstants.getColorForDocApprovalStatus(...), because static interface methods are not
 * inherited.
 */
public interface IndexConstants {
   /**
    * Index ids fall into two groups by prefix, five starting 00000_ and five starting 00001_. All
    * ten strings differ, so each constant names a separate index.
    */
   String PROJECT_INDEXNAME="00000_0000000001";
	  String TASK_INDEXNAME="00000_0000000002";
	  String DOCUMENT_INDEXNAME="00000_0000000003";
	  String DISCUSSIONTHREAD_INDEXNAME="00000_0000000004";
	  String PAGECONTENT_INDEXNAME="00000_0000000005";
	  String ACADARD_INDEXNAME="00001_0000000001";
	  String ACADMFG_INDEXNAME="00001_0000000002";
	  String ACADA3D_INDEXNAME="00001_0000000003";
	  String BSGRAPHIC_INDEXNAME="00001_0000000004";	 
	  String OTHER_INDEXNAME="00001_0000000005";	 


	
	  /**
	   * Looks up a hex colour by exact, case-sensitive comparison with the document approval
	   * status ids. For example, "force_approved" returns "#3e8c3e" and "EMPTY" returns "#efefef".
	   * Any id outside the ten listed, including the all_approved, all_rejected and all_completed
	   * aggregates, falls through to null. A null id throws NullPointerException at the first
	   * equals call.
	   */
	  public static String getColorForDocApprovalStatus(String id){
		  
			if(id.equals("rejected"))
			{
				return "#d43f3a";
			}
			else if(id.equals("pending"))
			{
				return "#46b8da";
			}
			else if(id.equals("approved"))
			{
				return "#4cae4c";
			}
			else if(id.equals("force_rejected"))
			{
				return "#b23232";
			}
			else if(id.equals("force_approved"))
			{
				return "#3e8c3e";
			}
			else if(id.equals("approved_with_comments"))
			{
				return "#eea236";
			}
			else if(id.equals("force_approved_with_comments"))
			{
				return "#cc852f";
			}
			else if(id.equals("notstarted_or_stopped"))
			{
				return "#b3b3b3";
			}
			else if(id.equals("waitingforworkflow"))
			{
				return "#8db4c3";
			}
			else if(id.equals("EMPTY"))
			{
				return "#efefef";
			}
			
			// Callers get null here, not an empty string, so they must check for null before
			// putting the result into markup.
			return null;
			
			
			
		}

		/**
		 * Maps a status id to a label key: the nine ids in APPROVALDOCSTATUS_LIST, plus EMPTY and
		 * the three all_* aggregates, thirteen in all. The keys follow no single pattern; some
		 * start with APPROVAL_ and others with CApp. A lookup that rebuilds a key from the id
		 * would therefore miss, and changing a key here needs the same exact string wherever it is
		 * resolved. Unknown ids return null, and null throws NullPointerException.
		 */
		public static String getLabelConstantForDocApprovalStatus(String id){
			
			if(id.equals("rejected"))
			{
				return "APPROVAL_REJECTED";
			}
			else if(id.equals("pending"))
			{
				return "APPROVAL_PENDING";
			}
			else if(id.equals("approved"))
			{
				return "APPROVAL_APPROVED";
			}
			else if(id.equals("force_rejected"))
			{
				return "APPROVAL_FORCED_REJ";
			}
			else if(id.equals("force_approved"))
			{
				return "APPROVAL_FORCED_APP";
			}
			else if(id.equals("approved_with_comments"))
			{
				return "APPROVAL_APPROVED_COMMENTS";
			}
			else if(id.equals("force_approved_with_comments"))
			{
				return "CAppForceApprovedConditional";
			}
			else if(id.equals("notstarted_or_stopped"))
			{
				return "CAppNotStartedOrStopped";
			}
			else if(id.equals("waitingforworkflow"))
			{
				return "APPROVAL_STATUS_WAITING_FOR_WORKFLOW";
			}
			else if(id.equals("EMPTY"))
			{
				return "CAppNotDefined";
			
			}
			else if(id.equals("all_approved"))
			{
				return "APPROVAL_ALL_APPROVED";
			}
			else if(id.equals("all_rejected"))
			{
				return "APPROVAL_ALL_REJECTED";
			}
			else if(id.equals("all_completed"))
			{
				return "APPROVAL_ALL_COMPLETED";
			}
			
			// Same contract as the colour lookup: an unknown id yields null, not an empty string.
			return null;
			
		}
		
		/* Constants related to Crawl parameter */
		  public static final int CRAWL_REBUILDINDEX = 1;
		  public static final int CRAWL_REPLACEINDEX = 2;
		  public static final int CRAWL_UPDATEINDEX  = 3;
		  /**
		   * The three crawl modes take the values 1 to 3. A value v is a valid mode exactly when
		   * MIN_CRAWL_OPTION <= v <= MAX_CRAWL_OPTION. Adding a mode means raising the maximum as
		   * well.
		   */
		  public static final int MIN_CRAWL_OPTION   = 1;
		  public static final int MAX_CRAWL_OPTION   = 3;

		  /* Query resolved to one of these types */
		  public static final int INDEX_ADD    	= 1;
		  /**
		   * The values 1, 2 and 4 each occupy a separate bit. An OR of any subset therefore gives
		   * a distinct number; for example, INDEX_ADD | INDEX_DELETE = 5.
		   */
		  public static final int INDEX_UPDATE 	= 2;
		  public static final int INDEX_DELETE 	= 4;

		  /* Lucene Doc indexing Queue FlushOption constants */
		  public static final int INDEX_Q_FLUSHOPT_NONE    	= 0;
		  public static final int INDEX_Q_FLUSHOPT_SIZE  	= 1;
		  public static final int INDEX_Q_FLUSHOPT_TIME  	= 2;
		  /**
		   * The default option equals INDEX_Q_FLUSHOPT_TIME, so queues flush by time unless
		   * configured otherwise.
		   */
		  public static final int INDEX_Q_FLUSHOPT_DEFOPTION= 2;

		  /* Lucene Doc indexing Queue FlushOption constants - min and max values */
		  public static final int INDEX_Q_FLUSHOPT_MINOPTION= 2;
		  public static final int INDEX_Q_FLUSHOPT_MAXOPTION= 2;

		  /* Lucene Doc indexing Queue Flush interval by size constants */
		  public static final int INDEX_Q_FLUSHINT_SIZE_DEFVALUE	= 5;
		  public static final int INDEX_Q_FLUSHINT_SIZE_MINVALUE	= 1;
		  public static final int INDEX_Q_FLUSHINT_SIZE_MAXVALUE	= 50;
		  /* Lucene Doc indexing Queue Flush interval by time constants */
		  public static final int INDEX_Q_FLUSHINT_TIME_DEFVALUE	= 30;
		  /**
		   * The time interval defaults to 30 and must lie between 20 and 1800 inclusive. The
		   * default is the same number as INDEX_Q_FLUSHOPT_DEFINT.
		   */
		  public static final int INDEX_Q_FLUSHINT_TIME_MINVALUE	= 20;
		  public static final int INDEX_Q_FLUSHINT_TIME_MAXVALUE	= 1800;
		  /* Default Flush Interval for Queue processing */
		  public static final int INDEX_Q_FLUSHOPT_DEFINT		= 30;

		  /* Optimize at least this many deleted documents */
		  public static final int INDEX_OPTIMIZEINT_NONE	= 0;
		  /**
		   * Zero is the "none" setting and 100 is the default threshold for the deleted-document
		   * optimise count.
		   */
		  public static final int INDEX_OPTIMIZEINT_DEFVALUE= 100;

		  /* Default number of PoolSearch Processes */
		  public static final int INDEX_NUMPOOLSEARCHERS_DEFVALUE	= 2;
		  /**
		   * The pool searcher count defaults to 2 and must lie between 1 and 5 inclusive.
		   */
		  public static final int INDEX_NUMPOOLSEARCHERS_MINVALUE	= 1;
		  public static final int INDEX_NUMPOOLSEARCHERS_MAXVALUE	= 5;

		  /* Search criteria is empty constants */
		  public static final int INDEX_EMPTYCRITERIA_UNKNOWN		= 0;
		  /**
		   * There are three states: 0 means not yet decided, 1 means an empty criteria matches
		   * everything, and 2 means it matches nothing.
		   */
		  public static final int INDEX_EMPTYCRITERIA_ALL	= 1;
		  public static final int INDEX_EMPTYCRITERIA_NONE	= 2;

		  /* Lucene Doc Indexing Thread wait counter options */
		  public static final int INDEX_WAIT_DECREMENT	= -1;
		  /**
		   * The options are the signed steps -1, 0 and +1. Adding the option to a counter moves
		   * the counter by that amount, and the no-op leaves it unchanged.
		   */
		  public static final int INDEX_WAIT_NOOP		= 0;
		  public static final int INDEX_WAIT_INCREMENT	= 1;

		  /* Lucene Doc Indexing Queue Flush - conditional options */
		  public static final int QUEUE_FLUSH_CLEAR	 	= 0;
		  /**
		   * The three distinct values choose between clearing the queue and adding at its front or
		   * its end.
		   */
		  public static final int QUEUE_FLUSH_PREPEND 	= 1;
		  public static final int QUEUE_FLUSH_APPEND 		= 2;

		 /**
		  * The merge factor defaults to 10 and may not go below 2. The RAM buffer default of 16 is
		  * a bare number whose unit is not stated here.
		  */
		 public static final int INDEX_LUCENE_MERGEFACTOR_DEFAULT	= 10;
		 public static final int INDEX_LUCENE_MERGEFACTOR_MIN		= 2;
		 public static final int INDEX_RAM_BUFFER_SIZE_DEFAULT       = 16;
		 
		 
		 
		  /**************************************************************************
		   *	Scheduler Constants
		   **************************************************************************/
				
		  	/* Constants related to Crawler Milestones */
		  	public static final int CRAWLER_MILESTONE_PRECRAWL		= 0;
		  	/**
		  	 * Crawler milestones run in ascending numeric order: before the crawl, during it, and
		  	 * after it.
		  	 */
		  	public static final int CRAWLER_MILESTONE_INCRAWL		= 1;
		  	public static final int CRAWLER_MILESTONE_POSTCRAWL	= 2;
		  	
		  	/* Constants related to SearchManager Queueflush signaling */
		  	public static final int QUEUE_FLUSH_NOT_SIGNALED			= 0;
		  	/**
		  	 * Queue-flush signal states: 0 means no signal, and the two nonzero values tell a
		  	 * plain crawl signal apart from one that also requires a crawl.
		  	 */
		  	public static final int QUEUE_FLUSH_CRAWL_SIGNALED  		= 1;
		  	public static final int QUEUE_FLUSH_CRAWL_REQUIRED_SIGNALED= 2;
		  	
			/* Constants related to CrawlQueue Actions */
		  	public static final int  CRAWLQUEUE_ACTION_PEEK  	= 0;
		  	/**
		  	 * Crawl queue actions: 0 is peek, 1 is add, 2 is remove.
		  	 */
		  	public static final  int  CRAWLQUEUE_ACTION_ADD  	= 1;
		  	public static final  int  CRAWLQUEUE_ACTION_REMOVE	= 2;
		  /**
		   * Most index field names start with "db_". Fields below without that prefix hold values,
		   * suffixes or prefixes that are joined onto a field name.
		   */
		  public static final String INDEX_FIELD_DOCNAME="db_indexDocName";
		  public static final String INDEX_FIELD_CRAWLGROUP="db_indexCrawlGroup";
		  public static final String INDEX_FIELD_DOCTYPE="db_doctype";
		  public static final String INDEX_FIELD_HASVALUE="db_hasValue";
		  /**
		   * This suffix is appended to a field name to form the name of the companion field that
		   * holds its language tag.
		   */
		  public static final String INDEX_LANGTAG_SUFFIX="_languageTag";
		  
		  //Document Version
		  public static final String INDEX_FIELD_DOCREVISION="db_revision";
		  /**
		   * Version-related field names. Revision, version and version comment are separate
		   * fields.
		   */
		  public static final String INDEX_FIELD_DOCVERSION="db_version";
		  public static final String INDEX_FIELD_DOCVERSIONCOMMENT="db_versioncomment";
		  public static final String INDEX_FIELD_DOCVERSION_APPROVAL_COUNT="db_approval_versions_count";
		  public static final String INDEX_FIELD_DOCVERSION_USED_IN="db_version_used_in";
		  /**
		   * These four plain words carry no db_ prefix, unlike the field names around them. The
		   * last one combines the project and docrefonly cases.
		   */
		  public static final String INDEX_FIELD_DOCVERSION_USED_IN_PROJECT="project";
		  public static final String INDEX_FIELD_DOCVERSION_USED_IN_DOCREF="docrefonly";
		  public static final String INDEX_FIELD_DOCVERSION_USED_IN_NOTUSED="notused";
		  public static final String INDEX_FIELD_DOCVERSION_USED_IN_PROJORDOCREF="projectordocref";
		  
		  
		  // User permission property  
		  public static final String INDEX_FIELD_DOCUSERVIEW="db_viewable";
		  /**
		   * The viewer user, group and project-manager group are split into separate fields. A
		   * visibility check covering all three must query each of them.
		   */
		  public static final String INDEX_FIELD_VIEWUSER="db_viewable_user";
		  public static final String INDEX_FIELD_VIEWGROUP="db_viewable_group";
		  public static final String INDEX_FIELD_VIEWPMGROUP="db_viewable_pmgroup";
		  public static final String INDEX_FIELD_VIEWRESTRICTED="db_viewable_restricted";
		  
		 
		  //This is facet property
		  public static final String INDEX_FIELD_FACET="facet_";
		  public static final String INDEX_FIELD_FACET_USER="user_";
		  public static final String INDEX_FIELD_FACET_GROUP="group_";
		  
		  /**
		   * Analytic No results facets should look like :
		   * 	
		   * INDEX_FIELD_FACET_COMPANY + someCompanyId + INDEX_FIELD_FACET_COMPANYLOCATION	
		   */
		  public static final String INDEX_FIELD_FACET_COMPANY="_facet_company";
		  public static final String INDEX_FIELD_FACET_COMPANYLOCATION="_facet_companylocation";
		  public static final String INDEX_FIELD_SEARCHFACET_COMPANYORLOCATIONIDS="_facetids";
		  public static final String INDEX_FIELD_FACET_COMPANY_NOLOCATION="noloc";
		  
		  /**
		   * "_id" is appended to a base field name to form its id companion, such as db_name and
		   * db_name_id. INDEX_FIELD_DOCADVATTRS_DOCVERID has the same value.
		   */
		  public static final String INDEX_FIELD_ID_SUFFIX="_id";
		  public static final String INDEX_FIELD_DOCKEYWORD="db_keyword";
		  public static final String INDEX_FIELD_FILTERPERMISSIONSADMIN="db_filterpermissionsforadmin";
		  public static final String INDEX_FIELD_DOCADVNAME="db_name";
		  public static final String INDEX_FIELD_DOCADVNAME_ID="db_name_id";
		  public static final String INDEX_FIELD_DOCADVDESC="db_description";
		  public static final String INDEX_FIELD_DOCADVATTRIBUTE="db_attr";
		  public static final String INDEX_FIELD_DOCADVATTRIBUTETYPE="db_attr_type";
		  /**
		   * A startsWith check on "db_attr_" also matches db_attr_type and db_attr_rs, because
		   * both begin with this prefix. Code that enumerates attribute fields by prefix has to
		   * exclude those names itself.
		   */
		  public static final String INDEX_FIELD_DOCADVATTRS="db_attr_";//from where attr fields are created
		  public static final String INDEX_FIELD_DOCADVATTRS_DOCID="_docid";
		  public static final String INDEX_FIELD_DOCADVATTRS_DOCVERID="_id";		 
		  public static final String INDEX_FIELD_DOCADVATTRS_EMPTY="_empty";	
		  /**
		   * This keyword marks an attribute that is present but has no value, so such an attribute
		   * can be told apart from one that is missing.
		   */
		  public static final String INDEX_FIELD_DOCADVATTRS_EMPTY_KEYWORD="exists_but_empty";
		  
		  
		  //prop type=Reference
		  public static final String INDEX_FIELD_DOCADVDOCREFANY="db_referenceddocs";
		  public static final String INDEX_FIELD_DOCADVDOCREFERENCINGANY="db_referencingdocs";
		  
		  public static final String INDEX_FIELD_DOCADVPROJECT_DOCREFANY="db_project_referenceddocs";
		  
		  
		  
		  public static final String INDEX_FIELD_REFPROPATTRIBUTE="db_refprop_";
		  public static final String INDEX_FIELD_DOCADVROLE="db_role";
		  /**
		   * Both role field names are String.format patterns with one %s slot. Formatting with a
		   * role name X gives db_roleX for users and db_roleXGroup for groups.
		   */
		  public static final String INDEX_FIELD_DOCADVROLE_USER="db_role%s";
		  public static final String INDEX_FIELD_DOCADVROLE_GROUP="db_role%sGroup";
		  public static final String INDEX_FIELD_DOCADVPROJMGR="db_projMgr";
		  public static final String INDEX_FIELD_DOCADVPROJMGRGROUP="db_projMgrGroup";
		  public static final String INDEX_FIELD_DOCADVPROJMGRTYPE="db_projMgr_type";
		  public static final String INDEX_FIELD_DOCADVPROJMGRLOCATION="db_projMgrLocation";
	      /**
	       * The parent and child project fields follow one scheme. The base name holds the names,
	       * _count holds the number of entries, _id holds the ids, and the Any variants add their
	       * own _id form.
	       */
	      public static final String INDEX_FIELD_DOCADVPARENTPROJECTS="db_parentProjects";
	      public static final String INDEX_FIELD_DOCADVPARENTPROJECTS_COUNT="db_parentProjects_count";
	      public static final String INDEX_FIELD_DOCADVPARENTPROJECTSANY="db_parentProjectsAny";
	      public static final String INDEX_FIELD_DOCADVPARENTPROJECTS_ID="db_parentProjects_id";
	      public static final String INDEX_FIELD_DOCADVPARENTPROJECTSANY_ID="db_parentProjectsAny_id";
	      public static final String INDEX_FIELD_DOCADVCHILDPROJECTS="db_childProjects";
	      public static final String INDEX_FIELD_DOCADVCHILDPROJECTS_COUNT="db_childProjects_count";
	      public static final String INDEX_FIELD_DOCADVCHILDPROJECTSANY="db_childProjectsAny";
	      public static final String INDEX_FIELD_DOCADVCHILDPROJECTS_ID="db_childProjects_id";
	      public static final String INDEX_FIELD_DOCADVCHILDPROJECTSANY_ID="db_childProjectsAny_id";
	      public static final String INDEX_FIELD_DOCPROJECTTEMPLATE="db_projTemplate";
	      public static final String INDEX_FIELD_DOCPROJECTTEMPLATE_ID="db_projTemplate_id";
	      public static final String INDEX_FIELD_DOCADVATTRIBUTECAT="db_attrcategory";
	      public static final String INDEX_FIELD_DOCADVATTRIBUTECATEXT="db_extattrcategory";
	      public static final String INDEX_FIELD_DOCADVAPPROVALSTAGE="db_approvalstage";
		  public static final String INDEX_FIELD_DOCADVAPPROVALMASTER="db_approvalmaster";
		  public static final String INDEX_FIELD_DOCADVPENDINGAPPROVERS="db_pendingapprovers";
		  public static final String INDEX_FIELD_DOCADVPENDINGAPPROVERSGROUP="db_pendingapproversGroup";
		  
		 
		  
		  public static final String INDEX_FIELD_DOCADVCUSTOMER="db_customer";
		  public static final String INDEX_FIELD_DOCADVSALESREP="db_salesPerson";
		  public static final String INDEX_FIELD_DOCADVPROJECTCREATOR="db_projectCreator";
		  public static final String INDEX_FIELD_DOCADVCHARS="db_characteristic_ids";
		  public static final String INDEX_FIELD_DOCADVMODDATE="db_modDate";
	
		  public static final String INDEX_FIELD_DOCADVPROJSTATUS="db_status";
		  
		  /** fact sheet reasons for rejections index constants */
		 
		  public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_COMBOSUFFIX="_combination";
			public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_CATEGORYSUFFIX="_category";
			public static final String INDEX_FIELD_FACET_REASONSFORREJECTION_REASONSUFFIX="_reason";
			
		  /** approval reasons for rejection index constants */
			
		public static final String INDEX_FIELD_REASONS_CATEGORY_SUFFIX="_category";
		public static final String INDEX_FIELD_REASONS_REASON_SUFFIX="_reason";
		
		
		/**
		 * Rejection-reason fields come in two scopes, the latest version and all versions. Each
		 * scope has a combined field plus category and reason subfields.
		 */
		public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION= "db_approval_reasonsforrejection_latest";
		public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION_CATEGORY= "db_approval_reasonsforrejection_latest_category";
		public static final String INDEX_FIELD_APPROVAL_REASONS_LATESTVERSION_REASON= "db_approval_reasonsforrejection_latest_reason";
		public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS= "db_approval_reasonsforrejection_all";
		public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS_CATEGORY= "db_approval_reasonsforrejection_all_category";
		public static final String INDEX_FIELD_APPROVAL_REASONS_ALLVERSIONS_REASON= "db_approval_reasonsforrejection_all_reason";
		  
		/** fact sheet */
		public static final String INDEX_FIELD_DOCADV_HAS_DELIVERABLES = "db_has_deliverables";//non facet
		
		  /**
		   * The project status type and the owning project id are stored in fields separate from
		   * db_status.
		   */
		  public static final String INDEX_FIELD_DOCADVPROJSTATUSTYPE="db_projstatus_type";
		
		  public static final String INDEX_FIELD_DOCADVPROJSTATUSPROJID="db_projstatus_proj_id";
		  
		  public static final String INDEX_FIELD_COLOR="db_color";
		  /**
		   * db_deleted takes the values deleted or nondeleted. "both" is a filter choice that does
		   * not restrict on this field.
		   */
		  public static final String INDEX_FIELD_DELETED="db_deleted";
		  public static final String INDEX_FIELD_DELETED_YES="deleted";
		  public static final String INDEX_FIELD_DELETED_NO="nondeleted";
		  public static final String INDEX_FIELD_DELETED_BOTH="both";
		  public static final String INDEX_FIELD_DISPLAYORDER="db_displayorder";
		  
		  public static final String INDEX_FIELD_DOCADVCREATEDATE="db_createDate";
		  public static final String INDEX_FIELD_DOCADVCREATEDATE_REALDOC = "db_realDocCreateDate";//refers to the INDEX_FIELD_DOCADVCREATEDATE field of the versioned document when real doc is nominated for approval
		  public static final String INDEX_FIELD_DOCADVAUTHOR="db_author";
		  public static final String INDEX_FIELD_DOCADVAUTHORLOCATION="db_author_location";
		  public static final String INDEX_FIELD_DOCADVPROJECTS="db_projects";
		  public static final String INDEX_FIELD_FOLDERS="db_folders";
		  public static final String INDEX_FIELD_FOLDERS_ID="db_folders_id";
		  public static final String INDEX_FIELD_DOCADVPROJECTS_HIGHER_VERSIONS="db_projects_higher_versions";
		  public static final String INDEX_FIELD_DOCADVPROJECTS_ID_HIGHER_VERSIONS="db_projects_id_higher_versions";
		  public static final String INDEX_FIELD_DOCADVAPPROVALCYCLE="db_approval_cycle";
		  public static final String INDEX_FIELD_DOCADVAPPROVAL="db_approval";
		  public static final String INDEX_FIELD_DOCADVAPPROVALSTATUS="db_approval_status";
		  public static final String INDEX_FIELD_DOCADVAPPROVALDATE="db_approval_date";
		  public static final String INDEX_FIELD_DOCCHARACTERISTICS="db_char";
		  public static final String INDEX_FIELD_DOCSIZE="db_docsize";
		  /**
		   * This suffix is appended to a field name to give its multi-value form.
		   */
		  public static final String INDEX_FIELD_DOCADV_MULTI_SUFFIX="_multi";
		  
		  /**
		   * Project-level copies of document fields carry a db_project_ prefix, so they do not
		   * clash with the document's own db_createDate, db_modDate and similar fields.
		   */
		  public static final String INDEX_FIELD_DOCADVPROJECT_ID="db_project_id";
		  public static final String INDEX_FIELD_DOCADVPROJECT_DESC="db_project_description";
		  public static final String INDEX_FIELD_DOCADVPROJECT_CREATEDATE="db_project_createDate";
		  public static final String INDEX_FIELD_DOCADVPROJECT_STARTEDDATE="db_project_startedDate";
		  public static final String INDEX_FIELD_DOCADVPROJECT_MODDATE="db_project_modDate";
		  public static final String INDEX_FIELD_DOCADVPROJECT_DUEDATE="db_project_dueDate";
		  public static final String INDEX_FIELD_DOCADVPROJECT_COMPLETEDDATE="db_project_completedDate";
		  public static final String INDEX_FIELD_DOCADVPROJECT_CUSTOMER="db_project_customer";
		  public static final String INDEX_FIELD_DOCADVPROJECT_CHARACTERISTICS="db_project_characteristics";
		  
		  public static final String BOARD_NAME="board_name"; //called taskboard
	      /**
	       * The dollar-sign delimiters keep this root-folder marker from matching an ordinary
	       * folder name.
	       */
	      public static final String ROOT_FOLDER="$rootfolder$";
	      /**
	       * getFolderSearchIndexValue uses "f" before the folder id and "p" before the project id.
	       * DISCUSSTHREAD_PROJECT also has the value "p".
	       */
	      public static final String FOLDER_SEARCH_FOLDER_PREFIX="f";
	      public static final String FOLDER_SEARCH_PROJECT_PREFIX="p";
	      public static final String FOLDER_SEARCH_GLOBAL_POSTFIX="_global";
	      public static final String FOLDER_SEARCH_LOCAL_POSTFIX="_local";
	      
	      //page content index field name
	      public static final String INDEX_FIELD_RES_SET_VALUE="db_value";
	      /**
	       * Page-content fields store one page's text together with its document version and page
	       * number.
	       */
	      public static final String INDEX_FIELD_PAGE_TEXTCONTENT="db_page_textContent";
	      public static final String INDEX_FIELD_PAGE_DOCVERSION="db_page_docVersion";
	      public static final String INDEX_FIELD_PAGE_NUMBER="db_page_number";
	      
	 // Admin Related Index
	      public static final String INDEX_FIELD_DOCADVFIRSTNAME="db_user_firstname";
	      public static final String INDEX_FIELD_DOCADVLASTNAME="db_user_lastname";
	      public static final String INDEX_FIELD_DOCADVEMAIL="db_user_email";
	      public static final String INDEX_FIELD_DOCADVUSERCOMPANY="db_user_company";
	      public static final String INDEX_FIELD_DOCADVUSERLOCATION="db_user_location";
	      public static final String INDEX_FIELD_DOCADVACTIVE="db_active";
	      public static final String INDEX_FIELD_DOCADVEXPANDPROJGROUP="db_expand_project_group";
	      
	      public static final String INDEX_FIELD_DOCADVFULLNAME="db_user_full";
	      public static final String INDEX_FIELD_DOCADVFULLNAMEANDCOMPANY="db_user_full_company";
	      
	      public static final String INDEX_FIELD_DOCADVUSERRIGHTS="db_user_rights";
	      public static final String INDEX_FIELD_DOCADVUSERPROJMEMBER="db_user_proj_member";
	      public static final String INDEX_FIELD_DOCADVUSERROLEMEMBER="db_user_role_member";
	      public static final String INDEX_FIELD_DOCADVUSERPROJMGR="db_user_proj_mgr";
	      public static final String INDEX_FIELD_DOCADVUSERGROUPMEMBER="db_user_group_member";
	      
	      /**
	       * The expand and collapse values belong to db_expand_project_group.
	       */
	      public static final String INDEX_FIELD_PROJ_GROUP_EXPAND="expand";
	      public static final String INDEX_FIELD_PROJ_GROUP_COLLAPSE="collapse";
	      
	      public static final String INDEX_FIELD_ACTIVE_NO="inactive";
	      public static final String INDEX_FIELD_ACTIVE_YES="active";
	      /**
	       * "both" is also the value of INDEX_FIELD_DELETED_BOTH and INDEX_FIELD_GROUP_AND_ROLE.
	       * Compare it together with the field it filters, not on its own.
	       */
	      public static final String INDEX_FIELD_ACTIVE_BOTH="both";
	      
	      public static final String INDEX_FIELD_DOCADVROLEUSERRESTRICTION="db_role_user_restriction";
	      /**
	       * Attributes with a restricted value set go under db_attr_rs. Attributes without one use
	       * the norestrictedset value below.
	       */
	      public static final String INDEX_FIELD_DOCADVATTRESTRICTEDSET="db_attr_rs";//to index the attributes which have restricted set
	      public static final String INDEX_FIELD_NO_RESTRICTEDSET="norestrictedset";
	      
	      
	      /**
	       * db_role_or_group separates group entries, role entries, and entries that are both.
	       */
	      public static final String INDEX_FIELD_DOCADVROLEORGROUP="db_role_or_group";
	      public static final String INDEX_FIELD_GROUP_ONLY="group";
	      public static final String INDEX_FIELD_ROLE_ONLY="role";
          public static final String INDEX_FIELD_GROUP_AND_ROLE="both";
	      
	      
	      public static final String INDEX_FIELD_DOCADVGROUPRIGHTS="db_group_rights";
	      public static final String INDEX_FIELD_DOCADVGROUPMEMBERSHIP="db_group_member";
	      public static final String INDEX_FIELD_DOCADVGROUPPROJMEMBER="db_group_proj_member";
	      /**
	       * The rights values all, unregistered and pm sit beside db_user_rights and
	       * db_group_rights.
	       */
	      public static final String INDEX_FIELD_RIGHTSALL="all";
	      public static final String INDEX_FIELD_RIGHTSUNREGISTERED="unregistered";
	      public static final String INDEX_FIELD_RIGHTSPM="pm";
	      public static final String INDEX_FIELD_DOCADVROLEGROUPRESTRICTION="db_role_group_restriction";
	      /**
	       * Appending "Group" to a user field name gives its group counterpart, as in db_projMgr
	       * and db_projMgrGroup. The role format pattern builds names the same way.
	       */
	      public static final String INDEX_FIELD_GROUP_SUFFIX="Group";
	      
	      
	      
	      
		  /**
		   * Task fields. The task type keeps its name, id and description in three separate
		   * fields.
		   */
		  public static final String INDEX_FIELD_DOCADVTYPE="db_taskType";
		  public static final String INDEX_FIELD_DOCADVTYPE_ID="db_taskType_id";
		  public static final String INDEX_FIELD_DOCADVTYPEDESC="db_taskType_desc";
		  public static final String INDEX_FIELD_DOCADVSTATUS="db_taskStatus";
		  public static final String INDEX_FIELD_DOCADVSTAGEAPPSTATUS="db_stageAppStatus";
		  public static final String INDEX_FIELD_DOCADVDOCAPPSTATUS="db_docAppStatus";
		  
		  public static final String INDEX_FIELD_DOCADVDUEDATE="db_dueDate";
		  public static final String INDEX_FIELD_DOCADVESTDATE="db_estimatedDate";
		  public static final String INDEX_FIELD_DOCADVSTARTDATE="db_startDate";
		  public static final String INDEX_FIELD_DOCADVCOMPLETEDATE="db_completedDate";
		  public static final String INDEX_FIELD_DOCADVTASKCREATOR="db_creator";
		  /**
		   * db_owner is also the value of INDEX_FIELD_DISCUSSTHREAD_OWNER, so task and
		   * discussion-thread owners share one field name.
		   */
		  public static final String INDEX_FIELD_DOCADVTASKOWNER="db_owner";
		  public static final String INDEX_FIELD_DOCADVTASKOWNERLOCATION="db_owner_location";
		  public static final String INDEX_FIELD_DOCADVTASKOWNERGROUP="db_ownerGroup";
		  public static final String INDEX_FIELD_DOCADVTASKOWNERTYPE="db_owner_type";
		  public static final String INDEX_FIELD_DOCADVDOCNAMES="db_docNames";
		  public static final String INDEX_FIELD_DOCADVSTAGENAME="db_stageName";
		  
		  public static final String INDEX_FIELD_DOCADVTASKCOMPLETEDBY="db_completedBy";
		  
		  public static final String INDEX_FIELD_DOCADVCOMMENTCONDITION="db_commentCondition";
		  
		  public static final String INDEX_FIELD_DOCADVREASONSFORREJECTION="db_reasonsForRejection";
		  /**
		   * This suffix is appended to a field name to give its sort field.
		   */
		  public static final String INDEX_EXT_SORT="_sort";
		  
		  public static final String INDEX_FIELD_DOCADVTASKTYPEWORKFLOW="db_tasktype_workflow";
		//ROMD custom property
		  public static final String INDEX_FIELD_ROMDPREFIX_FLOAT="db_romd_float_";
		  public static final String INDEX_FIELD_ROMDPREFIX_INT="db_romd_long_";
		  public static final String INDEX_FIELD_ROMDPREFIX_TEXT="db_romd_text_";
		  
		  /**
		   * Discussion-thread fields hold the thread's context id and type, and the ids of users
		   * who have read or watch it.
		   */
		  public static final String INDEX_FIELD_DISCUSSTHREAD_CONTEXT="db_discuss_contextid";
		  public static final String INDEX_FIELD_DISCUSSTHREAD_THREADTYPE="db_discuss_threadtype";
		  public static final String INDEX_FIELD_DISCUSSTHREAD_USERSREAD="db_discuss_readuserids";
		  public static final String INDEX_FIELD_DISCUSSTHREAD_USERSWATCH="db_discuss_watchuserids";
			 public static final String INDEX_FIELD_DISCUSSTHREAD_OWNER="db_owner";
			 public static final String INDEX_FIELD_DISCUSSTHREAD_PARTICIPANT="db_participant";
		  //used in Admin
		  public static final String 	CURRENTGROUPS="CURRENTGROUPS"; 
		  public static final String 	CURRENTUSER="CURRENTUSER";
		  public static final String 	CURRENTUSERANDGROUPS="CURRENTUSERANDGROUPS";
		  
		  public static final String ALL_ACTIVE="ALL_ACTIVE";
		  public static final String ALL_NONACTIVE="ALL_NONACTIVE";
		  public static final String ALL_COMPLETE="ALL_COMPLETE";
		  public static final String ALL_ARCHIVED="ALL_ARCHIVED";
	
		 
		  /**
		   * Aggregate task-status filter values. The approved and rejected values are also
		   * accepted by getIconForApprovalStatus.
		   */
		  public static final String INDEX_FIELD_DOCADVSTATUS_ALL_NOTCOMPLETED="NOTCOMPLETEDSTATUS";
			public static final String INDEX_FIELD_DOCADVSTATUS_ALL_PENDING_INPROGRESS="ALL_PENDING_INPROGRESS";
			public static final String INDEX_FIELD_DOCADVSTATUS_ALL_NOTSTARTED="ALL_NOTSTARTED";
			public static final String INDEX_FIELD_DOCADVSTATUS_ALL_COMPLETED="ALL_COMPLETED";
			public static final String INDEX_FIELD_DOCADVSTATUS_ALL_APPROVED_APPROVALS="ALL_APPROVED_APPROVALS";
			public static final String INDEX_FIELD_DOCADVSTATUS_ALL_REJECTED_APPROVALS="ALL_REJECTED_APPROVALS";
			/**
			 * One-letter codes for the four discussion-thread types: task, project, document and
			 * global.
			 */
			public static final String DISCUSSTHREAD_TASK="t"; 
			 public static final String DISCUSSTHREAD_PROJECT="p";		 
			 public static final String DISCUSSTHREAD_DOCUMENT="d"; 
			 public static final String DISCUSSTHREAD_GLOBAL="g"; 
			 
			 
			 
			
			// taskType
				public static final String TASKTYPEID_ALL_APPROVAL="ALL_APPROVALS";
				/**
				 * Filter values that select every task of a kind: approval, manual or workflow.
				 */
				public static final String TASKTYPEID_ALL_MANUAL="ALL_MANUAL_TASKS";
				public static final String TASKTYPEID_ALL_WORKFLOW="ALL_WORKFLOW_TASKS";
			 public static final String APPROVALTYPE_VALUE_SORTINGANDRULE="Approval";
				
			 public static final String REVISION_OPTION_PARAM="db_revision_option";
			 
			 
			 /**
			  * Uses the same id format as the index names at the top of the file.
			  */
			 public static final String INDEX_TEXTCONTENT="00001_0000000019";
			 public static final String ELEMENT_TYPE="ElementType";
			 
			 public static final String PCM_DOC_NAME="db_pcm_doc_name";
			 
			 public static final String NUTRITION_FACTS="NUTRITION_FACTS";
			 
			 public static final String DELTA_COMPARE="db_delta_compare";
			 
			 
			 /**
			  * Search modifiers choose between facet, empty and available matching.
			  */
			 public static final String SEARCH_FIELD_FACET="db_facet";		
			 public static final String SEARCH_FIELD_EMPTY="db_empty";						
			 public static final String SEARCH_FIELD_AVAILABLE="db_available";
			 
			 
			 /**-------------------------Dashboard Block---------------------------**/
		 	 public static final String DASHBOARDBLOCK_FIELD="block";
		 	 
		 	 /**
		 	  * Dashboard and block are the two levels a search can be placed on.
		 	  */
		 	 public static final String DASHBOARD_FIELD="dashboard";
		 	 /**-------------------------Dashboard Block---------------------------**/
		 	 
		 	 
		 	public static final String SEARCH_PERMISSION_EVERYONE="EVERYONE"; //permission for the search/dashboard/the section of page can be , or kept "EVERYONE" to enable access to every one
		 	 

			/** Constant strings used when creating a context and running any content SmartRule action. */
			public static final String SEARCHINGDATACONTEXT_DOCVERSION = "docVersionId";
			public static final String SEARCHINGDATACONTEXT_PROJECT = "projectId";
			
			 /**
			  * These string values are the ids matched by the colour, label, report-name and icon
			  * helpers, and returned by getDocApprovalStatusFromStatusAndCycle.
			  */
			 public static final String APPROVALDOCSTATUS_APPROVED = "approved";
			 public static final String APPROVALDOCSTATUS_REJECTED = "rejected";
			 public static final String APPROVALDOCSTATUS_FORCEAPPROVED = "force_approved";
			 public static final String APPROVALDOCSTATUS_FORCEREJECTED = "force_rejected";
			 public static final String  APPROVALDOCSTATUS_PENDING = "pending";
			 public static final String APPROVALDOCSTATUS_WAITINGFORWORKFLOW = "waitingforworkflow";
			 public static final String APPROVALDOCSTATUS_NOTSTARTED_OR_STOPPED = "notstarted_or_stopped";
			 public static final String APPROVALDOCSTATUS_APPROVEDWITHCOMMENT = "approved_with_comments";
			 public static final String APPROVALDOCSTATUS_FORCEAPPROVEDWITHCOMMENT = "force_approved_with_comments";
			 public static final String APPROVALDOCSTATUS_ALL_APPROVED = "all_approved";
			 public static final String APPROVALDOCSTATUS_ALL_REJECTED = "all_rejected";
			 public static final String APPROVALDOCSTATUS_ALL_COMPLETED = "all_completed";
			 public static final String APPROVALDOCSTATUS_NOSETUP="EMPTY";//not added in any certain order
			 
			 /**
			  * Lists nine statuses in display order, from pending through the forced outcomes. It
			  * leaves out EMPTY and the three all_* aggregates.
			  */
			 public static final String APPROVALDOCSTATUS_LIST[]={APPROVALDOCSTATUS_PENDING,APPROVALDOCSTATUS_NOTSTARTED_OR_STOPPED,APPROVALDOCSTATUS_WAITINGFORWORKFLOW,APPROVALDOCSTATUS_APPROVED,
				 APPROVALDOCSTATUS_APPROVEDWITHCOMMENT,APPROVALDOCSTATUS_REJECTED,APPROVALDOCSTATUS_FORCEAPPROVED,APPROVALDOCSTATUS_FORCEREJECTED,APPROVALDOCSTATUS_FORCEAPPROVEDWITHCOMMENT
				};
			/**
			 * Text content moves between two states, draft and signedoff.
			 * getTextContentDocumentStatus maps each to a label key.
			 */
			public static final String TEXTCONTENTSTATUS_DRAFT="draft";
			public static final String TEXTCONTENTSTATUS_SIGNED_OFF="signedoff";
				
			 
			 public static final String CASCADINGCONFIG_LISTNAME="db_list_name";
			 public static final String INDEX_FIELD_DOCADVLISTCOLUMNS="db_list_columns";
			
				/**
				 * These values name the source a document was added from: upload, browse, a saved
				 * search, or a saved search by drag and drop.
				 */
				public static final String SOURCE_ADD_UPLOAD="source_add_upload";
				public static final String SOURCE_ADD_BROWSE="source_add_browse";
				public static final String SOURCE_ADD_SAVEDSEARCH="source_add_savedsearch";
				public static final String SOURCE_ADD_SAVEDSEARCH_DRAGDROP="source_add_savedsearch_dragdrop";
				/**
				 * The four ids are the status ids that the cycle-2 branch of
				 * getDocApprovalStatusFromStatusAndCycle maps to approved, force_approved,
				 * approved_with_comments and force_approved_with_comments.
				 */
				public static final String ALL_APPROVED_SEARCH_QUERY="00001_0000000003 OR 00001_0000000005 OR 00001_0000000006 OR 00001_0000000007";
				/**
				 * These two ids are the ones that the same cycle-2 branch maps to rejected and
				 * force_rejected.
				 */
				public static final String ALL_REJECTED_SEARCH_QUERY="00001_0000000001 OR 00001_0000000004";
				/**
				 * Both operands are compile-time constants, so this becomes the single six-id OR
				 * query. Editing either query above changes this one too.
				 */
				public static final String ALL_COMPLETED_SEARCH_QUERY=ALL_APPROVED_SEARCH_QUERY+" OR "+ALL_REJECTED_SEARCH_QUERY;
			
				/**
				 * Task statuses keep stopped, notstarted and canceled as separate values, where
				 * the document status merges the first two into notstarted_or_stopped.
				 */
				public static final String APPROVALTASKSTATUS_APPROVED = "approved";
				public static final String APPROVALTASKSTATUS_REJECTED = "rejected";
				public static final String APPROVALTASKSTATUS_FORCEAPPROVED = "force_approved";
				public static final String APPROVALTASKSTATUS_FORCEREJECTED = "force_rejected";
				public static final String APPROVALTASKSTATUS_APPROVEDWITHCOMMENT = "approved_with_comments";
				public static final String APPROVALTASKSTATUS_FORCEAPPROVEDWITHCOMMENT = "force_approved_with_comments";
				public static final String  APPROVALTASKSTATUS_PENDING = "pending";
				public static final String APPROVALTASKSTATUS_STOPPED = "stopped";
				public static final String  APPROVALTASKSTATUS_NOTSTARTED="notstarted";
				public static final String  APPROVALTASKSTATUS_CANCELED="canceled";
				/**
				 * Ten task statuses, ordered from canceled and not started through pending to the
				 * approved and rejected outcomes.
				 */
				public static final String APPROVALTASKSTATUS_LIST[]={APPROVALTASKSTATUS_CANCELED,APPROVALTASKSTATUS_NOTSTARTED,APPROVALTASKSTATUS_STOPPED,APPROVALTASKSTATUS_PENDING,APPROVALTASKSTATUS_APPROVED,APPROVALTASKSTATUS_FORCEAPPROVED,
					APPROVALTASKSTATUS_APPROVEDWITHCOMMENT,APPROVALTASKSTATUS_FORCEAPPROVEDWITHCOMMENT,APPROVALTASKSTATUS_REJECTED,APPROVALTASKSTATUS_FORCEREJECTED};	
				
				/**
				 * These four values describe how an approver takes part: all of a set, one of
				 * them, one per group, or forwarded on someone's behalf.
				 */
				public static final String ASPARTOF_ALLOF="ALL_OF";
				 public static final String ASPARTOF_ONEOF="ONE_OF";
				 public static final String ASPARTOF_ONEPERGROUP="ONE_PER_GROUP";
				 public static final String ASPARTOF_FORWARDEDFOR="FORWARDED_FOR";
				 
				/**
				 * Maps an approval cycle and an approval status id to the document approval status used in the index.
				 * Returns an empty string when no mapping applies.
				 */
				public static String getDocApprovalStatusFromStatusAndCycle(short cycle, String status){
					// Starts empty, so any cycle and status pair without a branch returns "",
					// never null.
					String indexStatus = "";
					// Only with status 00001_0000000002 does the cycle choose the result: cycle 1
					// gives pending, 0 gives notstarted_or_stopped, 3 gives waitingforworkflow.
					// Status is compared constant-first, so a null status simply matches nothing.
					if(cycle == 1 && "00001_0000000002".equals(status))
					{
						indexStatus = "pending";
					}
					else if(cycle == 0 && "00001_0000000002".equals(status))
					{
						indexStatus = "notstarted_or_stopped";
					}
					else if(cycle == 3 && "00001_0000000002".equals(status))
					{
						indexStatus = "waitingforworkflow";
					}
					else if(cycle == 2)
					{
						// In cycle 2 the status alone picks one of six outcomes. For example, (2,
						// "00001_0000000006") gives approved_with_comments. Cycle 2 with any other
						// status, or any cycle outside 0 to 3, stays "".
						if("00001_0000000003".equals(status))
						{
							indexStatus = "approved";
						}
						else if("00001_0000000001".equals(status))
						{
							indexStatus = "rejected";
						}
						else if("00001_0000000006".equals(status))
						{
							indexStatus = "approved_with_comments";
						}
						else if("00001_0000000005".equals(status))
						{
							indexStatus = "force_approved";
						}
						else if("00001_0000000007".equals(status))
						{
							indexStatus = "force_approved_with_comments";
						}
						else if("00001_0000000004".equals(status))
						{
							indexStatus = "force_rejected";
						}
					}
					return indexStatus;
				}

				/**
				 * Compares constant-first, so a null or unknown status returns "". "draft" gives
				 * PCM_DRAFT and "signedoff" gives PCM_SIGNED_OFF.
				 */
				public static String getTextContentDocumentStatus(String status){
					if("draft".equals(status))
					{
						return "PCM_DRAFT";
					}
					else if("signedoff".equals(status))
					{
						return "PCM_SIGNED_OFF";
					}
					return "";
				}

				/**
				 * Returns a readable English name for report output. EMPTY, the all_* aggregates
				 * and unknown ids return "", unlike the colour and label lookups, which return
				 * null. A null id throws NullPointerException.
				 */
				public static String resolveJasperNameForDocApprovalStatusById(String id){
					if(id.equals("rejected"))
					{
						return "Rejected";
					}
					else if(id.equals("pending"))
					{
						return "Pending";
					}
					else if(id.equals("approved"))
					{
						return "Approved";
					}
					else if(id.equals("force_rejected"))
					{
						return "Forced Rejected";
					}
					else if(id.equals("force_approved"))
					{
						return "Forced Approved";
					}
					else if(id.equals("approved_with_comments"))
					{
						return "Approved with Comments";
					}
					else if(id.equals("force_approved_with_comments"))
					{
						return "Forced Approved with Comments";
					}
					else if(id.equals("notstarted_or_stopped"))
					{
						// The combined status is shown as "Not Started", even though it also
						// covers stopped approvals.
						return "Not Started";
					}
					else if(id.equals("waitingforworkflow"))
					{
						return "Waiting for Workflow";
					}
					return "";
				}

				/**
				 * Returns an icon class followed by a colour class. This lookup also accepts
				 * task-only statuses such as stopped, canceled and notstarted, plus the aggregate
				 * filter values. all_completed, EMPTY and unknown ids return null.
				 */
				public static String getIconForApprovalStatus(String id){
					if(id.equals("rejected"))
					{
						return "icon-WCR_Rejected icon-red";
					}
					else if(id.equals("pending"))
					{
						return "icon-WCR_Pending icon-blue";
					}
					else if(id.equals("approved"))
					{
						return "icon-WCR_Approved icon-green";
					}
					else if(id.equals("force_rejected"))
					{
						return "icon-WCR_ForceRejected icon-red";
					}
					else if(id.equals("force_approved"))
					{
						return "icon-WCR_ForceApproved icon-green";
					}
					else if(id.equals("approved_with_comments"))
					{
						return "icon-WCR_ApprovedConditional icon-orange";
					}
					else if(id.equals("force_approved_with_comments"))
					{
						return "icon-WCR_ForceApprovedConditional icon-orange";
					}
					else if(id.equals("notstarted_or_stopped") || id.equals("stopped"))
					{
						// The document value notstarted_or_stopped and the task value stopped
						// share the stopped icon.
						return "icon-WCR_Stopped icon-blue";
					}
					else if(id.equals("waitingforworkflow"))
					{
						return "icon-WCR_Workflow icon-blue";
					}
					else if(id.equals("canceled"))
					{
						return "icon-WCR_Canceled icon-grey";
					}
					else if(id.equals("notstarted"))
					{
						// The task value notstarted gets the created icon in grey. This differs
						// from the icon for the document value notstarted_or_stopped.
						return "icon-WCR_Created icon-grey";
					}
					else if(id.equals("all_approved") || id.equals("ALL_APPROVED_APPROVALS"))
					{
						// Both the document aggregate all_approved and the task filter
						// ALL_APPROVED_APPROVALS map to the same round icon.
						return "icon-WCR_Approve-round icon-green";
					}
					else if(id.equals("all_rejected") || id.equals("ALL_REJECTED_APPROVALS"))
					{
						return "icon-WCR_Reject-round icon-red";
					}
					return null;
				}

					 /**
					  * Duration fields. The _EXT variants are the project-level copies with a
					  * db_project_ prefix.
					  */
					 public static final String DURATION="db_duration";
					 public static final String DURATION_TIMELEFT="db_timeLeft";
					 public static final String  DURATION_OVERDUE="db_duration_overdue";
					 public static final String  DURATION_EXT="db_project_duration";
					 public static final String DURATION_TIMELEFT_EXT="db_project_timeLeft";
					 public static final String DURATION_PROJSTATUS_SUFFIX="_projstatus_";
					 
					/**
					 * These following constants 'FUNCTION_FIELDPREFIX', 'DATEMETRICS_*'are for index type Date
					 * facets having an ongoing duration 
					 */
					 public static final String FUNCTION_FIELDPREFIX_ONGOINGDURATION="duration():";
					 /**
					  * A duration field name is written as a function prefix followed by the real
					  * field name, for example "duration():db_dueDate".
					  */
					 public static final String FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION="invertedduration():";
					 /**
					  * These suffixes are appended to a date field name to give its week, day and
					  * hour index fields, and its filtering field.
					  */
					 public static final String DATEMETRICS_WEEKINDEX="_weekIndex";
					 public static final String DATEMETRICS_DAYINDEX="_dayIndex";
					 public static final String DATEMETRICS_HOURINDEX="_hourIndex";
					 public static final String DURATION_FILTERING="_filtering";
					 
					/**
					 * Checks whether the field param is of type Ongoing Duration or Inverse ongoing duration
					 */
					 public static boolean isDurationField(String fieldName) {
						 // Returns true when either prefix starts the name. For example,
						 // "invertedduration():db_dueDate" returns true and "db_dueDate" returns
						 // false. A null name throws NullPointerException.
						 return (fieldName.startsWith(FUNCTION_FIELDPREFIX_ONGOINGDURATION) ||
								 fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION));
					 }
					 
					 /**
					  * Checks whether the field param is of type Inverse Ongoing Duration
					  */
					 public static boolean isInvertedDuration(String fieldName) {
						 return fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION);
					 }
					 
					 /**
					  * The field name alone can be derived from the above mentioned different field prefixes
					  */
					 public static String getNormalizedFieldName(String fieldName) {
						 // Neither prefix is a prefix of the other, so the check order does not
						 // change the result. For example, "duration():db_startDate" returns
						 // db_startDate.
						 if(fieldName.startsWith(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION)) {
							 return fieldName.substring(FUNCTION_FIELDPREFIX_INVERSEONGOINGDURATION.length());
						 } 
						 if(fieldName.startsWith(FUNCTION_FIELDPREFIX_ONGOINGDURATION)) {
							 return fieldName.substring(FUNCTION_FIELDPREFIX_ONGOINGDURATION.length());
						 } 
						 // A name with no recognised prefix comes back unchanged, so the method
						 // can be applied to any field name.
						 return fieldName;
					 }

					 /**
					  * Builds the folder search index value: the folder id (prefixed with "f" when a project id is given),
					  * followed by "p" and the project id when present.
					  */
					 public static String getFolderSearchIndexValue(String projectID, String folderID) {
						 // Builds the value in two optional parts: the folder part first, then the
						 // project part.
						 StringBuilder val = new StringBuilder();
						 // The "f" marker is added only when a project id follows, so a
						 // folder-only value is the bare folder id.
						 if(StringUtils.checkForValue(folderID)) {
							 if(StringUtils.checkForValue(projectID)) {
								 val.append(FOLDER_SEARCH_FOLDER_PREFIX);
							 }
							 val.append(folderID);
						 }
						 // For example, project "12" with folder "7" gives "f7p12", folder "7"
						 // alone gives "7", and project "12" alone gives "p12".
						 if(StringUtils.checkForValue(projectID)) {
							 val.append(FOLDER_SEARCH_PROJECT_PREFIX).append(projectID);
						 }
						 // When checkForValue accepts neither argument, the result is an empty
						 // string.
						 return val.toString();
					 }
					 
}
