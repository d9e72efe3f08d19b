/*
 * Builds zip files in a temporary folder and extracts them with ZipExtractor into a Template
 * folder beside them. One test checks that nested folders and file contents come out whole; the
 * other that a cut-off archive and an entry naming a path outside the destination both throw
 * IOException.
 */
package com.torvolin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A template zip holds its folder as the top entry; a partial download or a hostile entry must fail. */
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A null data slot writes an entry with no bytes, used for directory entries such as "t/".
     */
    private File zip(String name, String[] entries, byte[][] data) throws IOException {
        File zip = new File(tmp.getRoot(), name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i++) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (data[i] != null) out.write(data[i]);
                out.closeEntry();
            }
        }
        return zip;
    }

    @Test
    public void extractsTheTemplateFolderWithItsSubfolders() throws Exception {
        byte[] config = "{\"images\":[]}".getBytes(StandardCharsets.UTF_8);
        File zip = zip("t.zip", new String[]{"t/", "t/config.json", "t/fonts/a.ttf"}, new byte[][]{null, config, {1, 2, 3}});
        File dest = new File(tmp.getRoot(), "Template");

        new ZipExtractor(zip.getPath(), dest.getPath()).unzip();

        assertEquals("{\"images\":[]}", new String(Files.readAllBytes(new File(dest, "t/config.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(dest, "t/fonts/a.ttf").length());
    }

    @Test
    public void throwsOnATruncatedZipAndOnAnEntryLeavingTheFolder() throws Exception {
        // 64 KiB from a fixed seed gives the same bytes on every run and compresses little, so
        // halving the archive cuts through the entry data and drops the central directory.
        byte[] noise = new byte[64 * 1024];
        new Random(1).nextBytes(noise);
        File whole = zip("w.zip", new String[]{"t/", "t/output.mp4"}, new byte[][]{null, noise});
        File partial = new File(tmp.getRoot(), "p.zip");
        byte[] bytes = Files.readAllBytes(whole.toPath());
        Files.write(partial.toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        // Extracted into Template, "../evil.txt" would land in the temporary root, which the last
        // assertion checks.
        File evil = zip("e.zip", new String[]{"../evil.txt"}, new byte[][]{{1}});
        File dest = new File(tmp.getRoot(), "Template");

        // Each archive must throw IOException; any other exception errors the test, and returning
        // normally reaches fail().
        for (File broken : new File[]{partial, evil}) {
            try {
                new ZipExtractor(broken.getPath(), dest.getPath()).unzip();
                fail(broken.getName() + " was extracted");
            } catch (IOException expected) {
            }
        }
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }
}
