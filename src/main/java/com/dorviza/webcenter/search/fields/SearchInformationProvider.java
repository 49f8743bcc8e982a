package com.dorviza.webcenter.search.fields;

import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.search.model.SearchSetupInformation;
import com.dorviza.webcenter.tablebuilder.ActionMenu;

import java.util.List;
import java.util.Map;

/**
 * Interface for services that will provide search fields and provide types.
 */
public interface SearchInformationProvider
{

  /**
   * Initializes the provider
   */
  void init(SearchConfigAPI configApi);

  /**
   * @return The typeID by which the other parts of the search engine add pages for this searchInformation type
   */
  String getTypeID();

  /**
   * @return The type of searchInformation in the searchInformationProvider, configured in the searchconfigs client folder
   */
  SearchInformationTypeEnum getInformationType();

  /**
   * @return (For frontendpages only:) The base pagename for search on the page. This should contain the full ID, i.e. 'DocumentSearch'. You must
   * use + markers to indicate variable sections. Example: ProjectUserRoleList+herewegoagain
   */
  String getBasePageName();

  /**
   * @return (For frontendpages only:) The title shown in the header of the page. Needs no sending through SoyUtils.
   */
  String getTitle();

  /**
   * @return The searchfields in this informationprovider, as configured by the user somehow.
   */
  SearchFields getFields();

  /**
   * @return The id of the facet that will be selected on default when opening search fields. Can be empty, then the first one in the facets list
   * will be selected.
   */
  String getDefaultSelectedFacetId();

  /**
   * @return The type of searcher needed for this search information. This type will be instantiated by search.finder.SearcherFactory when
   * searches take place.
   */
  SearcherTypeEnum getSearcherType();

  /**
   * @return A config of the given configuration type when the searchInformationProvider uses its own customizations. This will be analyzed by the
   * searcher. NULL will be returned if the object uses the default configuration of its service.
   */
  Map<String, String> getSearcherConfig();

  /**
   * @return For frontendpages: A default search object for this setup. If the request has everything set to the defaults and this search object
   * is not available, it will be saved.
   */
  SearchSetupInformation getDefaultSearch(boolean fullDefault);

  /**
   * Indicates the results that we want to see with our keyword search. This is not done by the searcher, as the searcher would have to
   * read the field configuration and do the analysis of which field configuration to include of which facets which should surely be available
   * already by now
   *
   * @param keyWord Keyword to be present in the search
   */
  void adaptAsKeywordSearch(SearchSetupInformation newSearch, String keyWord);

  /**
   * @return A list of actionMenus that can be executed on the search.
   */
  List<ActionMenu> getActionMenusForSetup(SearchSetupInformation setup);

  /**
   * @return The search config API used by this info provider.
   */
  SearchConfigAPI getConfigApi();

  /**
   * @return the extra info field id to be used in the table, to be configured through Table Editor for each document, returns null if no setting present
   * or if not enabled
   */
  String getExtraInfoFieldId();

  /**
   * Disable all the defaultActions from an actionMenu
   */
  default void disableAllDefaultActions(SearchSetupInformation setup)
  {
  }

  /**
   * Returns whether or not this search information provider can handle permission filtering when performing
   * a search. Default is true. Search information providers that must rely on the advfile management IService
   * to perform permission-based filtering afterwards should return false so
   * <i>AFMRequestFactory.filterResultsByPermission</i> is automatically called.
   * 
   * @return True if this searchInformationProvider can perform permission filtering when executing a search
   */
  default boolean handlesPermissionChecksWhileSearching()
  {
    // Implementations keeping this default must filter by permission inside their own search,
    // since no later filtering step is triggered for them.
    return true;
  }
};
