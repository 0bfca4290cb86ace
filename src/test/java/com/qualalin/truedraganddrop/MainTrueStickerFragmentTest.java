/*
 * Drives the sticker panel and its media features through Robolectric. setUp clears FileProvider's
 * path cache, starts a FragmentActivity and adds the Host fragment, which adds the panel to its
 * own child fragment manager and records every send as a string in sent. Tests click views found
 * inside the panel and push activity results back through the shadow activity, where Host forwards
 * them to the panel. Main-looper work is flushed with idle, and background image work in the photo
 * tests is waited for with await.
 */
package com.qualalin.truedraganddrop;

import android.app.Application;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveza.dragarea.DragArea;
import com.qualalin.truedraganddrop.listener.SendStickerListener;
import com.qualalin.truedraganddrop.widget.DropAreaLayout;
import com.qualalin.truedraganddrop.widget.GifMovieView;
import com.qualalin.truedraganddrop.widget.PreviewIntent;
import com.wellero.americano.MediaStoreProvider;
import com.wellero.americano.photolibrary.PhotoLibraryActivity;
import com.wellero.americano.plimage.PLImage;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.wellero.americano.plfilter.PLFilter;
import com.wellero.americano.plimagepreview.PLImagePreviewActivity;
import com.wellero.americano.plimagepreview.adapter.PreviewAdapter;
import com.wellero.americano.plimagepreview.touchgallery.TouchView.FileTouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * The sticker panel as the chat screen joins it: inside a parent fragment that hands it its child
 * fragment manager and forwards activity results to it.
 */
@RunWith(RobolectricTestRunner.class)
// the library on its own, without the app's start-up (HrApplication)
@Config(application = Application.class)
public class MainTrueStickerFragmentTest {

	/**
	 * Records each send as one string, "sticker id", "type path" or "text message", so a test
	 * compares the whole list; sendMultiImage keeps the image list instead.
	 */
	public static class Host extends Fragment implements SendStickerListener {
		/**
		 * generateViewId gives an id that does not clash with the ids in the inflated layouts.
		 */
		static final int CONTAINER = View.generateViewId();
		final MainTrueStickerFragment panel = new MainTrueStickerFragment();
		final List<String> sent = new ArrayList<String>();
		ArrayList<PLImage> images;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			FrameLayout layout = new FrameLayout(getActivity());
			layout.setId(CONTAINER);
			panel.setStickerListener(this);
			// The panel gets the child fragment manager before it is added; stickerPages later
			// finds the page fragments in this same manager.
			panel.setFragmentManager(getChildFragmentManager());
			getChildFragmentManager().beginTransaction().add(CONTAINER, panel).commit();
			return layout;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			panel.onActivityResult(requestCode, resultCode, data);
		}

		public void sendSticker(String stickerId) {
			sent.add("sticker " + stickerId);
		}

		public void sendMedia(String type, String path) {
			sent.add(type + " " + path);
		}

		public void sendMessage(String message) {
			sent.add("text " + message);
		}

