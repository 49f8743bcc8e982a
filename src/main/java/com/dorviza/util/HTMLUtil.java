package com.dorviza.util;

import org.apache.commons.lang.StringEscapeUtils;

public class HTMLUtil {
    
    /**
     * The order of steps matters. Style, script and comment blocks are removed before the generic
     * tag strip, otherwise their bodies would remain as text. Closing div, li, ul and p tags and
     * br become newlines before the tags are dropped. Per-line and double-space cleanup run after
     * tag removal.
     */
    public static String getPlainTextFromHTML (String htmlString) {
        
        String plaintextString = htmlString;
        
        if (plaintextString==null) {
            plaintextString = "";
        }
        
        // replace any whitespace between > and < with a single space
        plaintextString = plaintextString.replaceAll(">(\\s*)<", "> <");
        
        // Remove style
        plaintextString = plaintextString.replaceAll("<style([\\s\\S]*?)<\\/style>", "");

        // Remove script
        plaintextString = plaintextString.replaceAll("<script([\\s\\S]*?)<\\/script>", "");

        // Remove comments
        plaintextString = plaintextString.replaceAll("<!--([\\s\\S]*?)-->", "");
        
        // Any </div> is replaced with \n
        plaintextString = plaintextString.replaceAll("<\\/div>", "\n");
        
        // Any </li> is replaced with \n
        plaintextString = plaintextString.replaceAll("<\\/li>", "\n");
        
        // Any <li ...> is replaced with ' *  '
        plaintextString = plaintextString.replaceAll("<li[^>]*>", " *  ");
        
        // Any </ul> is replaced with \n
        plaintextString = plaintextString.replaceAll("<\\/ul>", "\n");
        
        // Any </p> is replaced with \n
        plaintextString = plaintextString.replaceAll("<\\/p>", "\n");
        
        // Any <br>,<br/> and <br /> is replaced with \n
        plaintextString = plaintextString.replaceAll("<br\\s*[\\/]?>", "\n");

        // Remove HTML tags
        plaintextString = plaintextString.replaceAll("<[^>]+>", "");
        
        // Remove spaces at the start of each line
        plaintextString = plaintextString.replaceAll("\\n( )*", "\n");
         
        // Remove leading whitespace
        plaintextString = plaintextString.replaceAll("^(\\s)*", "");

        // Remove trailing whitespace
        plaintextString = plaintextString.replaceAll("(\\s)*$", "");
        
        // Remove double spaces
        plaintextString = plaintextString.replaceAll("  *", " ");
        
        // Unescape HTML
        
        // Example: "&gt;" is replaced with ">"
        plaintextString = StringEscapeUtils.unescapeHtml(plaintextString);
        
        // Unescaping runs last, so an escaped "&lt;b&gt;" ends up as the literal text "<b>"
        // instead of being stripped as a tag.
        return plaintextString;  
    }
    
    /**
     * A null input throws NullPointerException. Only the exact lowercase forms "<p>", "</p>" and
     * "<br/>" become spaces. Forms like "<br>" or "<p class=x>" are removed by the tag strip with
     * no space left behind, so neighbouring words can join.
     */
    public static String getPlainTextFromHTML2 (String htmlString) {
        
        // <p>, </p> and <br/> are replaced with " "
        htmlString = htmlString.replace("<p>", " ");
        htmlString = htmlString.replace("</p>", " ");
        htmlString = htmlString.replace("<br/>", " ");
        
        String plaintextString = htmlString.replaceAll("<[^>]*>", "");
        
        // Replace HTML entities with ASCII string
        plaintextString = StringEscapeUtils.unescapeHtml(plaintextString);
        
        // Replace every sequence of one more spaces which compose the white spaces with ' '
        plaintextString = plaintextString.replaceAll("\\s+", " ");
        
        // Unlike getPlainTextFromHTML, all line breaks are folded into single spaces, so the
        // result is always one line.
        plaintextString = plaintextString.trim();

        return plaintextString;
    }
}
