package com.wellero.truehr;

import static com.wellero.truehr.AppDriver.app;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.app.ChatFragment;
import com.wellero.truehr.service.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Chat messages pushed to the app: the in-app banner over home, whose tap opens that chat, and a
 * push's group chat.
 */
public class BannerTest extends AppStartTesting {

	@Test
	public void aPushedMessageShowsItsBannerWhoseTapOpensTheChat() throws Exception {
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		ChatTesting.call("method=sendChat&format=json&id=1&username=00010002&friend_user=00010001&msg=Lunch%3F&media_type=text");
		Intent[] noti = new Intent[1];
		assertTrue(app.run(20000, () -> (noti[0] = shadowOf(app()).getNextStartedService()) != null
				&& noti[0].hasExtra(NotificationService.NOTIFICATION_TITLE)));

		NotificationService service = Robolectric.buildService(NotificationService.class, noti[0]).create().startCommand(0, 1).get();
		app.run(500, () -> false);
		View banner = ReflectionHelpers.getField(service, "root");
		assertEquals("Malee Srisuk", ((TextView) banner.findViewById(R.id.noti_head_txt_title)).getText().toString());
		assertEquals("Lunch?", ((TextView) banner.findViewById(R.id.noti_head_txt_desc)).getText().toString());
		assertEquals(View.VISIBLE, banner.findViewById(R.id.noti_layout).getVisibility());

		banner.findViewById(R.id.noti_layout).performClick();
		assertTrue(app.run(10000, () -> app.current instanceof ChatActivity));
		app.run(1000, () -> false);
		assertEquals("00010002", ChatFragment.getUserIdFriend());
	}

	@Test
	public void aPushedGroupChatOpensAsAGroupChat() throws Exception {
		String group = ContactsTesting.chat("createGroupChat&username=00010002&gchat_name=Lunch&friends_list=00010001").getString("gchat_id");
		HomeTesting.home(app, "somchai", "somchai-pass", R.id.urgent_update_btn_nope);
		// the extras of a push, which the splash hands on to the chat screen
		app.start(new Intent(app(), ChatActivity.class).putExtra(SplashActivity_logo_truehr.INTENT_CHAT, true)
				.putExtra(ChatActivity.CLICK_FROM, ChatActivity.FROM_PUSH).putExtra(ChatActivity.ID, group)
				.putExtra(ChatActivity.TYPE, "chat_group").putExtra(ChatActivity.TITLE, "Lunch"));
		app.run(1000, () -> false);
		assertEquals(ChatActivity.GROUP_CHAT_NAME, app.current.getTitle().toString());
		assertEquals(group, ChatFragment.getUserIdFriend());
	}
}
