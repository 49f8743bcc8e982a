package com.dorviza.webcenter.functional;

import com.dorviza.webcenter.src.util.AppContext;

import java.io.File;
import java.util.Optional;

/**
 * Single abstract method, so a lambda can serve as the callback. Returns an empty Optional rather
 * than null when the file is still not found.
 */
@FunctionalInterface
public interface FileNotFoundCallback {

    /**
     * A callback interface for looking up a file if it was not found.
     *
     * @param ctx    the AppContext
     * @param id     the file id
     * @param config Custom configuration for the file lookup
     * @return the file if found, otherwise empty
     */
    Optional<File> lookupFile(AppContext ctx, String id, String config);


}
