/*
 * Builds a resource folder under the app's files directory, loads it with ExtraResource and checks
 * that each lookup picks the variant matching the device's qualifiers. The Config sets Thai and
 * hdpi, so values-th, drawable-hdpi and values-sw300dp entries should win over the default
 * folders, with the default used where no qualified entry exists.
 */
package com.garvora.tool.extraresource;

import android.app.Application;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.cyneno.android.tool.utils.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's start-up (HrApplication)
@Config(qualifiers = "th-hdpi", application = Application.class)
public class ExtraResourceTest {

	/**
	 * Parent folders are made first because the qualifier folders do not exist yet.
	 */
	private void write(File base, String path, String text) throws Exception {
		File file = new File(base, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	private void png(File base, String path, int size) throws Exception {
		File file = new File(base, path);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// An empty square bitmap; only its side matters, telling the 10 px default from the 30 px
		// hdpi file.
		Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void picksTheDevicesQualifiedResources() throws Exception {
		File base = RuntimeEnvironment.getApplication().getFilesDir();
		write(base, "xRes/values/strings.xml", "<resources><string name=\"menu_home\">Home</string>"
				+ "<string name=\"menu_mail\">Mail</string></resources>");
		write(base, "xRes/values-th/strings.xml", "<resources>\n  <string name=\"menu_home\">หน้าแรก</string>\n</resources>");
		// a developer's reference (x@) and a smallest width that this device (320 dp) has
		write(base, "xRes/values/arrays.xml", "<resources><string-array name=\"menu_titles\">"
				+ "<item>x@string/menu_home</item></string-array><string name=\"menu_chat\">Chat</string></resources>");
		write(base, "xRes/values-sw300dp/strings.xml", "<resources><string name=\"menu_chat\">Chat room</string></resources>");
		png(base, "xRes/drawable/ic_home.png", 10);
		png(base, "xRes/drawable-hdpi/ic_home.png", 30);
		write(base, "xRes/raw/menu.json", "{\"menus\":[]}");

		// The instance is created from the application and then fetched; getInstance is called
		// only after newInstance.
		ExtraResource.newInstance(RuntimeEnvironment.getApplication());
		ExtraResource resource = ExtraResource.getInstance();
		// Given the base folder, with xRes directly under it; true means the load succeeded.
		assertTrue(resource.loadResourceFromFile(base.getPath()));

		assertEquals("หน้าแรก", resource.getString("menu_home"));
		// menu_mail exists only in the default values folder, so the lookup falls back to it.
		assertEquals("Mail", resource.getString("menu_mail"));
		// 30 px comes from drawable-hdpi, matching the device density, rather than the 10 px
		// default.
		assertEquals(30, ((BitmapDrawable) resource.getDrawable("ic_home")).getBitmap().getWidth());
		assertEquals("{\"menus\":[]}", IOUtils.readStringFromInputStream(resource.openRawResource("menu")));
		// An unknown name gives null rather than throwing.
		assertNull(resource.getString("missing"));
		// The item's x@string reference is resolved through the qualified strings, so it gives the
		// Thai text, not "Home".
		assertArrayEquals(new String[] { "หน้าแรก" }, resource.getStringArray("menu_titles"));
		// 300 dp is within the device's smallest width, so the sw300dp value replaces the default
		// one.
		assertEquals("Chat room", resource.getString("menu_chat"));
	}
}
