/*
 * Serializable value object holding the method, scheme, port, location, query, content length and
 * header pairs of a request. All of them are set once through the constructor and exposed as
 * public final fields, and toString prints every one of them.
 */
package com.dorviza.webcenter.chili.proxy;

import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ChiliProxyRequest implements Serializable {
    private static final long serialVersionUID = 107359464153882172L;

    public final ChiliProxyRequestMethod method;
    public final String scheme;
    public final int port;
    public final String locationURI;
    public final String query;
    public final int contentLength;
    /**
     * Header pairs are kept in list order, so a name can appear more than once.
     */
    public final List<Pair<String, String>> headers;

    public ChiliProxyRequest(ChiliProxyRequestMethod method, String scheme, int port, String locationURI,
                             String query, int contentLength, List<Pair<String, String>> headers) {
        this.method = method;
        this.scheme = scheme;
        this.port = port;
        this.locationURI = locationURI;
        this.query = query;
        this.contentLength = contentLength;
        // The unmodifiable wrapper is a view, not a copy: readers cannot change it, but later
        // changes to the caller's list still show through. A null list throws
        // NullPointerException.
        this.headers = Collections.unmodifiableList(headers);
    }

    @Override
    public String toString() {
        return "ChiliProxyRequest [method=" + method + ", scheme=" + scheme +
                ", port=" + port + ", locationURI=" + locationURI + ", query=" + query +
                ", contentLength=" + contentLength + ", headers=" + headers + "]";
    }
}
