package com.wellero.android.hrchat.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.ChatTesting;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.data.ChatPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartChatTest {

	@After
	public void signOut() throws Exception {
		ChatTesting.signOut();
		// the integrated app's login for this employee uses the plain id again
		new ProcessBuilder("bash", "stubs/xmpp/start.sh", "account", "00010004", "00010004").inheritIO().start().waitFor();
	}

	@Test
	public void activatesTheTypedIdLogsInAndOpensTheMainScreen() throws Exception {
		ChatTesting.signIn(null);
		final StartChat start = Robolectric.buildActivity(StartChat.class).setup().get();
		((EditText) start.findViewById(R.id.friend_edt_user_id)).setText("00010004");
		start.findViewById(R.id.friend_bnt_ok).performClick();

		ChatTesting.await("the main screen", () -> start.isFinishing());
		assertEquals("00010004", ChatPreference.getUserId());
		assertTrue(AgentChat.xmppConnection.isAuthenticated());
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(MainFragmentActivity.class.getName(), next.getComponent().getClassName());
	}
}
