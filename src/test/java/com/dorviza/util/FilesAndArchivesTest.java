/*
 * Checks FileUtils, ArchiveUtils and ZipFileUtils on real files in a JUnit temporary folder. It
 * covers copying in each copy mode, extracting a zip with and without folders, path traversal
 * checks, UNC and file URL conversion, unique folder creation, and zipping a folder and reading it
 * back.
 */
package com.dorviza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FilesAndArchivesTest
{
	@TempDir
	Path dir;

	private static byte[] bytes(String s)
	{
		return s.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	void copyFileInEveryModeReplacesTheTarget() throws Exception
	{
		File src = dir.resolve("src.txt").toFile();
		Files.write(src.toPath(), bytes("artwork"));
		// Each mode copies onto its own target that already holds longer content. A copy that kept
		// the target's old length would leave trailing bytes and fail the comparison.
		for (int mode : new int[] { FileUtils.NEW_WINCOPY, FileUtils.NIO2COPY, FileUtils.NIOCOPY, FileUtils.IOSTREAMCOPY })
		{
			File dest = dir.resolve("dest" + mode + ".txt").toFile();
			Files.write(dest.toPath(), bytes("an older and longer content"));
			FileUtils.copyFile(src.getPath(), dest.getPath(), mode);
			assertEquals("artwork", new String(Files.readAllBytes(dest.toPath()), StandardCharsets.UTF_8), "mode " + mode);
		}
		// A missing source must fail with FileNotFoundException.
		assertThrows(java.io.FileNotFoundException.class,
			() -> FileUtils.copyFile(dir.resolve("missing").toString(), dir.resolve("x").toString(), FileUtils.NIO2COPY));
	}

	@Test
	void extractFilesKeepsOrFlattensFoldersAndSkipsEscapingEntries() throws Exception
	{
		File zip = dir.resolve("in.zip").toFile();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip)))
		{
			ArchiveUtils.addEntry("a/one.txt", new ByteArrayInputStream(bytes("1")), zos);
			ArchiveUtils.addEntry("b/one.txt", new ByteArrayInputStream(bytes("2")), zos);
			// An entry that climbs out of the target folder and a __MACOSX entry are added to see
			// that extraction skips both.
			ArchiveUtils.addEntry("../evil.txt", new ByteArrayInputStream(bytes("x")), zos);
			ArchiveUtils.addEntry("__MACOSX/._one.txt", new ByteArrayInputStream(bytes("m")), zos);
		}
		String out = dir.resolve("out").toString();
		// With true the folders are kept, and only the two regular entries come back, named as in
		// the archive.
		String[] kept = FileUtils.extractFiles(zip.getPath(), out, true);
		assertEquals(Arrays.asList("a/one.txt", "b/one.txt"), Arrays.asList(kept));
		assertEquals("2", new String(Files.readAllBytes(Paths.get(out, "b", "one.txt")), StandardCharsets.UTF_8));
		// Looks in the parent of out, which is where ../evil.txt would have landed.
		assertFalse(dir.resolve("evil.txt").toFile().exists());

		// With false the folders are flattened. The names must stay distinct and contain no slash,
		// though three come back here against two in the kept case.
		String[] flat = FileUtils.extractFiles(zip.getPath(), dir.resolve("flat").toString(), false);
		assertEquals(3, flat.length);
		assertEquals(flat.length, Arrays.stream(flat).distinct().count());
		assertFalse(Arrays.stream(flat).anyMatch(n -> n.contains("/")));
	}

	@Test
	void pathTraversalAndUncConversion()
	{
		Path base = dir.toAbsolutePath();
		// A relative path is resolved against base and normalised, so a/../b becomes base/b.
		assertEquals(base.resolve("b"), FileUtils.checkPathTraversal(base, Paths.get("a/../b")));
		assertThrows(IllegalArgumentException.class, () -> FileUtils.checkPathTraversal(base, Paths.get("../etc/passwd")));
		// Paths that leave base are refused, and so is an absolute path even when it lies inside
		// base.
		assertThrows(IllegalArgumentException.class, () -> FileUtils.checkPathTraversal(base, base.resolve("x")));

		assertEquals("file:///C:/Files/a b.txt", FileUtils.uncToURL("C:\\Files\\a b.txt"));
		assertEquals("\\\\server\\share\\my docs", FileUtils.urlToUnc("file://server/share/my%20docs"));
		assertEquals("/srv/hot folder/x/", FileUtils.urlToUnc("file:/srv/hot%20folder/x/"));
	}

	@Test
	void createUniqueFolderReturnsTheFolderItMade() throws Exception
	{
		// A name with characters that are special in URLs and in patterns is used as given when no
		// folder of that name exists; the two paths are compared in canonical form.
		String folder = FileUtils.createUniqueFolder(dir.toString(), "c++ 100%");
		assertEquals(dir.resolve("c++ 100%").toFile().getCanonicalPath(), new File(folder).getCanonicalPath());
		assertTrue(new File(folder).isDirectory());
	}

	@Test
	void zipFileUtilsAndArchiveUtilsWriteListAndReadBack() throws Exception
	{
		Path folder = dir.resolve("job");
		Files.createDirectories(folder.resolve("sub"));
		Files.write(folder.resolve("a.txt"), bytes("A"));
		Files.write(folder.resolve("sub/b.txt"), bytes("B"));

		// Zips into a temporary file under tmp, with UTF-8 as the encoding argument.
		ZipFileUtils zfu = new ZipFileUtils(new TempFileUtils(dir.resolve("tmp").toFile()), "UTF-8");
		zfu.zipDir(folder.toString());
		assertTrue(zfu.getZipLength() > 0);
		java.util.Set<String> names = new java.util.TreeSet<>();
		try (InputStream in = zfu.getInputStream(); ZipInputStream zin = new ZipInputStream(in))
		{
			for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry())
			{
				names.add(e.getName());
			}
		}
		// Entry names begin with the zipped folder's own name, job. The TreeSet comparison ignores
		// entry order.
		assertEquals(new java.util.TreeSet<>(Arrays.asList("job/a.txt", "job/sub/b.txt")), names);

		Path copy = dir.resolve("copy.zip");
		try (InputStream in = zfu.getInputStream())
		{
			// The zip is copied out before delete, so it can still be opened as a ZipFile
			// afterwards.
			Files.copy(in, copy);
		}
		zfu.delete(false);
		try (ZipFile zf = new ZipFile(copy.toFile()))
		{
			assertTrue(ArchiveUtils.entryExists(zf, "job/sub/b.txt"));
			assertFalse(ArchiveUtils.entryExists(zf, "job/c.txt"));
			String target = dir.resolve("b-copy.txt").toString();
			// extractEntry writes the single named entry to a plain file path.
			ArchiveUtils.extractEntry(zf, "job/sub/b.txt", target);
			assertArrayEquals(bytes("B"), Files.readAllBytes(Paths.get(target)));
		}
	}
}