		public void sendMultiImage(ArrayList<PLImage> images) {
			this.images = images;
		}
	}

	private FragmentActivity activity;
	private Host host;

	@Before
	public void setUp() throws Exception {
		// FileProvider keeps the files folder it first saw, and each test has another one
		Field cache = FileProvider.class.getDeclaredField("sCache");
		// The field is private and static, so it is opened by reflection and its shared map
		// cleared before each test.
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host = new Host();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commit();
		// Runs the host's commit now, so its onCreateView adds the panel; idle(0) then runs what
		// that nested commit and the views posted to the main looper.
		activity.getSupportFragmentManager().executePendingTransactions();
		idle(0);
	}

	private static void idle(long millis) {
		// Advances the looper clock by millis, running what falls due, then runs everything
		// already due; idle(0) does only the second part.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View view(int id) {
		// Looks ids up inside the panel's view, not the whole activity.
		return host.panel.getView().findViewById(id);
	}

	/** Shows the sticker picker and its drop area, as a tap on the sticker button does. */
	private void openStickers() {
		view(R.id.sticker_btn_input).performClick();
		// idle(500) runs work the panel posted with a delay of up to half a second.
		idle(500);
	}

	private static List<String> stickers(View page) {
		List<String> ids = new ArrayList<String>();
		// Each page is a group whose first child is the grid, and each cell's tag holds its
		// sticker id.
		GridView grid = (GridView) ((ViewGroup) page).getChildAt(0);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ids.add((String) grid.getChildAt(i).getTag());
		}
		return ids;
	}

	private ViewPager stickerPages(int category) {
		// "android:switcher:" + pager id + ":" + position is the tag FragmentPagerAdapter gives
		// its page fragments, so the fragment for a category is found by its tab position.
		Fragment fragment = host.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_pager + ":" + category);
		return (ViewPager) fragment.getView().findViewById(R.id.pager);
	}

	@Test
	public void tabsListTheCategoriesAndPagesShowTheirStickers() {
		openStickers();
		ViewGroup tabs = (ViewGroup) view(R.id.fixed_icon_tabs);
		// Three categories, with SMILE at index 0 and FUN at index 2; the first tab starts
		// selected.
		assertEquals(3, tabs.getChildCount());
		assertEquals("SMILE", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("FUN", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertTrue(tabs.getChildAt(0).isSelected());

		ViewPager smile = stickerPages(0);
		assertEquals(2, smile.getAdapter().getCount());
		assertEquals(List.of("1_01", "1_02", "1_03", "1_04", "1_05", "1_06", "1_07", "1_08"), stickers(smile.getChildAt(smile.getChildCount() - 1)));

		// a tap plays a sticker and stops the one that played
		GridView grid = (GridView) ((ViewGroup) smile.getChildAt(smile.getChildCount() - 1)).getChildAt(0);
		// Clicking position 1 plays that cell; clicking position 3 then stops it, so only one
		// sticker plays at a time.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(((GifMovieView) grid.getChildAt(1)).isPlaying());
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertFalse(((GifMovieView) grid.getChildAt(1)).isPlaying());
		assertTrue(((GifMovieView) grid.getChildAt(3)).isPlaying());

		tabs.getChildAt(2).performClick();
		// The tab click moves the outer pager, and the wait lets the page change finish before the
		// checks.
		idle(500);
		assertEquals(2, ((ViewPager) view(R.id.tab_pager)).getCurrentItem());
		assertTrue(tabs.getChildAt(2).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		assertEquals(List.of("3_01", "3_02", "3_03"), stickers(stickerPages(2).getChildAt(0)));
	}

	@Test
	public void textIsSentUnlessBlankAndBackClosesTheOpenPanel() {
		EditText text = (EditText) view(R.id.edt_area);
		text.setText("  ");
		// A text of spaces only is not sent; " hello " is sent as typed, spaces kept, and the
		// field is cleared after.
		view(R.id.btn_send).performClick();
		text.setText(" hello ");
		view(R.id.btn_send).performClick();
		assertEquals(List.of("text  hello "), host.sent);
		assertEquals("", text.getText().toString());

		openStickers();
		assertEquals(View.GONE, view(R.id.message_layout).getVisibility());
		// toggle closes the open sticker panel, shows message_layout again and returns true; with
		// nothing open it returns false.
		assertTrue(host.panel.toggle());
		assertEquals(View.VISIBLE, view(R.id.message_layout).getVisibility());
		assertEquals(View.GONE, view(R.id.input_sticker_layout).getVisibility());
		assertFalse(host.panel.toggle());
	}

	private static void touch(View area, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// A single-pointer event at x, y in the area's own coordinates with no meta state.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		area.dispatchTouchEvent(event);
		// Returns the event to its pool once dispatched.
		event.recycle();
	}

	/** Centre of the view in the coordinates of the area. */
	private static float[] centre(View area, View view) {
		int[] a = new int[2];
		int[] v = new int[2];
		area.getLocationOnScreen(a);
		view.getLocationOnScreen(v);
		// Subtracts the area's screen position so the point is relative to the area: a 40 x 40
		// view at screen (100, 300) in an area at (0, 200) gives (120, 120).
		return new float[] { v[0] - a[0] + view.getWidth() / 2f, v[1] - a[1] + view.getHeight() / 2f };
	}

	@Test
	public void aStickerDraggedOntoTheDropAreaIsSentAndLeavesTheQueueOnSuccess() {
		openStickers();
		DragArea area = (DragArea) view(R.id.drag_area);
		DropAreaLayout drop = (DropAreaLayout) view(R.id.drop_area);
		ViewPager smile = stickerPages(0);
		GridView grid = (GridView) ((ViewGroup) smile.getChildAt(smile.getChildCount() - 1)).getChildAt(0);
		GifMovieView sticker = (GifMovieView) grid.getChildAt(1);

		float[] from = centre(area, sticker);
		float[] to = centre(area, drop);
		touch(area, MotionEvent.ACTION_DOWN, from[0], from[1]);
		touch(area, MotionEvent.ACTION_MOVE, from[0] + 2, from[1] + 20);
		touch(area, MotionEvent.ACTION_MOVE, to[0], to[1]);
		touch(area, MotionEvent.ACTION_UP, to[0], to[1]);
		// The release puts a queued copy, tagged with the sticker id, in the drop area at once,
		// but sent stays empty until the delayed send runs.
		assertEquals(1, drop.getChildCount());
		assertEquals("1_02", drop.getChildAt(0).getTag());
		assertTrue(host.sent.isEmpty());
		idle(500);
		// The id reaches the listener wrapped in parentheses.
		assertEquals(List.of("sticker (1_02)"), host.sent);

		// a failed send stays in the queue, and a tap on it sends it again
		host.panel.getReceiveStickerListener().onError("500", "(1_02)");
		drop.getChildAt(0).performClick();
		assertEquals(List.of("sticker (1_02)", "sticker (1_02)"), host.sent);

		host.panel.getReceiveStickerListener().onSuccess("200", "(1_02)");
		// onSuccess with that id removes the item from the queue.
		assertEquals(0, drop.getChildCount());

		// a release outside the drop area sends nothing
		from = centre(area, grid.getChildAt(0));
		touch(area, MotionEvent.ACTION_DOWN, from[0], from[1]);
		touch(area, MotionEvent.ACTION_MOVE, from[0], from[1] + 20);
		touch(area, MotionEvent.ACTION_UP, from[0], from[1] + 20);
		idle(500);
		assertEquals(0, drop.getChildCount());
		// Still only the two sends from before.
		assertEquals(2, host.sent.size());
	}

	@Test
	public void thePhotoLibraryReturnsTheChosenPhotosUpToTheLimit() {
		MediaStoreProvider.install();
		for (int i = 1; i <= 6; i++) {
			activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media("/sdcard/DCIM/p" + i + ".jpg", "Camera", i));
		}
		// Grants the image read permission so the library can list the inserted photos.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
		view(R.id.btn_choose_a_photo).performClick();
		// The panel starts the library for a result, so the request is taken from the shadow
		// activity and its intent reused to build the library.
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhotoLibraryActivity.class.getName(), request.intent.getComponent().getClassName());

		PhotoLibraryActivity library = Robolectric.buildActivity(PhotoLibraryActivity.class, request.intent).setup().get();
		GridView grid = (GridView) library.findViewById(com.wellero.americano.photolibrary.R.id.photo_library_grid);
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(null, i, i);
		}
		// Position 0 is tapped again after all six; the four photos expected below depend on this
		// extra tap.
		grid.performItemClick(null, 0, 0);
		library.findViewById(R.id.preview_btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());

		// Hands the library's result back under the panel's own request, so it reaches the panel
		// through Host.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(library).getResultIntent());
		assertEquals(4, host.images.size());
		// getRealPath carries the file: scheme in front of the path.
		assertEquals("file:///sdcard/DCIM/p5.jpg", host.images.get(0).getRealPath());
		assertEquals("p2.jpg", host.images.get(3).getDisplayName());
	}

	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times at 10 ms, running the main looper each time so results posted from
		// background work are delivered, then asserts so a timeout fails the test.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle(0);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aCapturedPhotoIsPreviewedWithTheChosenFilterAndSent() throws Exception {
		view(R.id.btn_camera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Written after the capture starts and before its result; the sent image's path must equal
		// this file's path.
		File photo = bluePhoto("capture.jpg");
		// The result has no data, so the panel takes the photo from its own file, not from the
		// intent.
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);

		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		final PLImagePreviewActivity preview = Robolectric.buildActivity(PLImagePreviewActivity.class, request.intent).setup().get();
		final ViewGroup strip = (ViewGroup) preview.findViewById(com.wellero.americano.photolibrary.R.id.preview_filter_strip);
		ViewPager pager = (ViewPager) preview.findViewById(com.wellero.americano.photolibrary.R.id.activity_image_filter_viewpager);
		final FileTouchImageView page = (FileTouchImageView) pager.findViewWithTag(0);
		// Waits for one strip cell per entry in PLFilter.filterList and for the page to show a
		// drawable.
		await(() -> strip.getChildCount() == PLFilter.filterList.length && page.getImageView().getDrawable() != null);
		final Bitmap original = page.getOriginBitmap();
		// 0xff3366cc is the photo's colour 0x3366cc with full alpha.
		assertEquals(0xff3366cc, original.getPixel(5, 5));

		strip.getChildAt(1).performClick();
		// Picking filter 1 must replace the shown bitmap with a new object.
		await(() -> ((BitmapDrawable) page.getImageView().getDrawable()).getBitmap() != original);
		Bitmap mono = ((BitmapDrawable) page.getImageView().getDrawable()).getBitmap();
		int grey = mono.getPixel(5, 5);
		assertEquals(Color.red(grey), Color.blue(grey));
		assertEquals(Color.red(grey), Color.green(grey));
		// The original keeps its colour, so the filter drew into a new bitmap instead of changing
		// the original.
		assertEquals(0xff3366cc, original.getPixel(5, 5));

		preview.findViewById(R.id.preview_btn_ok).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		assertEquals(1, host.images.size());
		assertEquals(photo.getPath(), host.images.get(0).getRealPath());
		// The chosen filter travels with the image that is sent.
		assertEquals(PLFilter.filterList[1], host.images.get(0).getFilter());
	}

	/** A 40 x 30 photo, all 0x3366cc. */
	private File bluePhoto(String name) throws Exception {
		File photo = new File(activity.getFilesDir(), name);
		// Made with ImageIO and written as PNG, so the photo does not depend on Android's bitmap
		// code.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, 0x3366cc);
			}
		}
		ImageIO.write(image, "png", photo);
		return photo;
	}

	/**
	 * A PLImage for the file with a filter value taken from PLFilter.filterList.
	 */
	private static PLImage image(File file, int filter) {
		PLImage image = new PLImage();
		image.setRealPath(file.getPath());
		image.setFilter(filter);
		return image;
	}

	private static Bitmap shown(FileTouchImageView page) {
		BitmapDrawable drawable = (BitmapDrawable) page.getImageView().getDrawable();
		// Null while nothing is drawn, so await conditions can test it without throwing.
		return drawable == null ? null : drawable.getBitmap();
	}

	@Test
	public void aPhotoOpenedWithAFilterCanGoBackToItsOriginal() throws Exception {
		PLImage photo = image(bluePhoto("blue.png"), PLFilter.filterList[1]);
		final FileTouchImageView page = new FileTouchImageView(activity);
		page.onLoad(photo);
		// Filter 1 must change the pixel; switching to filterList[0] must bring back the exact
		// original colour.
		await(() -> shown(page) != null && shown(page).getPixel(5, 5) != 0xff3366cc);
		photo.setFilter(PLFilter.filterList[0]);
		page.onLoadFilter(photo);
		await(() -> shown(page).getPixel(5, 5) == 0xff3366cc);
	}

	@Test
	public void theFilterStripOfANewPhotoDropsTheOldPreviews() throws Exception {
		PLImage blue = image(bluePhoto("blue.png"), 0);
		final PreviewAdapter strip = new PreviewAdapter(activity, blue);
		// Counts change notifications to know when each photo's previews are done.
		final AtomicInteger changes = new AtomicInteger();
		strip.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes.incrementAndGet();
			}
		});
		strip.setImageChange(blue);
		await(() -> changes.get() == 1);
		// a photo that doesn't decode, so its previews fail
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		File broken = new File(activity.getFilesDir(), "broken.jpg");
		// Bytes that are not an image, so every preview of this photo fails.
		java.nio.file.Files.write(broken.toPath(), new byte[100]);
		strip.setImageChange(image(broken, 0));
		await(() -> changes.get() == 2);
		ImageView cell = (ImageView) strip.getView(1, null, null).findViewById(com.wellero.americano.photolibrary.R.id.item_preview_imv_thumb);
		// Cell 1 has no bitmap, so the blue photo's previews were dropped rather than shown for
		// the broken one.
		assertNull(((BitmapDrawable) cell.getDrawable()).getBitmap());
	}

	@Test
	public void aPickedVideoIsSentOnceThePreviewConfirmsIt() throws Exception {
		MediaStoreProvider.install();
		File video = new File(activity.getFilesDir(), "clip.mp4");
		java.nio.file.Files.write(video.toPath(), new byte[1024]);
		// The insert returns the content uri that the pick result hands back.
		Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStoreProvider.media(video.getPath(), "Camera", 1));

		view(R.id.btn_choose_a_video).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("video/*", pick.intent.getType());
		// The pick result carries the uri; the panel then opens PreviewIntent for a result.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PreviewIntent.class.getName(), request.intent.getComponent().getClassName());

		// Cancel goes back to the picker
		PreviewIntent preview = Robolectric.buildActivity(PreviewIntent.class, request.intent).setup().get();
		preview.findViewById(R.id.preview_btn_cancel).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// Cancel starts the video picker again and sends nothing.
		assertEquals("video/*", shadowOf(activity).getNextStartedActivityForResult().intent.getType());
		assertTrue(host.sent.isEmpty());

		preview = Robolectric.buildActivity(PreviewIntent.class, request.intent).setup().get();
		preview.findViewById(R.id.preview_btn_ok).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// Sent with the file path, not the content uri.
		assertEquals(List.of("video " + video.getPath()), host.sent);
	}

	@Test
	public void aRecordedVideoIsSentUnder50MegabytesOnly() throws Exception {
		// First exactly 50 MB, 52,428,800 bytes, then 1 KB; only the second is sent, so 50 MB
		// itself is over the limit.
		for (long size : new long[] { 50L * 1024 * 1024, 1024 }) {
			view(R.id.btn_take_a_video).performClick();
			ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
			RandomAccessFile video = new RandomAccessFile(new File(activity.getFilesDir(), "capture.mp4"), "rw");
			// Sets the file's size without writing content; both rounds use the same capture.mp4.
			video.setLength(size);
			video.close();
			shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		}
		// One send only, for the 1 KB round.
		assertEquals(List.of("video " + new File(activity.getFilesDir(), "capture.mp4").getPath()), host.sent);
	}
}
