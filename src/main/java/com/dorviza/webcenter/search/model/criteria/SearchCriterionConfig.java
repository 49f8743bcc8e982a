/*
 * Describes how a field is searched and makes its empty criterion. Type ties each kind to the XML
 * element name it is stored under and to the generator that makes its criteria. The shared
 * constants cover kinds without options, and the static factory methods build the kinds that take
 * tokenizing, interpretation-mode, exact-match or multiple-pick options. Callers hold one config
 * per field and call makeCriterion to get a criterion of its kind. All fields are final, so a
 * config never changes once built.
 */
package com.dorviza.webcenter.search.model.criteria;

import com.dorviza.webcenter.search.SearchConstants;
import com.dorviza.webcenter.search.fields.SearchQueryInterpretationModeEnum;
import com.dorviza.webcenter.search.model.criteria.types.AdvancedQueryTreeSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CapeFloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.CharacteristicsSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DateSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.DocRefSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FacetSelectionCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FirstOrAnySearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FloatSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.FolderORRootSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.InkSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.IntegerSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.OperatorSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.PersonalToggleSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.QueryDropdownSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RestrictedSetSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.RevisionSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.SimpleMultiModeTextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextContentSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.TextSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeORGroupSearchCriterion;
import com.dorviza.webcenter.search.model.criteria.types.UserORMeSearchCriterion;
import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

import java.io.Serializable;

/**
 * How a field is searched: the kind of criterion it takes, and how the query text is turned into
 * a query of the index (whether the index field is tokenized, the wildcard mode, and the flags of
 * the kind).
 */
