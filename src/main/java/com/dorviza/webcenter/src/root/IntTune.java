/*
 * Loads a set of native libraries once, when the class is first initialized, and exposes the
 * license checks they implement through one shared instance. The static block loads each library
 * from the classpath with the runtime native directory as target, then builds instance, whose
 * constructor calls the native initializer.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.inttune.LicenseCache;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.productinfo.WCRNativeUtils;
import com.dorviza.webcenter.util.NativeLibUtil;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simple wrapper for native methods.
 */
public class IntTune{

    private static final Logger logger = LogMgr.getLogger(IntTune.class);

    public static final IntTune instance;

    static{
        // Libraries load one after another. If one fails, the rest are skipped, the error is
        // logged and class initialization fails, so any later use of IntTune fails with
        // NoClassDefFoundError.
        try{
        	File lib = WCRNativeUtils.RUNTIME_NATIVE_DIR;
        	NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "jinteractio.dll", lib, true);
        	NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "jinttune_libFNP.dll", lib, true);
        	NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "jinttune.dll", lib, true);
        	NativeLibUtil.loadFromClassPath(LicenseCache.class, "com/dorviza/webcenter/inttune/", "inttunewrapper.dll", lib, true);
        } catch(Exception e){
            logger.logp(Level.SEVERE, null, "<static_init>", "IntTune failed to load", e);
            // Exception is checked; throw runtime exception instead
            throw new RuntimeException("failed to load native code", e);
        } catch(Throwable e){
            // Errors are logged and rethrown unchanged; only checked exceptions are wrapped.
            logger.logp(Level.SEVERE, null, "<static_init>", "IntTune failed to load", e);
            throw e;
        }
        // Created only after all loads succeed, since the constructor calls native code.
        instance = new IntTune();
    }
    
    private native int  initIntTune();
    public native int   shutdownIntTune();
    private native String getSecKeyErr(int errCode);
    public native int   userCheck(int checkCode);
    public native int   powerBaseCheck(int checkCode);
    public native int   editorCheck(int checkCode);
    public native int   pkgContentMgmtCheck(int checkCode);    
    public native int   countedAdminPMCheck(int checkCode);
    public native int   countedRegularCheck(int checkCode);
    public native int   countedSDKCheck(int checkCode);
    public native int   countedCreatorCheck(int checkCode);
    public native int   checkOptBit(int flags, int bit);
    

    private IntTune(){
        // A nonzero code is logged with its text from getSecKeyErr, but construction still
        // completes, so instance exists even when initialization failed.
        int errCode = initIntTune();
        if (errCode != 0){
            logger.log(
                    java.util.logging.Level.SEVERE,
                    "FlexLib intialization error: "+getSecKeyErr(errCode));
        }
    }
}
