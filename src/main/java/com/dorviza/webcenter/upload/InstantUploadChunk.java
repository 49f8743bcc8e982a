/*
 * Immutable message for one chunk of an instant upload, tied to its upload by the id.
 */
package com.dorviza.webcenter.upload;

/**
 * One chunk of an instant upload: the upload id, the chunk's number (from 1) and its bytes.
 */
public class InstantUploadChunk {

    private final String id;

    private final long chunkNumber;

    private final byte[] bytes;

    public InstantUploadChunk(String id, long chunkNumber, byte[] bytes) {
        this.id = id;
        this.chunkNumber = chunkNumber;
        this.bytes = bytes;
    }

    public String getId() {
        return id;
    }

    public long getChunkNumber() {
        return chunkNumber;
    }

    /**
     * Returns the array given to the constructor, not a copy, so changes made through either
     * reference show in both.
     */
    public byte[] getBytes() {
        return bytes;
    }
}