public class SearchCriterionConfig implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The kinds of criteria, with the element name under which they are stored in XML.
	 */
	public enum Type
	{
		/**
		 * The element name and the generator are fixed per constant; getXmlTagName and
		 * makeCriterion of the outer class only delegate to them.
		 */
		TEXT(SearchConstants.SEARCH_TEXT_STRING, TextSearchCriterion.generator),
		QUERYDROPDOWN("querydropdown_search_criterion", QueryDropdownSearchCriterion.generator),
		SIMPLEMULTIMODETEXT("simplemultimodetext_search_criterion", SimpleMultiModeTextSearchCriterion.generator),
		DATE(SearchConstants.SEARCH_DATE_STRING, DateSearchCriterion.generator),
		INT(SearchConstants.SEARCH_INT_STRING, IntegerSearchCriterion.generator),
		FLOAT(SearchConstants.SEARCH_FLOAT_STRING, FloatSearchCriterion.generator),
		CAPEFLOAT("capefloat_search_criterion", CapeFloatSearchCriterion.generator),
		USERORME("userorme_search_criterion", UserORMeSearchCriterion.generator),
		USERORMEORGROUP("userormeorgroup_search_criterion", UserORMeORGroupSearchCriterion.generator),
		FOLDERORROOT("folderorroot_search_criterion", FolderORRootSearchCriterion.generator),
		DOCUMENTREFERENCE(SearchConstants.SEARCH_DOCREF_STRING, DocRefSearchCriterion.generator),
		PERSONALTOGGLE(SearchConstants.SEARCH_TOGGLE_STRING, PersonalToggleSearchCriterion.generator),
		FIRSTORANY("firstorany_search_criterion", FirstOrAnySearchCriterion.generator),
		CHARACTERISTICS(SearchConstants.CHAR_SEARCH_CRITERION, CharacteristicsSearchCriterion.generator),
		TEXTCONTENT(SearchConstants.SEARCH_TEXTCONTENT_STRING, TextContentSearchCriterion.generator),
		REVISION(SearchConstants.SEARCH_REVISION_STRING, RevisionSearchCriterion.generator),
		RESTRICTEDSET(SearchConstants.RES_ATTR_CRITERION, RestrictedSetSearchCriterion.generator),
		OPERATOR(SearchConstants.SEARCH_LOGICAL_OPERATOR_STRING, OperatorSearchCriterion.generator),
		INK(SearchConstants.SEARCH_INK_STRING, InkSearchCriterion.generator),
		FACET(SearchConstants.SEARCH_FACET_SELECTION_CRITERION, FacetSelectionCriterion.generator),
		ADVANCEDQUERYTREE(SearchConstants.SEARCH_TREE_STRING, AdvancedQueryTreeSearchCriterion.generator);

		private final String xmlTagName;
		/**
		 * Typed to make SearchCriterion, which lets makeCriterion return a criterion of the
		 * matching class without a switch on the kind.
		 */
		private final SearchDataEntryGenerator<SearchCriterion> generator;

		private Type(String xmlTagName, SearchDataEntryGenerator<SearchCriterion> generator)
		{
			this.xmlTagName = xmlTagName;
			this.generator = generator;
		}

		public String getXmlTagName()
		{
			return xmlTagName;
		}
	}

	/**
	 * Kinds that take no options share one instance each, built untokenized, with DEFAULT
	 * interpretation and with neither exact match nor multiple picks; configs cannot change, so
	 * one instance serves every field of that kind.
	 */
	public static final SearchCriterionConfig DATE = new SearchCriterionConfig(Type.DATE);
	public static final SearchCriterionConfig INT = new SearchCriterionConfig(Type.INT);
	public static final SearchCriterionConfig FLOAT = new SearchCriterionConfig(Type.FLOAT);
	public static final SearchCriterionConfig DOCUMENTREFERENCE = new SearchCriterionConfig(Type.DOCUMENTREFERENCE);
	public static final SearchCriterionConfig PERSONALTOGGLE = new SearchCriterionConfig(Type.PERSONALTOGGLE);
	public static final SearchCriterionConfig FIRSTORANY = new SearchCriterionConfig(Type.FIRSTORANY);
	public static final SearchCriterionConfig CHARACTERISTICS = new SearchCriterionConfig(Type.CHARACTERISTICS);
	public static final SearchCriterionConfig TEXTCONTENT = new SearchCriterionConfig(Type.TEXTCONTENT);
	public static final SearchCriterionConfig REVISION = new SearchCriterionConfig(Type.REVISION);
	public static final SearchCriterionConfig OPERATOR = new SearchCriterionConfig(Type.OPERATOR);
	public static final SearchCriterionConfig FACET = new SearchCriterionConfig(Type.FACET);
	public static final SearchCriterionConfig ADVANCEDQUERYTREE = new SearchCriterionConfig(Type.ADVANCEDQUERYTREE);

	/**
	 * Every field below is final and is set once by the full constructor.
	 */
	private final Type type;
	/**
	 * Whether the index field is split into words; only the text-like kinds and RESTRICTEDSET can
	 * set this to true here.
	 */
	private final boolean indexFieldIsTokenized;
	/**
	 * How the query text is interpreted; DEFAULT unless a factory passes a mode.
	 */
	private final SearchQueryInterpretationModeEnum interpretationMode;
	private final boolean exactMatch;
	/**
	 * Only QUERYDROPDOWN can set this to true.
	 */
	private final boolean multiplePicks;

	private SearchCriterionConfig(Type type)
	{
		// Defaults for the option-less kinds: untokenized, DEFAULT mode, no exact match, single
		// pick.
		this(type, false, SearchQueryInterpretationModeEnum.DEFAULT, false, false);
	}

	/**
	 * Both constructors are private, so configs come only from the constants and factory methods
	 * of this class.
	 */
	private SearchCriterionConfig(Type type, boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum interpretationMode, boolean exactMatch,
		boolean multiplePicks)
	{
		this.type = type;
		this.indexFieldIsTokenized = indexFieldIsTokenized;
		this.interpretationMode = interpretationMode;
		this.exactMatch = exactMatch;
		this.multiplePicks = multiplePicks;
	}

	/**
	 * @param indexFieldIsTokenized whether the index field is split into words
	 * @param exactMatch whether the text must match the whole value
	 */
	public static SearchCriterionConfig TEXT(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum mode, boolean exactMatch)
	{
		// Text input never allows multiple picks, so that flag is fixed at false.
		return new SearchCriterionConfig(Type.TEXT, indexFieldIsTokenized, mode, exactMatch, false);
	}

	public static SearchCriterionConfig TEXT(boolean indexFieldIsTokenized, boolean exactMatch)
	{
		// Shorthand for the DEFAULT interpretation mode: TEXT(true, false) builds the same
		// settings as TEXT(true, DEFAULT, false).
		return TEXT(indexFieldIsTokenized, SearchQueryInterpretationModeEnum.DEFAULT, exactMatch);
	}

	/**
	 * @param multiplePicks whether several values can be picked (combined with AND or OR)
	 */
	public static SearchCriterionConfig QUERYDROPDOWN(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum mode, boolean exactMatch,
		boolean multiplePicks)
	{
		// The only factory that passes multiplePicks through.
		return new SearchCriterionConfig(Type.QUERYDROPDOWN, indexFieldIsTokenized, mode, exactMatch, multiplePicks);
	}

	public static SearchCriterionConfig SIMPLEMULTIMODETEXT(boolean indexFieldIsTokenized, SearchQueryInterpretationModeEnum mode, boolean exactMatch)
	{
		return new SearchCriterionConfig(Type.SIMPLEMULTIMODETEXT, indexFieldIsTokenized, mode, exactMatch, false);
	}

	public static SearchCriterionConfig USERORME(SearchQueryInterpretationModeEnum mode)
	{
		// The user, group and folder kinds vary only in mode: never tokenized, no exact match,
		// single pick.
		return new SearchCriterionConfig(Type.USERORME, false, mode, false, false);
	}

	public static SearchCriterionConfig USERORMEORGROUP(SearchQueryInterpretationModeEnum mode)
	{
		return new SearchCriterionConfig(Type.USERORMEORGROUP, false, mode, false, false);
	}

	public static SearchCriterionConfig FOLDERORROOT(SearchQueryInterpretationModeEnum mode)
	{
		return new SearchCriterionConfig(Type.FOLDERORROOT, false, mode, false, false);
	}

	public static SearchCriterionConfig RESTRICTEDSET(boolean indexFieldIsTokenized, boolean exactMatch)
	{
		// Takes no mode, so restricted sets always use the DEFAULT interpretation.
		return new SearchCriterionConfig(Type.RESTRICTEDSET, indexFieldIsTokenized, SearchQueryInterpretationModeEnum.DEFAULT, exactMatch, false);
	}

	public Type getType()
	{
		return type;
	}

	public String getXmlTagName()
	{
		// Delegates to the type, so every config of one kind reports the same element name.
		return type.getXmlTagName();
	}

	public SearchQueryInterpretationModeEnum getInterpretationMode()
	{
		// For the shared option-less constants this is always DEFAULT.
		return interpretationMode;
	}

	public boolean getIndexFieldIsTokenized()
	{
		return indexFieldIsTokenized;
	}

	/**
	 * @return an empty criterion of this kind on the field
	 */
	public SearchCriterion makeCriterion(String fieldId)
	{
		// Each call asks the type's generator, so the class of the criterion follows from the type
		// alone; the other options of the config are not passed on here.
		return type.generator.make(fieldId);
	}
}
