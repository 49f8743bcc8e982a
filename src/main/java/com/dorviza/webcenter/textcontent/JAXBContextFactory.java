/*
 * Caches one JAXBContext per class in a singleton so each context is built once and shared by all
 * callers; getJaxBContext builds and stores a context the first time a class is requested.
 */
package com.dorviza.webcenter.textcontent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Keeps one JAXBContext per bound class, as building a context is slow and a context is thread
 * safe.
 */
public class JAXBContextFactory
{
	private static final JAXBContextFactory INSTANCE = new JAXBContextFactory();

	private final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<Class<?>, JAXBContext>();

	private JAXBContextFactory()
	{
	}

	public static JAXBContextFactory getInstance()
	{
		return INSTANCE;
	}

	public JAXBContext getJaxBContext(Class<?> boundClass) throws JAXBException
	{
		JAXBContext context = contexts.get(boundClass);
		if (context == null)
		{
			// A JAXBException from building the context propagates and nothing is cached, so a
			// later call for the same class tries again.
			context = JAXBContext.newInstance(boundClass);
			contexts.put(boundClass, context);
		}
		return context;
	}
}
