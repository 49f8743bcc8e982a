package com.dorviza.util;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * StringUtils contains functions that operate on Strings
 */
public class StringUtils 
{
	private static final String defaultSeparatorSymbol = ":";	
	
    /**
     * Writes every occurrence of charToReplace twice, so "a'b" with '\'' gives "a''b". A null or
     * empty input gives "", whereas doubleUpQuote and coverOpenBracket give null.
     */
    public static String doubleUpCharacter(String inString, char charToReplace) {
        if (inString == null || inString.length() == 0) {
            return ""; // NOI18N
        }

        StringBuffer outBuf = new StringBuffer();
        StringBuffer buf = new StringBuffer(inString);

        Character replaceChar = Character.valueOf(charToReplace);
        for (int i = 0; i < buf.length(); i++) {
            Character curChar = Character.valueOf(buf.charAt(i)); // NOI18N
            if (curChar.compareTo(replaceChar) == 0) {
                outBuf.append(replaceChar);
            }
            outBuf.append(curChar);
        }
        String retval = outBuf.toString();
        if (null == retval) {
            retval = ""; // NOI18N
        }
        return retval;
    }

    /**
     * Doubles every apostrophe in the given string.
     *
     * @param inString the string to process
     * @param toUpper whether the result is converted to upper case
     * @return the processed string, or null for a null or empty input
     */
    public static String doubleUpQuote(String inString, boolean toUpper) {
        if (inString == null || inString.length() == 0) {
            return null;
        }

        StringBuffer outBuf = new StringBuffer();
        StringBuffer buf = new StringBuffer(inString);

        Character apostrophy = Character.valueOf('\''); // NOI18N
        for (int i = 0; i < buf.length(); i++) {
            Character curChar = Character.valueOf(buf.charAt(i)); // NOI18N
            if (curChar.compareTo(apostrophy) == 0) {
                outBuf.append(apostrophy);
            }
            outBuf.append(curChar);
        }
        // Doubling happens before upper-casing, and toUpperCase uses the JVM default locale.
        if (toUpper) {
            return outBuf.toString().toUpperCase();
        } else {
            return outBuf.toString();
        }
    }

    /**
     * Each '[' is followed by "[]", so "a[b" becomes "a[[]b". Null or empty input returns null.
     */
    public static String coverOpenBracket(String inString) {
        if (inString == null || inString.length() == 0) {
            return null;
        }

        StringBuffer outBuf = new StringBuffer();
        StringBuffer buf = new StringBuffer(inString);

        Character openBracket = Character.valueOf('['); // NOI18N
        Character closeBracket = Character.valueOf(']'); // NOI18N
        for (int i = 0; i < buf.length(); i++) {
            Character curChar = Character.valueOf(buf.charAt(i)); // NOI18N
            outBuf.append(curChar);
            if (curChar.compareTo(openBracket) == 0) {
                outBuf.append(openBracket);
                outBuf.append(closeBracket);
            }
        }
        return outBuf.toString();
    }

	/**
	 * Given a String, return a truth that it has Value
	 *
	 * @param object
	 * @return a boolean indicating the presence of a value
	 */
	public static boolean checkForValue(String object) {
		boolean result = false;
		// Whitespace-only text counts as having no value.
		if (object != null && object.trim().length() > 0) {
			result = true;
		}
		return result;
	}
	
