/*
 * Immutable end-of-upload message pairing the upload id with the number of chunks sent. With chunk
 * numbers starting at 1, the last chunk's number equals this total.
 */
package com.dorviza.webcenter.upload;

/**
 * The end of an instant upload: the upload id and how many chunks were sent.
 */
public class InstantUploadCompleted {

    private final String id;

    private final long totalNumberOfChunks;

    public InstantUploadCompleted(String id, long totalNumberOfChunks) {
        this.id = id;
        this.totalNumberOfChunks = totalNumberOfChunks;
    }

    public String getId() {
        return id;
    }

    public long getTotalNumberOfChunks() {
        return totalNumberOfChunks;
    }
}
