/*
 * Checks DeCompress by writing small zips into a temporary folder, unzipping them and recording
 * each listener callback as a string in events. A test then compares the whole callback sequence
 * as one string. One test covers nested folders with progress, the other an entry whose path leads
 * out of the target folder.
 */
package com.cyneno.android.tool.utils.zip;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DeCompressTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final List<String> events = new ArrayList<String>();

	/**
	 * The arguments alternate entry name and entry text, so the count must be even.
	 */
	private File zip(String... namesAndTexts) throws Exception {
		File zip = temp.newFile();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (int i = 0; i < namesAndTexts.length; i += 2) {
			out.putNextEntry(new ZipEntry(namesAndTexts[i]));
			out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
		}
		out.close();
		return zip;
	}

	private void unzip(File zip, File into) {
		DeCompress deCompress = new DeCompress(zip.getPath(), into.getPath());
		deCompress.setOnDeCompressListener(new DeCompress.OnDeCompressListener() {

			public void onInitialDeCompressing(long maxLength) {
				events.add("size " + maxLength);
			}

			public void onDeCompressing(long progress) {
				events.add("at " + progress);
			}

			public void onDeCompressFailed(int errorCode, String error) {
				events.add("failed " + errorCode);
			}

			public void onDeCompressCompleted() {
				events.add("done");
			}
		});
		// The tests read events as soon as this returns, so they rely on every callback having run
		// by then.
		deCompress.execute();
	}

	@Test
	public void unzipsFoldersWithProgress() throws Exception {
		File into = new File(temp.getRoot(), "menu");
		unzip(zip("xRes/raw/menu.json", "{}", "xRes/values/strings.xml", "<resources/>"), into);

		// 14 is the sum of the two texts, 2 bytes for "{}" and 12 for "<resources/>"; progress is
		// cumulative, 2 after the first entry and 14 after the second.
		assertEquals("[size 14, at 2, at 14, done]", events.toString());
		assertEquals("<resources/>", new String(Files.readAllBytes(new File(into, "xRes/values/strings.xml").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void refusesZipWithEntryOutsideTheFolder() throws Exception {
		File into = new File(temp.getRoot(), "menu");
		// "../evil.txt" resolves one level above into, to the temporary root.
		unzip(zip("a.txt", "a", "../evil.txt", "x"), into);

		assertEquals("[failed " + DeCompress.ENTRY_OUTSIDE_ERROR + "]", events.toString());
		assertFalse(new File(temp.getRoot(), "evil.txt").exists());
		// The valid entry that comes first is not written either, so the zip is refused as a
		// whole.
		assertFalse(new File(into, "a.txt").exists());
	}
}
