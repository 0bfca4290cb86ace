/*
 * Opens one chat screen. initBundle reads the launch extras and branches on where the launch came
 * from. Each branch sets chat_type, a target id and a display name, then creates a ChatFragment
 * with setParams. That fragment is shown through replaceFragment, titled with a fixed label for
 * group chats or the display name otherwise. A back press is first offered to the fragment's
 * toggle(). finish() and back navigation can also bring up HomeActivity, depending on how the chat
 * was opened.
 */
package com.wellero.truehr;

import android.content.Intent;
import android.os.Bundle;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalrimex.tools.log.KarkLog;
import com.wellero.android.hrchat.app.ChatFragment;
import com.wellero.android.hrchat.data.ChatDB;

import java.util.HashMap;

public class ChatActivity extends BaseFragmentActivity {

    /**
     * Launch-source codes stored under CLICK_FROM; initBundle also compares that same field
     * against layout view ids.
     */
    public static final int FROM_NOTI = 4096;
    public static final int FROM_STREAM = 4097;
    public static final int FROM_WEB = 4112;
    public static final int FROM_NEWGROUP = 4113;
    public static final int FROM_PUSH = 4352;
    public static final int FROM_BOOKMARK = 4353;
    /**
     * Despite its key string, this extra carries the launch-source int that is read into
     * click_from.
     */
    public static final String CLICK_FROM = "chat_id";
    public static final String CHAT_DATA = "chat_data";
    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String GROUP_CHAT_NAME = "GROUP CHAT";
    public static final String NEWCONTACT = "newcontact";
    /**
     * Kept after onCreate so that finish() can tell whether the chat was opened from a push.
     */
    private int click_from;
    private HashMap<String, String> data;
    private ChatFragment chatF;
    private Intent parentIntent;
    private String chat_type, chat_name;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initBundle();
        // The sliding menu takes no touches, set after the fragment is set up.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        hideButtonAdd();
        hideButtonMenu();
    }

    /**
     * Every branch ends with chatF and chat_type set, and the shared block at the end picks the
     * title and shows the fragment.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // If the key is missing, getInt yields 0, which matches none of the branches
                // below.
                click_from = bundle.getInt(CLICK_FROM);
                data = (HashMap<String, String>) bundle
                        .getSerializable(CHAT_DATA);
                chatF = null;

                // Contact list row: empId supplies the title, while the chat itself is opened with
                // the "user" value.
                if (click_from == R.id.contact_element_id) {
                    String empId = data.get("empId");
                    String user = data.get("user");
                    chat_name = getChatNameTitle(empId);

                    chat_type = "chat";

                    chatF = new ChatFragment();
                    chatF.setParams("chat", user, null, chat_name);

                } else if (click_from == FROM_STREAM) {

                    String fromId = data.get("from_id");
                    String to_id = data.get("to_id");
                    chat_type = data.get("type");

                    if (chat_type.equals("chat")) {

                        chat_name = getChatNameTitle(to_id);

                    } else {

                        chat_name = ChatDB.getInstance().getGroupName(to_id,
                                "");
                    }

                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, to_id, null, chat_name);

                } else if (click_from == R.id.group_element_imv_chat) {

                    String sub_id = data.get("id");
                    chat_name = ChatDB.getInstance()
                            .getGroupName(sub_id, "");
                    chat_type = "chatgroup";
                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, sub_id, null, chat_name);

                } else if (click_from == R.id.group_element_layout_contact) {

                    String empId = data.get("empId");
                    chat_name = getChatNameTitle(empId);
                    chat_type = "chat";
                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, empId, null, chat_name);

                } else if (click_from == FROM_NOTI || click_from == FROM_BOOKMARK) {

                    String id = data.get(ID);
                    chat_type = data.get(TYPE);
                    chat_name = data.get(TITLE);
                    // A missing title leaves the name empty.
                    String[] saName = { "" };
                    if (chat_name != null)
                        saName = chat_name.replace("%20", " ").split(" ");

                    chat_name = saName[0];
                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, id, null, chat_name);

                } else if (click_from == FROM_WEB) {

                    String id = data.get("empId");
                    chat_type = data.get(TYPE);
                    chat_name = data.get("fullName");
                    chat_name = chat_name.replace("%20", " ");
                    String[] saName = null;
                    if (chat_name != null)
                        saName = chat_name.split(" ");

                    chat_name = saName[0];
                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, id, null, chat_name);

                } else if (click_from == FROM_NEWGROUP) {

                    chat_name = "CHAT";
                    String group_id = bundle.getString(ID);
                    String title = ChatDB.getInstance().getGroupName(group_id,
                            chat_name);
                    chat_type = "chatgroup";

                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, group_id, null, title);

                } else if (click_from == FROM_PUSH) {

                    String id = bundle.getString(ID);
                    chat_type = bundle.getString(TYPE);
                    chat_name = bundle.getString(TITLE);

                    if (chat_type != null
                            && chat_type.equalsIgnoreCase("chat_group")) {
                        // "chat_group" is normalized to "chatgroup" so the title check after the
                        // branches recognizes it as a group.
                        chat_type = "chatgroup";
                        chat_name = ChatDB.getInstance().getGroupName(id, "Group");
                    } else {
                        chat_name = getChatNameTitle(id);
                    }
                    chatF = new ChatFragment();
                    chatF.setParams(chat_type, id, null, chat_name);
                }
                // Group chats always get GROUP_CHAT_NAME as the title and as replaceFragment's
                // second argument, whatever chat_name holds.
                if (chat_type != null
                        && chat_type.equalsIgnoreCase("chatgroup")) {
                    setTitle(GROUP_CHAT_NAME);
                    replaceFragment(chatF, GROUP_CHAT_NAME, true);

                } else {
                    setTitle(chat_name);
                    replaceFragment(chatF, chat_name, true);

                }

            }
        }
    }

    /**
     * Looks up the friend's name with "TrueHr" as the default, then returns the first
     * space-separated word, e.g. "Ann Lee" becomes "Ann".
     */
    private String getChatNameTitle(String empId) {
        String name = ChatDB.getInstance().getFriendName(empId, "TrueHr");
        String[] saName = null;
        if (name != null)
            saName = name.split(" ");

        return saName[0];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity leaves only when there is no fragment or toggle() returns false; a true
        // result keeps the chat open.
        if(chatF == null || !chatF.toggle()){
            super.onBackPressed();
            this.overridePendingTransition(R.anim.scale_from_center,
                    R.anim.slide_out_right_t);

            // When hosted inside a parent activity, HomeActivity is brought forward, and
            // SINGLE_TOP reuses an instance already on top instead of creating another.
            if (getParent() != null) {
                KarkLog.d("parent:" + getParent().getClass().getName());
                Intent intent = new Intent(ChatActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP	| Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

            }
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // A chat launched from a push goes on to HomeActivity after closing, with CLEAR_TOP
        // removing any activities above an existing instance.
        if (click_from == FROM_PUSH) {

            Intent intent = new Intent(ChatActivity.this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
