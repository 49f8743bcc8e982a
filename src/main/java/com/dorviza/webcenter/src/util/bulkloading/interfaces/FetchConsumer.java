/*
 * A callback whose thrown exception fails the results its FetchResult bubbles errors to.
 */
package com.dorviza.webcenter.src.util.bulkloading.interfaces;

/**
 * Works with the value of a FetchResult once it is there.
 */
public interface FetchConsumer<V>
{
	void withResult(V result) throws Exception;
}
