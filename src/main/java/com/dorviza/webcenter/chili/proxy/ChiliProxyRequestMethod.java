/*
 * Lists the four HTTP methods the editor proxy tells apart.
 */
package com.dorviza.webcenter.chili.proxy;

/**
 * The HTTP method of a request passed through the online editor proxy.
 */
public enum ChiliProxyRequestMethod {
    GET, POST, PUT, DELETE
}
