/*
 * Routes a set of CHILI document operations through static methods to a CHILIAPI implementation
 * that is obtained reflectively when the class initializes. Each public method first calls log(),
 * which bumps a shared static counter. It then forwards its arguments unchanged to the proxy and
 * returns the proxy's result where its own signature allows. If the implementation cannot be
 * obtained, class initialization fails and none of these methods can be used.
 */
package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

@Deprecated
public class CHILIHack
{
	/**
	 * Static initializers run in textual order, so this logger exists before the two static blocks
	 * below use it.
	 */
	public static final Logger log = LogMgr.getLogger( CHILIHack.class );
	static
	{
		log.warning( "making use of deprecated class" );
	}

	/**
	 * Contract the reflectively obtained proxy must satisfy; every method may throw Exception,
	 * which the wrappers pass straight through to their callers.
	 */
	public interface CHILIAPI
	{

		public void registerCHILIDocument(DocVersion docVersion) throws RemoteException, Exception;

	
		public boolean removeEditCloneDocumentOnCHILIServer(DocVersion docVersion) throws RemoteException, Exception;

		
		public String generatePDF(AppContext ctx, DocVersion docVersion, String pdfProfile) throws RemoteException, Exception;

	
		public String generateXML(AppContext ctx, DocVersion docVersion) throws RemoteException, Exception;

		
	
		public boolean hasDocVersionSaveClone(AppContext ctx, String docVersionId) throws RemoteException,
				Exception;

	
		public boolean migrateSaveVersionRefToNewDocVersion(AppContext ctx, DocVersion sourceDocVersion,DocVersion newDocVersion)
				throws RemoteException, Exception;


	
	
		public boolean removeChiliDocumentVersions(AppContext ctx, Vector<String> docVersionIDs)
				throws RemoteException, Exception;


		public boolean removeChiliDocumentAssetsAndFonts(AppContext ctx, String docId) throws RemoteException,
				Exception;		
	
	
	}

	/**
	 * Reference to CHILI API, obtained reflectively from the CHILIBean class
	 */
	private static final CHILIAPI proxy;
	static
	{
		try
		{
			// The method is looked up by name with no parameter types and invoked with a null
			// target, so it has to be static. Its return value is cast to CHILIAPI inside the try,
			// so a ClassCastException is caught like any other failure.
			final Method m = CHILIHack.class.getClassLoader().loadClass( "com.dorviza.webcenter.chili.CHILIBean" )
					.getMethod( "doNotUseThisMethod" );
			proxy = (CHILIAPI)m.invoke( null );
		}
		catch( Exception e )
		{
			// Thrown from a static initializer, this RuntimeException surfaces as
			// ExceptionInInitializerError on first use of the class; the original exception is
			// only logged, not chained as the cause.
			final String m = "Failed to aquire access to CHILIBean";
			log.log( Level.SEVERE, m, e );
			throw new RuntimeException( m );
		}
	}

	private static void log()
	{
		// The post-increment tests the old value, so the warning fires on calls 1, 11, 21 and so
		// on, starting with the very first call.
		if( counter++ % 10 == 0 )
		{
			log.warning( "Note for WebCenter RND, workaround class used 10 times." );
		}
	}

	private static long counter = 0;
	
	@Deprecated
	public static void registerCHILIDocument( DocVersion docVersion ) throws RemoteException, Exception
	{
		log();
		proxy.registerCHILIDocument( docVersion );
	}

	/**
	 * The boolean returned by the proxy is discarded; callers only see exceptions.
	 */
	@Deprecated
	public static void removeEditCloneDocumentOnCHILIServer( DocVersion docVersion ) throws RemoteException, Exception
	{
		log();
		proxy.removeEditCloneDocumentOnCHILIServer( docVersion );
	}

	
	@Deprecated
	public static String generatePDF( AppContext ctx, DocVersion docVersion, String pdfProfile ) throws RemoteException, Exception
	{
		log();
		return proxy.generatePDF(ctx,  docVersion, pdfProfile );
	}

	
	@Deprecated
	public static String generateXML(AppContext ctx,  DocVersion docVersion ) throws RemoteException, Exception
	{
		log();
		return proxy.generateXML( ctx,  docVersion );
	}

	
	
	@Deprecated
	public static boolean hasDocVersionSaveClone( AppContext ctx, String docVersionId  ) throws RemoteException,Exception
	{
		log();
		return proxy.hasDocVersionSaveClone(ctx,  docVersionId );
	}


	@Deprecated
	public static boolean migrateSaveVersionRefToNewDocVersion( AppContext ctx, DocVersion  sourceDocVersion,  DocVersion  targetDocVersion  ) throws RemoteException,Exception
	{
		log();
		return proxy.migrateSaveVersionRefToNewDocVersion( ctx,  sourceDocVersion,  targetDocVersion  );
	}
	

	/**
	 * As above, the proxy's boolean result is dropped.
	 */
	@Deprecated
	public static void removeChiliDocumentVersions( AppContext ctx, Vector<String> docVersionIds ) throws RemoteException,Exception
	{
		log();
		proxy.removeChiliDocumentVersions(ctx,  docVersionIds );
	}


	@Deprecated
	public static boolean removeChiliDocumentAssetsAndFonts( AppContext ctx,  String docId  ) throws RemoteException,Exception
	{
		log();
		return proxy.removeChiliDocumentAssetsAndFonts( ctx,  docId  );  
	}


}
