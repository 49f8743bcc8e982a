/*
 * Keeps two groups of language entries, master and translation, and looks entries up by code,
 * locale index or descriptor. The setters keep the list they are given and sort it in place by
 * descriptor, ignoring case. add merges another set by appending only the entries whose code is
 * new to the matching group. Lookups search the master group before the translation group, and
 * asList and the iterator also yield masters first. Both lists start null, so asList and iterator
 * need both to have been set or filled by add.
 */
package com.dorviza.webcenter.textcontent;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class TextContentLanguageSet implements Serializable, Iterable<TextContentLanguage>, Cloneable  {

	private static final long serialVersionUID = -8021808430779942174L;
	/**
	 * Null until a setter or add fills it. It holds the caller's own list object, so sorting here
	 * and later calls to add also change that caller's list.
	 */
	private List<TextContentLanguage> masterLanguages;
	private List<TextContentLanguage> translationLanguages;
	
	public TextContentLanguageSet() {
	}
	
	public List<TextContentLanguage> getMasterLanguages() {
		return masterLanguages;
	}

	/**
	 * A null argument is ignored and the current list stays in place.
	 */
	public void setMasterLanguages(List<TextContentLanguage> masterLanguages) {
		if (null == masterLanguages) {
			return;
		}
		this.masterLanguages = masterLanguages;
		// Sorts the caller's list in place by descriptor, ignoring case. For example, descriptors
		// "german", "English", "french" end up as "English", "french", "german".
		Collections.sort(this.masterLanguages, new Comparator<TextContentLanguage>() {
			@Override
			public int compare(TextContentLanguage t1, TextContentLanguage t2) {
				return t1.getDescriptor().compareToIgnoreCase(t2.getDescriptor());
			}});
	}
	
	public List<TextContentLanguage> getTranslationLanguages() {
		return translationLanguages;
	}
	
	/**
	 * Follows the same rules as setMasterLanguages: null is ignored, and the given list is kept
	 * and sorted in place by descriptor.
	 */
	public void setTranslationLanguages(List<TextContentLanguage> translationLanguages) {
		if (null == translationLanguages) {
			return;
		}
		this.translationLanguages = translationLanguages;
		Collections.sort(this.translationLanguages, new Comparator<TextContentLanguage>() {
			@Override
			public int compare(TextContentLanguage t1, TextContentLanguage t2) {
				return t1.getDescriptor().compareToIgnoreCase(t2.getDescriptor());
			}});
	}
	
	/**
	 * Merges each group on its own. An incoming master is appended unless a master with the same
	 * trimmed, case-sensitive code is already present, so a translation with that code does not
	 * block it. Entries are shared, not cloned, and go after the sorted ones without re-sorting.
	 * Each append is seen by the next lookup, so duplicates within the incoming set also collapse
	 * to one. A null argument throws NullPointerException.
	 */
	public void add(TextContentLanguageSet textContentLanguageSet) {
		if (textContentLanguageSet.getMasterLanguages() != null) {
			if (masterLanguages == null) {
				masterLanguages = new ArrayList<TextContentLanguage>();
			}
			for (TextContentLanguage otherLanguage : textContentLanguageSet.getMasterLanguages()) {
				if (getLanguageByCode(otherLanguage.getLanguageCode(), true) == null) {
					masterLanguages.add(otherLanguage);
				} // if
			} // for
		} // if
		if (textContentLanguageSet.getTranslationLanguages() != null) {
			if (translationLanguages == null) {
				translationLanguages = new ArrayList<TextContentLanguage>();
			}
			for (TextContentLanguage otherLanguage : textContentLanguageSet.getTranslationLanguages()) {
				if (getLanguageByCode(otherLanguage.getLanguageCode(), false) == null) {
					translationLanguages.add(otherLanguage);
				} // if
			} // for	
		}  // if
	} // add(textContentLanguageSet)
	
	/**
	 * Runs four searches in order and returns the first hit: code in masters, code in
	 * translations, descriptor in masters, descriptor in translations. The name is trimmed first,
	 * so a null name throws NullPointerException. Both kinds of match are case-sensitive, so "EN"
	 * does not find an entry coded "en", even though TextContentLanguage.equals treats them as
	 * equal.
	 */
	public TextContentLanguage findLanguage(String languageName) {
		languageName = languageName.trim();
		TextContentLanguage foundLanguage = getLanguageByCode(languageName, true);
		if (foundLanguage != null) {
			return foundLanguage;
		}
		foundLanguage = getLanguageByCode(languageName, false);
		if (foundLanguage != null) {
			return foundLanguage;
		}
		foundLanguage = getLanguageByDescription(languageName, true);
		if (foundLanguage != null) {
			return foundLanguage;
		}
		foundLanguage = getLanguageByDescription(languageName, false);
		if (foundLanguage != null) {
			return foundLanguage;
		}
		return null;
	} // findLanguage(languageName)
	
	/**
	 * When both groups hold the code, the master entry wins; if neither holds it, the result is
	 * null.
	 */
	public TextContentLanguage getLanguageByCode(String code) {
		TextContentLanguage language = getLanguageByCode(code,true);
		if (null != language) {
			return language;
		}
		language = getLanguageByCode(code, false);
		if (null != language) {
			return language;
		}
		return null;
	}
	
	/**
	 * Searches one group in list order and returns the first entry whose trimmed code equals the
	 * trimmed argument exactly. If the checkForValue helpers reject the code or the list, the
	 * result is null without any search.
	 */
	public TextContentLanguage getLanguageByCode(String code, boolean isMaster) {
		if (StringUtils.checkForValue(code)) {
			List<TextContentLanguage> languages = isMaster ? masterLanguages : translationLanguages;
			if (CollectionUtils.checkForValue(languages)) {
				for (TextContentLanguage language: languages) {
					if (language.getLanguageCode().trim().equals(code.trim())) {
						return language;
					}
				}
			}
		}
		return null;
	}
	
	public TextContentLanguage getLanguageByIndex(String index) {
		TextContentLanguage language = getLanguageByIndex(index,true);
		if (null != language) {
			return language;
		}
		language = getLanguageByIndex(index, false);
		if (null != language) {
			return language;
		}
		return null;
	}
	
	/**
	 * Unlike the code search, this comparison ignores case and uses the locale id that
	 * getLanguagIndex returns. For example, "EN_us" matches an entry holding "en_US ".
	 */
	public TextContentLanguage getLanguageByIndex(String index, boolean isMaster) {
		if (StringUtils.checkForValue(index)) {
			List<TextContentLanguage> languages = isMaster ? masterLanguages : translationLanguages;
			if (CollectionUtils.checkForValue(languages)) {
				for (TextContentLanguage language: languages) {
					if (language.getLanguagIndex().trim().equalsIgnoreCase(index.trim())) {
						return language;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * The descriptor must equal the argument exactly, including case, once both are trimmed.
	 */
	public TextContentLanguage getLanguageByDescription(String description, boolean isMaster) {
		if (StringUtils.checkForValue(description)) {
			List<TextContentLanguage> languages = isMaster ? masterLanguages : translationLanguages;
			if (CollectionUtils.checkForValue(languages)) {
				for (TextContentLanguage language: languages) {
					if (language.getDescriptor().trim().equals(description.trim())) {
						return language;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds a new list with all masters followed by all translations; the entries themselves are
	 * shared, not copied. Both groups must be non-null, or size() throws.
	 */
	public List<TextContentLanguage> asList() {
		List<TextContentLanguage> all = new ArrayList<TextContentLanguage>(masterLanguages.size() + translationLanguages.size());
		all.addAll(masterLanguages);
		all.addAll(translationLanguages);
		return all;
	}
	
	
	@Override
	public Iterator<TextContentLanguage> iterator() {
		// Both inner iterators are taken when iterator() is called, so both lists must be non-null
		// by then. next switches to translations only once masters are used up, and remove is not
		// supported.
		return new Iterator<TextContentLanguage>() {
			private Iterator<TextContentLanguage> masterLangIterator = masterLanguages.iterator();
			private Iterator<TextContentLanguage> transLangIterator = translationLanguages.iterator();
			
			@Override
			public boolean hasNext() {
				return masterLangIterator.hasNext() || transLangIterator.hasNext();
			}

			@Override
			public TextContentLanguage next() {
				if (masterLangIterator.hasNext()) {
					return masterLangIterator.next();
				} else {
					return transLangIterator.next();
				}
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	} // iterator()
	
	public TextContentLanguageSet clone() throws CloneNotSupportedException {
        // super.clone copies the fields shallowly, so at this point the copy shares both lists.
        // The blocks below swap in new lists of cloned entries; a list that is null here stays
        // null in the copy.
        TextContentLanguageSet textContentLanguageSet =  (TextContentLanguageSet) super.clone();
        if(masterLanguages != null){
        	List<TextContentLanguage> cloneMasterLanguages = new ArrayList<TextContentLanguage>();
        	for (TextContentLanguage textContentLanguage : masterLanguages) {
				cloneMasterLanguages.add(textContentLanguage.clone());
			}
        	// Going through the setter re-sorts the copy by descriptor, so the clone is in sorted
        	// order even if add appended unsorted entries to the original.
        	textContentLanguageSet.setMasterLanguages(cloneMasterLanguages);
        }
        if(translationLanguages != null){
        	List<TextContentLanguage> cloneTranslationLanguages = new ArrayList<TextContentLanguage>();
        	for (TextContentLanguage textContentLanguage : translationLanguages) {
        		cloneTranslationLanguages.add(textContentLanguage.clone());
			}
    			
        	textContentLanguageSet.setTranslationLanguages(cloneTranslationLanguages);
        }
        return textContentLanguageSet;
	}
}
