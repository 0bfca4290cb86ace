/*
 * Robolectric tests that fill the video table of MediaStoreProvider and then read it through
 * PLVideoAlbumList. They check how videos are grouped into albums by bucket, the order inside an
 * album, the album thumbnail, the display count, and how selecting a video is counted across all
 * albums.
 */
package com.wellero.americano.plvideo;

import static org.junit.Assert.*;

import android.app.Activity;
import android.provider.MediaStore;

import com.wellero.americano.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PLVideoAlbumListTest {

	@Test
	public void albumsListTheStoredVideosNewestFirstAndCountSelections() {
		MediaStoreProvider.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The dates taken are 100, 300 and 200. Camera gets a.mp4 (100) and b.mp4 (200), and
		// Movies gets m.mp4 (300).
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media("/sdcard/DCIM/a.mp4", "Camera", 100));
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media("/sdcard/Movies/m.mp4", "Movies", 300));
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media("/sdcard/DCIM/b.mp4", "Camera", 200));

		PLVideoAlbumList albums = new PLVideoAlbumList(activity);

		assertEquals(2, albums.getVideoAlbumLists().size());
		PLVideoAlbumHolder camera = albums.getVideoAlbum(0);
		assertEquals("Camera", camera.getDisplayName());
		assertEquals("2", camera.getDisplayCount());
		assertEquals("file:///sdcard/DCIM/b.mp4", camera.getThumb());
		// Newest first puts b.mp4 at index 0, so a.mp4 sits at index 1.
		assertEquals("a.mp4", camera.getVideoListsHolder().getVideoHolder(1).getDisplayName());
		assertEquals("Movies", albums.getVideoAlbum(1).getDisplayName());

		// Selecting the video through the album's own holder must be seen by the album list's
		// count, so both must share the same holder objects.
		camera.getVideoListsHolder().getVideoHolder(1).setSelected(true);
		assertEquals(1, albums.getAllVideoSelectedCount());
		assertEquals("file:///sdcard/DCIM/a.mp4", albums.getAllVideoSelected().get(0).getRealPath());
	}

	@Test
	public void aVideoOutsideAnyBucketIsAnAlbumOfItsOwn() {
		MediaStoreProvider.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null bucket name is stored, and the test expects the video to still get an album of
		// its own.
		activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media("/sdcard/root.mp4", null, 100));

		PLVideoAlbumList albums = new PLVideoAlbumList(activity);

		assertEquals(1, albums.getVideoAlbumLists().size());
		assertEquals("file:///sdcard/root.mp4", albums.getVideoAlbum(0).getThumb());
	}
}