	/**
	 * True only for one or more ASCII digits: "-5", "1.0" and "" give false. A null argument
	 * throws NullPointerException.
	 */
	public static boolean isNumber(String string) {
		
		String regex = "\\d+";
		if (string.matches(regex)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compare two strings; two strings without a value are considered equal
	 * @param  str1 first input string
	 * @param  str2 second input string
	 * @return 		a boolean indicating a match
	 */
	public static boolean compare(String str1, String str2) {
		// Null, empty and blank strings are all equal to each other. Other values are compared
		// exactly, untrimmed and case-sensitive, so " a" does not equal "a".
		if (!StringUtils.checkForValue(str1)) {
			if (!StringUtils.checkForValue(str2)) {
				return true;
			}
			return false;
		} else {
			if (!StringUtils.checkForValue(str2)) {
				return false;
			}
		}
		return str1.equals(str2);
	}
		
	/**
	 * Given a String representing a integer or a float, return the integer
	 * value.
	 * 
	 * @param value
	 * @return returnValue
	 */
	public static int getIntValue(String value) {
		// An integer string is parsed directly. Anything else is parsed as a float and truncated
		// toward zero: "3.9" gives 3 and "-3.9" gives -3. Text that is not a number throws
		// NumberFormatException. Values beyond int range saturate, so "3000000000" gives
		// 2147483647.
		boolean needConversion = false;
		int returnValue = 0;
		Integer newValue = new Integer(0);

		try {
			Integer.parseInt(value);
			return new Integer(value).intValue();
		} catch (NumberFormatException x) {
			needConversion = true;
		}

		if (needConversion) {
			Float newFloat = new Float(value);
			newValue = new Integer(newFloat.intValue());
			return newValue.intValue();
		}
		return returnValue;
	}

	/**
	 * Given a String representing a integer or a float, return the short value.
	 * 
	 * @param value
	 * @return returnValue
	 */
	public static short getShortValue(String value) {
		// shortValue keeps only the low 16 bits, so "70000" gives 4464. Float text truncates as in
		// getIntValue.
		boolean needConversion = false;
		short returnValue = 0;
		Integer newValue = new Integer(0);

		try {
			Integer.parseInt(value);
			return new Integer(value).shortValue();
		} catch (NumberFormatException x) {
			needConversion = true;
		}

		if (needConversion) {
			Float newFloat = new Float(value);
			newValue = new Integer(newFloat.intValue());
			return newValue.shortValue();
		}
		return returnValue;
	}

	
	/*
	 * Method returns the key split based on the separator. If no separations are found, 
	 * then return as is
	 * Keys with repeated separators, the repeated separators are treated as part of the key
	 */
	public static String getKey(String key_value, String separator) {
		// Returns the text before the first single separator. A separator directly followed by
		// another is kept as part of the key, so "a::b:c" gives "a::b" and "key:" gives "key". If
		// only doubled separators occur, the whole string is returned. Only a one-character
		// separator can be recognised as repeated.
		if (key_value != null && key_value.length() > 0) {
			int i = key_value.indexOf(separator);
			if (i == -1) {
				return key_value;
			}
			else {
				do {
					if (i == (key_value.length() - 1)) {
						//last character is the separator
						return key_value.substring(0, i);
					} else {
						CharSequence subseq = key_value.subSequence(i + 1, i + 2);
						if (subseq.toString().equalsIgnoreCase(separator)) {
							//repeated separator, treated as part of the key
							i = key_value.indexOf(separator, i + 2);
							continue;
						} else {
							//found the separator that delineates key/value pair
							return key_value.substring(0, i);
						}
					}
				} while(i > 0);
			}
		}
		return key_value;
	}
	
	
	/*
	 * Wildcard Check for Pattern Match in a given String
	 * wildcard supported are * and ?
	 */
	public static boolean wildcardMatch(String str, String pattern) {
		
		// A blank string or pattern never matches, so "*" does not match "". String.matches
		// requires the whole string to match.
		if (!checkForValue(str) || !checkForValue(pattern)) {
			return false;
		}
       
        return str.matches(wildcard2regex(pattern));
	}
	
	/**
	 * Null equals only null. Otherwise value1.equals decides, so a String never equals a
	 * StringBuilder with the same characters.
	 */
	public static boolean equals(CharSequence value1, CharSequence value2) {
		return (value1 == null ? value2 == null : value1.equals(value2));
	}

	/**
	 * '*' becomes ".*" and '?' becomes "." Listed regex metacharacters are escaped, so "a?.txt"
	 * becomes "a.\.txt".
	 */
	public static String wildcard2regex(String wstr) {
		StringBuffer sb = new StringBuffer();
        for ( int i = 0; i < wstr.length(); i++ ) {
            char c = wstr.charAt(i);
            if ( c == '*' ) {
                sb.append(".*");
            } else if ( c == '?' ) {
                sb.append(".");
            } else if ( "\\.()[]{}^|$+".indexOf(c) >= 0 ) {
                sb.append('\\').append(c);
            } else {
                sb.append(c);
            }
        }
        
        return sb.toString();
	}
	
	//Default separator symbol is :
	public static Hashtable<String, HashSet<String>> processKeyValuePairs(String[] keyValuePairList) {
		return processKeyValuePairs(keyValuePairList, defaultSeparatorSymbol);
	}
	
	/**
	 * Null and empty entries are skipped. Keys and values are trimmed, doubled separators collapse
	 * to one, and values per key are kept in a set. For example {"a::b:c", "a::b: c", "x"} gives
	 * {"a:b"=[c], "x"=[""]}.
	 */
	public static Hashtable<String, HashSet<String>> processKeyValuePairs(String[] keyValuePairList, String separator) {
		if (keyValuePairList == null || keyValuePairList.length == 0) {
			return new Hashtable<String, HashSet<String>>();
		}
		else {
			//Keys with repeated separators, the repeated separators are treated as part of the key
			if (!StringUtils.checkForValue(separator)) {
				// A blank separator falls back to ":".
				separator = defaultSeparatorSymbol;
			}
			
			String escapedSeparator = separator + separator; 
			
			Hashtable<String, HashSet<String>> result = new Hashtable<String, HashSet<String>>();
			for(int i = 0; i < keyValuePairList.length ; i++) {
				String key_value = keyValuePairList[i];
				if (key_value == null) {
					continue;
				}
				//iterate over key/value by splitting across separator
				String key = getKey(key_value, separator);
				String value = "";
				if (key.length() < key_value.length()) {
					// Skips one character past the key, which is the whole separator only when it
					// is one character long.
					value = key_value.substring(key.length() + 1);
					//Process values removing excess separators
					key = key.replace(escapedSeparator, separator).trim();
					value = value.replace(escapedSeparator, separator).trim();
					
					if (result.containsKey(key)) {
						result.get(key).add(value);
					} else {
						HashSet<String> values = new HashSet<String>();
						values.add(value);
						result.put(key, values);
					}
				} else {
					//If no separator then the key gets a blank value
					if (key_value.length() > 0) {
						//Process values removing excess separators
						key = key.replace(escapedSeparator, separator).trim();						
						// An entry without a value adds "" only if the key is not already present.
						if (result.containsKey(key)) {
							//do nothing
						} else {
							HashSet<String> values = new HashSet<String>();
							values.add("");
							result.put(key, values);
						}						
					}
				}
			}
			return result;
		}
	}
	
	
	public static void main(String[] args) {
		String keyValue = "mykey : Myvalue";
		String retvalue = getKey(keyValue, ":");
		String value = keyValue.substring(retvalue.length() + 1);
		
		keyValue = "mykey :";
		retvalue = getKey(keyValue, ":");
		value = keyValue.substring(retvalue.length() + 1);

		keyValue = "myk::ey :d";
		retvalue = getKey(keyValue, ":");
		value = keyValue.substring(retvalue.length() + 1);

		keyValue = "::myk::ey : dw";
		retvalue = getKey(keyValue, ":");
		value = keyValue.substring(retvalue.length() + 1);
	}
		
}
