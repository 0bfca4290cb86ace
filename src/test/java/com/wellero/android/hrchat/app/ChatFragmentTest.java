package com.wellero.android.hrchat.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.americano.plimage.PLImage;
import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.util.Utility;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;

import stubs.ChatStub;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

	private static final String ME = "00010001", MALEE = "00010002";

	@Before
	public void signIn() throws Exception {
		ChatTesting.signIn(ME);
	}

	@After
	public void signOut() {
		ChatTesting.signOut();
	}

	/**
	 * executePendingTransactions makes the fragment create its view before returning, so
	 * chat.getView() is not null for the caller.
	 */
	private ChatFragment openChat(String friend) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ChatFragment chat = new ChatFragment();
		chat.setParams("chat", friend, null, "Malee Srisuk");
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return chat;
	}

	private String typeAndSend(ChatFragment chat, String text) {
		((EditText) chat.getView().findViewById(R.id.chat_layout_edt_message)).setText(text);
		chat.getView().findViewById(R.id.chat_layout_bnt_send).performClick();
		return text;
	}

	/**
	 * With no rows an empty map is returned, so get(...) gives null and the await conditions stay
	 * false instead of throwing.
	 */
	private HashMap<String, String> lastRow(String friend) {
		Vector<HashMap<String, String>> rows = ChatDB.getInstance().getMessage(friend, "chat");
		return rows.isEmpty() ? new HashMap<String, String>() : rows.lastElement();
	}

	/**
	 * Measuring and laying out at 480x4000 gives the list a size. Passing null as convertView
	 * builds the last row's view fresh from the adapter.
	 */
	private View lastRowView(ChatFragment chat) {
		ListView list = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
		list.measure(0, 0);
		list.layout(0, 0, 480, 4000);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	@Test
	public void typedTextReachesTheStandInAndArrivesOverXmppForTheFriendThenIsMarkedRead() throws Exception {
		// Malee's connection subscribes before the send so that the push cannot arrive before
		// anyone listens.
		BlockingQueue<JSONObject> malee = ChatTesting.pushesTo(MALEE);
		final ChatFragment chat = openChat(MALEE);
		typeAndSend(chat, "Lunch at noon?");

		JSONObject push = ChatTesting.next(malee, "chat");
		assertEquals("Lunch at noon?", push.getString("msg"));
		assertEquals(ME, push.getString("from"));
		assertEquals("text", push.getString("media_type"));
		final String msgId = push.getString("msg_id");
		// The row counts as sent when its id_ has become the msg_id seen in the push and its send
		// column reads "-1".
		ChatTesting.await("the row marked sent with the server's id", () -> msgId.equals(lastRow(MALEE).get("id_")) && "-1".equals(lastRow(MALEE).get("send")));

		// Malee's app reads it: the read receipt comes back over XMPP and marks the sent row read.
		ChatTesting.call("method=markChat&format=json&username=" + MALEE + "&friend_user=" + ME + "&msg_id=" + msgId);
		// The read receipt must turn the same row's send column from "-1" to "1".
		ChatTesting.await("the row marked read", () -> "1".equals(lastRow(MALEE).get("send")));
	}

	@Test
	public void aPushedMessageLandsInTheDatabaseTheStreamWithItsUnreadCountAndTheOpenChat() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StreamFragment stream = new StreamFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, stream).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		final ListView streamList = (ListView) stream.getView().findViewById(R.id.stream_layout_list);

		ChatTesting.call("method=sendChat&format=json&id=1&username=" + MALEE + "&friend_user=" + ME + "&msg=Hello&media_type=text");
		ChatTesting.await("the stream row", () -> streamList.getAdapter() != null && streamList.getAdapter().getCount() == 1);
		View row = streamList.getAdapter().getView(0, null, streamList);
		assertEquals("Hello", ((TextView) row.findViewById(R.id.stream_txt_detail)).getText().toString());
		// The stream row shows the unread count "1" for this one message.
		assertEquals("1", ((TextView) row.findViewById(R.id.stream_txt_notification)).getText().toString());
		assertEquals("unread", lastRow(MALEE).get("read"));

		final ChatFragment chat = openChat(MALEE);
		final ListView chatList = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
		// Opening the chat with Malee is expected to bring the message count in ChatDB back to 0.
		assertEquals(0, ChatDB.getInstance().getMessageCount());
		// "Still+there%3F" is the URL-encoded form of "Still there?", which the last row must show
		// decoded.
		ChatTesting.call("method=sendChat&format=json&id=2&username=" + MALEE + "&friend_user=" + ME + "&msg=Still+there%3F&media_type=text");
		ChatTesting.await("the message in the open chat", () -> chatList.getAdapter().getCount() == 3);
		assertEquals("Still there?", ((TextView) lastRowView(chat).findViewById(R.id.chat_other_txt_msg)).getText().toString());
	}

	/**
	 * The coordinates are relative to area, and the event is recycled once dispatched.
	 */
	private static void touch(View area, int action, float[] at) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at[0], at[1], 0);
		area.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * For example, area at (0,100) and a 40x40 view at (20,150) on screen give (20 + 20, 50 + 20)
	 * = (40, 70).
	 */
	private static float[] centre(View area, View view) {
		int[] a = new int[2], v = new int[2];
		area.getLocationOnScreen(a);
		view.getLocationOnScreen(v);
		return new float[] { v[0] - a[0] + view.getWidth() / 2f, v[1] - a[1] + view.getHeight() / 2f };
	}

	@Test
	public void aStickerDroppedInTheChildPanelAndAPickedPhotoAreUploadedThenSent() throws Exception {
		BlockingQueue<JSONObject> malee = ChatTesting.pushesTo(MALEE);
		ChatFragment chat = openChat(MALEE);
		View panel = chat.getStickerLayout().getView();
		panel.findViewById(com.qualalin.truedraganddrop.R.id.sticker_btn_input).performClick();
		// Opening the sticker input posts work, and 500 ms of looper time lets it finish before
		// the panel's views are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View area = panel.findViewById(com.qualalin.truedraganddrop.R.id.drag_area);
		final ViewGroup drop = (ViewGroup) panel.findViewById(com.qualalin.truedraganddrop.R.id.drop_area);
		// "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives its first page, so
		// this finds the first tab's fragment.
		ViewPager smile = (ViewPager) chat.getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + com.qualalin.truedraganddrop.R.id.tab_pager + ":0").getView()
				.findViewById(com.qualalin.truedraganddrop.R.id.pager);
		View sticker = ((ViewGroup) ((ViewGroup) smile.getChildAt(smile.getChildCount() - 1)).getChildAt(0)).getChildAt(1);
		float[] from = centre(area, sticker);
		touch(area, MotionEvent.ACTION_DOWN, from);
		// A short move of 20 px down follows the press before the drag goes to the drop area's
		// centre and is released there.
		touch(area, MotionEvent.ACTION_MOVE, new float[] { from[0] + 2, from[1] + 20 });
		touch(area, MotionEvent.ACTION_MOVE, centre(area, drop));
		touch(area, MotionEvent.ACTION_UP, centre(area, drop));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		JSONObject push = ChatTesting.next(malee, "chat");
		assertEquals("sticker", push.getString("media_type"));
		// The pushed message body must be the sticker's code, "(1_02)", and not text.
		assertEquals("(1_02)", push.getString("msg"));
		// Once sent, the sticker must leave the drop area, so the wait is for zero children.
		ChatTesting.await("the sent sticker leaving the drop queue", () -> drop.getChildCount() == 0);

		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PLImage image = new PLImage();
		image.setRealPath("file://" + picked.getAbsolutePath());
		ArrayList<PLImage> images = new ArrayList<PLImage>();
		images.add(image);
		chat.onActivityResult(120, Activity.RESULT_OK, new Intent().putExtra("image_lists", images));

		push = ChatTesting.next(malee, "chat");
		assertEquals("photo", push.getString("media_type"));
		// Fetching media_url proves the photo was uploaded to the store and not only announced.
		try (InputStream in = new URL(push.getString("media_url")).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void aSendWhileTheStandInIsDownShowsTheRowAsFailed() throws Exception {
		ChatFragment chat = openChat(MALEE);
		StubServer.route("api.chatservice.example/rest/", exchange -> StubServer.send(exchange, 503, "text/plain", "down"));
		try {
			typeAndSend(chat, "Anyone?");
			ChatTesting.await("the row marked failed", () -> "error".equals(lastRow(MALEE).get("send")));
		} finally {
			StubServer.route("api.chatservice.example/rest/", ChatStub::handle);
		}
		// The failed row must show its error icon.
		assertEquals(View.VISIBLE, lastRowView(chat).findViewById(R.id.chat_me_imv_error).getVisibility());
	}

	/** Holds the chat REST stand-in's answers until the latch is counted down. */
	private CountDownLatch holdAnswers() {
		// Each request on the REST path blocks its server thread until countDown. If interrupted,
		// the request is handled at once.
		CountDownLatch answer = new CountDownLatch(1);
		StubServer.route("api.chatservice.example/rest/", exchange -> {
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
			ChatStub.handle(exchange);
		});
		return answer;
	}

	/**
	 * This leaves the chat's last row as the failed "text" message and puts the normal REST route
	 * back.
	 */
	private void sendWhileDown(ChatFragment chat, String text) throws Exception {
		StubServer.route("api.chatservice.example/rest/", exchange -> StubServer.send(exchange, 503, "text/plain", "down"));
		typeAndSend(chat, text);
		ChatTesting.await("the row marked failed", () -> "error".equals(lastRow(MALEE).get("send")));
		StubServer.route("api.chatservice.example/rest/", ChatStub::handle);
	}

	@Test
	public void aRowOnceFailedAndReusedForTheFriendsMessageOffersNoResendMenu() throws Exception {
		ChatFragment chat = openChat(MALEE);
		sendWhileDown(chat, "Anyone?");
		// The view of the failed row is kept so it can be handed back to the adapter as
		// convertView.
		View failed = lastRowView(chat);
		ChatTesting.call("method=sendChat&format=json&id=3&username=" + MALEE + "&friend_user=" + ME + "&msg=Here&media_type=text");
		final ListView list = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
		ChatTesting.await("the friend's message", () -> list.getAdapter().getCount() == 3);
		// Reusing the failed row's view for Malee's message at position 2 must not keep its resend
		// menu, so no alert dialog may open on click.
		list.getAdapter().getView(2, failed, list).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deletingAFailedMessageLeavesTheLaterPendingOneToBeMarkedSent() throws Exception {
		// Malee's XMPP connection is logged in for this test, though its pushes are never read.
		ChatTesting.pushesTo(MALEE);
		ChatFragment chat = openChat(MALEE);
		sendWhileDown(chat, "Anyone?");
		// Holding the answers keeps "Hello?" pending while the failed row above it is acted on.
		final CountDownLatch answer = holdAnswers();
		try {
			typeAndSend(chat, "Hello?");
			ListView list = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
			// "Hello?" is last, so count - 2 is the failed row. The dialog item at index 1 is then
			// chosen while the send is still held.
			list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		} finally {
			// Releasing in finally keeps server threads from blocking forever, even when an
			// assertion above fails.
			answer.countDown();
			StubServer.route("api.chatservice.example/rest/", ChatStub::handle);
		}
		ChatTesting.await("the pending row marked sent", () -> "-1".equals(lastRow(MALEE).get("send")));
		assertEquals("Hello?", lastRow(MALEE).get("text"));
	}

	@Test
	public void olderMessagesPutInFrontLeaveThePendingRowToBeMarkedSent() throws Exception {
		// Sixty read text rows from Malee, with times 1000000 + i, all sort before the message
		// sent in this test.
		for (int i = 0; i < 60; i++)
			ChatDB.getInstance().addOrSetMessage("old" + i, "old" + i, "chat", MALEE, "Malee Srisuk", null, MALEE, null, "Old " + i, null, "text", "read", "-1", null, 1000000L + i, null);
		ChatFragment chat = openChat(MALEE);
		ListView list = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
		final CountDownLatch answer = holdAnswers();
		// This is the fragment's own vector, so later sizes and last elements show how the
		// fragment changes it.
		Vector<HashMap<String, String>> rows = ReflectionHelpers.getField(chat, "vChat");
		try {
			typeAndSend(chat, "Hello?");
			// the top of the list is reached: the 11 rows older than the 50 shown go in front
			int before = rows.size();
			ReflectionHelpers.setField(chat, "isFirst", false);
			// The scroll listener is called directly with first visible item 0, the position at
			// the top of the list.
			ReflectionHelpers.<AbsListView.OnScrollListener>getField(list, "mOnScrollListener").onScroll(list, 0, 1, list.getCount());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			// Sixty old rows plus "Hello?" make 61, and 61 - 50 shown leaves 11 to put in front.
			assertEquals(before + 11, rows.size());
		} finally {
			answer.countDown();
			StubServer.route("api.chatservice.example/rest/", ChatStub::handle);
		}
		// After the rows are put in front, the row updated to sent must still be the last one,
		// "Hello?".
		ChatTesting.await("the pending row marked sent", () -> "-1".equals(rows.lastElement().get("send")));
		assertEquals("Hello?", rows.lastElement().get("text"));
	}

	@Test
	public void aVideoDownloadCutOffLeavesNothingInTheCache() throws Exception {
		// The response declares 100000 bytes but writes only 1000, so the download ends short of
		// its length.
		StubServer.route("upload.chatservice.example/uploads/files/cut", exchange -> {
			exchange.sendResponseHeaders(200, 100000);
			exchange.getResponseBody().write(new byte[1000]);
			exchange.getResponseBody().flush();
		});
		String link = "http://upload.chatservice.example/uploads/files/cut.mp4";
		ChatFragment chat = openChat(MALEE);
		final ListView list = (ListView) chat.getView().findViewById(R.id.chat_layout_list);
		// A video message from Malee with an empty thumb_url points at the cut-off file.
		ChatTesting.call("method=sendChat&format=json&id=4&username=" + MALEE + "&friend_user=" + ME + "&msg=clip&media_type=video&media_url=" + link + "&thumb_url=");
		ChatTesting.await("the video message", () -> list.getAdapter().getCount() == 2);
		final View row = lastRowView(chat);
		row.findViewById(R.id.chat_other_imv_photo).performClick();
		// The progress view hidden marks the end of the download attempt.
		ChatTesting.await("the download's end", () -> row.findViewById(R.id.chat_other_progress_vdo).getVisibility() == View.GONE);
		// The cached video would be named realPathVideo plus the MD5 of the link, and a cut-off
		// download must leave no file there.
		assertFalse(new File(ChatResource.realPathVideo + Utility.encodeMD5(link)).exists());
	}
}
