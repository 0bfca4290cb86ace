/*
 * Each test reaches the home screen as somchai through HomeTesting, dismissing the urgent-update
 * prompt. Robolectric only records started services, so NotificationService is run by hand through
 * a ServiceController, one startCommand per banner request. Banners are found as windows in the
 * shadow window manager that hold a noti_layout view. Tapping one must lead AppDriver to
 * ChatActivity, whose chat partner ChatFragment then reports.
 */
package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.app.ChatFragment;
import com.wellero.truehr.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages pushed to the app: the in-app banner over home, whose tap opens that chat, and a
 * push's group chat.
 */
public class BannerTest extends AppStartTesting {

	@Test
	public void aPushedMessageShowsItsBannerWhoseTapOpensTheChat() throws Exception {
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		// Sent through the chat stub's API as 00010002 to 00010001; %3F decodes to the question
		// mark expected in the banner text.
		ChatTesting.call("method=sendChat&format=json&id=1&username=00010002&friend_user=00010001&msg=Lunch%3F&media_type=text");
		// A one-element array lets the lambda keep the intent it found, since a lambda can only
		// read effectively final locals.
		Intent[] noti = new Intent[1];
		// Each poll takes the next recorded service start, so starts without NOTIFICATION_TITLE
		// are passed over until the banner request comes.
		assertTrue(app.run(20000, () -> (noti[0] = shadowOf(app()).getNextStartedService()) != null
				&& noti[0].hasExtra(NotificationService.NOTIFICATION_TITLE)));

		NotificationService service = Robolectric.buildService(NotificationService.class, noti[0]).create().startCommand(0, 1).get();
		app.run(500, () -> false);
		// The banner's view is kept in the service's private field root, read by reflection.
		View banner = ReflectionHelpers.getField(service, "root");
		assertEquals("Malee Srisuk", ((TextView) banner.findViewById(R.id.noti_head_txt_title)).getText().toString());
		assertEquals("Lunch?", ((TextView) banner.findViewById(R.id.noti_head_txt_desc)).getText().toString());
		assertEquals(View.VISIBLE, banner.findViewById(R.id.noti_layout).getVisibility());

		banner.findViewById(R.id.noti_layout).performClick();
		assertTrue(app.run(10000, () -> app.current instanceof ChatActivity));
		app.run(1000, () -> false);
		assertEquals("00010002", ChatFragment.getUserIdFriend());
	}

	/** A banner request, as the chat module sends it; title may be null. */
	private static Intent banner(String id, String title) {
		return new Intent(app(), NotificationService.class).putExtra(NotificationService.NOTIFICATION_ID, id)
				.putExtra(NotificationService.NOTIFICATION_TITLE, title).putExtra(NotificationService.NOTIFICATION_CHAT_TYPE, "chat");
	}

	/** The banners' windows on the screen. */
	private static List<View> banners() {
		// The list is copied so removeIf does not change the shadow's own list; only windows
		// holding noti_layout count as banners.
		List<View> views = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews());
		views.removeIf(v -> v.findViewById(R.id.noti_layout) == null);
		return views;
	}

	@Test
	public void queuedBannersShowOneAfterAnother() throws Exception {
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, banner("00010002", "Malee Srisuk")).create().startCommand(0, 1);
		// one without an id waits, and is dropped when the first has gone
		service.withIntent(banner(null, "Nobody")).startCommand(0, 2);
		// An empty screen shows that the first banner went away and the id-less one was dropped
		// rather than shown.
		assertTrue(app.run(10000, () -> banners().isEmpty()));
		service.withIntent(banner("00010002", "Malee Srisuk")).startCommand(0, 3);
		// With nothing queued, the new banner shows at once.
		assertEquals(1, banners().size());
		// one without a title waits, and is shown next, though the app's task is closed meanwhile
		service.withIntent(banner("00010003", null)).startCommand(0, 4);
		// A null intent, as when the app's task is removed from the recents list.
		service.get().onTaskRemoved(null);
		service.withIntent(banner("00010004", "Pranee Jaidee")).startCommand(0, 5);
		assertEquals(1, banners().size());
		// The title-less request for 00010003 is shown next with an empty title, ahead of the
		// later one for 00010004.
		assertTrue(app.run(10000, () -> banners().size() == 1 && ((TextView) banners().get(0).findViewById(R.id.noti_head_txt_title)).getText().length() == 0));
		banners().get(0).findViewById(R.id.noti_layout).performClick();
		assertTrue(app.run(10000, () -> app.current instanceof ChatActivity));
		app.run(1000, () -> false);
		// The tap opens the chat of the banner on screen, 00010003.
		assertEquals("00010003", ChatFragment.getUserIdFriend());
	}

	@Test
	public void aPushedGroupChatOpensAsAGroupChat() throws Exception {
		// The group is made by 00010002 with 00010001 in it before the user reaches home.
		String group = ContactsTesting.chat("createGroupChat&username=00010002&gchat_name=Lunch&friends_list=00010001").getString("gchat_id");
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		// the extras of a push, which the splash hands on to the chat screen
		app.start(new Intent(app(), ChatActivity.class).putExtra(SplashActivity_logo_truehr.INTENT_CHAT, true)
				.putExtra(ChatActivity.CLICK_FROM, ChatActivity.FROM_PUSH).putExtra(ChatActivity.ID, group)
				.putExtra(ChatActivity.TYPE, "chat_group").putExtra(ChatActivity.TITLE, "Lunch"));
		app.run(1000, () -> false);
		// A group chat's title is the GROUP_CHAT_NAME constant, not the TITLE extra Lunch.
		assertEquals(ChatActivity.GROUP_CHAT_NAME, app.current.getTitle().toString());
		assertEquals(group, ChatFragment.getUserIdFriend());
	}
}
