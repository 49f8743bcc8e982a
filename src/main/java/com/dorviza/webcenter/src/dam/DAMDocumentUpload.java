/*
 * Declares what an uploaded DAM document must expose: its content as a stream or a file, its name,
 * an external and an internal id, a source connection and a second DAMConnection, JSON properties
 * and attribute values.
 */
package com.dorviza.webcenter.src.dam;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import org.json.JSONObject;

public abstract interface DAMDocumentUpload {
   public abstract InputStream getInputStream();
   
   public abstract File getFile();

   public abstract String getName();
    
   public abstract String getExternalDocumentId();
    
   public abstract String getInternalId();
   
   public abstract DAMConnection getSourceDAMConnection();
   
   public abstract JSONObject getJSONProperties();

   public abstract DAMConnection getDAMConnection();
   
   public abstract Vector<DocVerAttrValue>getAttributes();
}
