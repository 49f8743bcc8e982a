package com.dorviza.webcenter.textcontent;

import com.dorviza.webcenter.security.PCMRichTextFormatter;
import com.dorviza.webcenter.smartnames.SmartName;
import com.dorviza.webcenter.smartnames.SmartNameDictionary;
import com.dorviza.webcenter.textcontent.util.ContentUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContentReferenceInfo implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * The error types.
     */
    public enum ReferenceErrorType { WARNING, ERROR };

    /**
     * The ID for this reference.
     */
    private String id = null;

    /**
     * The langauge content reference.
     */
    private Content content = null;

    /**
     * The error type.
     */
    private ReferenceErrorType errorType = null;

    /**
     * The error tag when not allowd
     */
    private String errorTag = null;

    /**
     * All error tag params if any.
     */
    private List<String> errorTagParams = new ArrayList<String>();

    /**
     * MAP with Language & referenced_text
     */
    private Map<String, String> referencedTextPreviews = null;

    /**
     * The document version id of this reference.
     */
    private String docVersionId = null;

    /**
     * Gets the unqiue ID name for this reference.
     * @return Id
     */
    public String getId() {
        return id;
    }

    /**
     * Creates the ID for this reference from the given smart name, leaving out the language.
     * @param smartName
     */
    public void createIdFrom(SmartName smartName) {
        // Only arguments 0 and 1 go into the id, so smart names that differ only in later
        // arguments (the language) share one id. Both kinds need at least two String arguments;
        // otherwise the get or the cast fails.
        if (smartName.getName().equals(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName())) {

            String docRefName = (String) smartName.getArguments().get(0);
            String instanceSeq = (String) smartName.getArguments().get(1);
            SmartName noLangSmartName = new SmartName(SmartNameDictionary.CONTENT_SMART_REFERENCE.getName(), 
            										  docRefName, instanceSeq); 
            id = noLangSmartName.getFullName();
        } else if (smartName.getName().equals(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName())) {

        	String docRefName = (String) smartName.getArguments().get(0);
            String docVersion = (String) smartName.getArguments().get(1);
            SmartName noLangSmartName = new SmartName(SmartNameDictionary.CONTENT_MAKE_SMART_REFERENCE.getName(), docRefName, docVersion);
            id = noLangSmartName.getFullName();
        } else {
            // Any other smart name is rejected, and the existing id is left unchanged.
            throw new IllegalArgumentException("This smartname is not supported to make an ID from!");
        }
    }

    /**
     * Gets the Content of this reference.
     * @return the Content
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the Content for this ContentReferenceInfo.
     * @param content the Content.
     */
    public void setContent(Content content) {
        this.content = content;
        // Previews are rebuilt on every set so they follow the content. Setting null leaves the
        // previous previews in place.
        generateReferencedTextPreviews();
    }

    /**
     * store referenced text preview.
     */
    public void generateReferencedTextPreviews() {
    	if(this.content == null) {
    		return;
    	}
    	// A fresh map is built each time, so languages no longer in the content drop out. Content
    	// that is not a TextContent ends with an empty map, not null.
    	referencedTextPreviews = new HashMap<String,String>();
    	
        if(this.content instanceof TextContent) {
        	TextContent textContent = (TextContent) this.content;
	        for (TextContentElement element : textContent) {
	    		TextData data = element.getTextData();
	    		
	    		String referencedText = data.getTextDataString().trim();
	    		if (textContent.getType() == ContentTextType.SIMPLE) {
	        		// Simple text is converted first so that makeHTMLInsertable always receives
	        		// rich text.
	        		referencedText = ContentUtil.convertSimpleToRichText(referencedText);
	        	}
	    		referencedText = PCMRichTextFormatter.makeHTMLInsertable(referencedText);
	    		// The map is keyed by language, so if two elements share a language, the later one
	    		// wins.
	    		referencedTextPreviews.put(element.getLanguage(), referencedText);
	        }
        }
    }

    /**
     * Sets the error type and error tag.
     * @param errorType the error type
     * @param errorTag the main error text
     */
    public void setError(ReferenceErrorType errorType, String errorTag) {
        this.errorType = errorType;
        this.errorTag = errorTag;
    }

    /**
     * Gets all the error tag params for the ContentReferenceInfo.
     * @return the error tag params
     */
    public List<String> getErrorTagParams() {
        return errorTagParams;
    }
    /**
     * Sets all the error tag params for the ContentReferenceInfo.
     * @param errorTagParams the error tag params
     */
    public void setErrorTagParams(List<String> errorTagParams) {
        this.errorTagParams = errorTagParams;
    }
    /**
     * Gets the document version id of this reference.
     * @return docVersionId the document version id
     */
    public String getDocVersionId() {
        return docVersionId;
    }
    /**
     * Sets the document version id for the ContentReferenceInfo.
     * @param docVersionId the document version id 
     */
    public void setDocVersionId(String docVersionId) {
        this.docVersionId = docVersionId;
    }

    @Override
    public String toString() {
        return "Id-" + id + "; docVersionId - " + docVersionId;
    }
    /**
     * performs a deep clone on the ContentReferenceInfo
     * @param content the Content for this reference info
     */
    public ContentReferenceInfo clone(Content content) throws CloneNotSupportedException {
        // super.clone copies fields shallowly. The list and map are copied below so the clone
        // shares neither with this object. errorTagParams must not be null here.
        ContentReferenceInfo contentReferenceInfo = (ContentReferenceInfo) super.clone();
        contentReferenceInfo.setErrorTagParams(new ArrayList<String>(errorTagParams));
        if(referencedTextPreviews != null) {
        	contentReferenceInfo.referencedTextPreviews = new HashMap<String,String>(referencedTextPreviews);
        }
        // The copied content is replaced with the given one, and the previews are rebuilt from it.
        // With null, the copied previews are kept.
        contentReferenceInfo.setContent(content);
        return contentReferenceInfo;
    }
}
