package com.dorviza.webcenter.doctypes;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;

import java.rmi.RemoteException;

/**
 * Use if some (or all) perspectives for this plugin should be rendered on some
 * external processes.
 */
public interface ExternalDocTypePlugin extends DocTypePlugin {

    /**
     * If {@code true} is returned, the perspective is rendered by
     * {@link #generatePerspectiveExternal(AppContext, String, DocVersion)}.
     *
     * @param perspective
     * @return true if the perspective will be generated externally
     */
    boolean isPerspectiveGenerationExternal(String perspective);

    /**
     * Render the given perspective externally.
     *
     * @param ctx
     * @param perspectiveName
     * @param docVersion
     * @return the result of the external generation
     * @throws RemoteException
     * @throws Exception           for all other problems
     */
    String generatePerspectiveExternal(AppContext ctx, String perspectiveName, DocVersion docVersion) throws RemoteException, Exception;

}
