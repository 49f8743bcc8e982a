/*
 * Checks chunked uploads in a directory. An upload id is created, numbered chunks are written,
 * completion is refused until the expected count is present, the completed file holds the chunks
 * in index order, and cleanup removes the upload.
 */
package com.dorviza.webcenter.upload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class InstantUploadUtilsTest
{
	@Test
	void uploadsInChunksAndCleansUp(@TempDir Path dir) throws Exception
	{
		File parent = dir.toFile();
		String id = InstantUploadUtils.createUniqueUploadInDir(parent);
		// Chunks are written out of order. Completion joins them by index, chunk 1 "hello " and
		// then chunk 2 "world".
		InstantUploadUtils.writeChunkUploadInDir(parent, new InstantUploadChunk(id, 2, "world".getBytes()));
		InstantUploadUtils.writeChunkUploadInDir(parent, new InstantUploadChunk(id, 1, "hello ".getBytes()));
		assertTrue(InstantUploadUtils.existsChunkUploadInDir(parent, new InstantUploadChunk(id, 2, null)));
		// Only two chunks exist, so completing with a count of 3 fails.
		assertThrows(WebCenterRemoteException.class, () -> InstantUploadUtils.completeUploadInDir(parent, new InstantUploadCompleted(id, 3)));

		String name = InstantUploadUtils.completeUploadInDir(parent, new InstantUploadCompleted(id, 2));
		assertArrayEquals("hello world".getBytes(), Files.readAllBytes(InstantUploadUtils.getUploadInDir(parent, name).toPath()));

		InstantUploadUtils.cleanupUploadInDir(parent, name);
		// Cleanup removes the directory named by the upload id.
		assertFalse(new File(parent, id).exists());
		// An upload id that climbs out of the parent directory is refused.
		assertThrows(WebCenterRemoteException.class, () -> InstantUploadUtils.writeChunkUploadInDir(parent, new InstantUploadChunk("../x", 1, new byte[0])));
	}
}
