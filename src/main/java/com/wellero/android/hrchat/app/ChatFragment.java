/*
 * Shows one conversation, one-to-one ("chat") or group ("chatgroup"), as a list over a Vector of
 * string maps loaded from ChatDB, and sends and receives its messages. An outgoing message is
 * appended with status "-2", stored, then posted to the REST service; photos and videos first go
 * through an upload call whose returned URL joins the send parameters, and the reply sets the row
 * to "-1" or "error". agentEventJson appends pushed messages for the open conversation, forwards
 * others as notifications and raises read counts. hIndex maps ids to row positions and is shifted
 * whenever rows move. setParams fills static fields that onAttach and onCreateView read.
 */
package com.wellero.android.hrchat.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wellero.americano.photolibrary.utils.PhotoUtils;
import com.wellero.americano.plfilter.PLFilterUtils;
import com.wellero.americano.plimage.PLImage;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.AgentListener;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.android.hrchat.GroupInfoLister;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.RefreshGroupListener;
import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.util.FileUtil;
import com.wellero.android.hrchat.util.IOUtils;
import com.wellero.android.hrchat.util.Utility;
import com.wellero.android.hrchat.widget.GalleryPlayerIntent;
import com.qualalin.truedraganddrop.MainTrueStickerFragment;
import com.qualalin.truedraganddrop.listener.ReceiveStickerListener;
import com.qualalin.truedraganddrop.listener.SendStickerListener;
import com.qualalin.truedraganddrop.widget.GifMovieView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AgentListener so the chat agent can push incoming messages and read receipts into
 * this screen; the fragment registers itself in onStart and unregisters only in onDetach, so
 * events keep arriving while it is stopped but still attached.
 */
@SuppressLint("ValidFragment")
public class ChatFragment extends Fragment implements AgentListener {

	private ChatAdapter adapter = null;
	private ListView list_chat = null;
	private EditText edtMsg = null;
	/**
	 * Either "chat" or "chatgroup"; every send, title, read-mark and read-label branch switches on
	 * it, and any other value makes those branches do nothing. Being static, it is shared by every
	 * instance and readable from the static getNameFriend.
	 */
	private static String TypeChat = "chat";
	/**
	 * Holds the friend's user id in a one-to-one chat or the group id in a group chat; for a group
	 * that does not exist yet it stays null until the create-group reply in onAttach stores the
	 * new id.
	 */
	private static String user_id_friend;
	private static String name_friend;
	/**
	 * Contact maps handed in by the caller; onAttach copies them into ChatDB and, for a new group,
	 * joins their "empId" values into the member list, while setTitle counts them when no group id
	 * exists yet.
	 */
	private Vector<HashMap<String, String>> v_user_id_friend;
	/**
	 * Rows shown by the list, each a map with keys such as from_id, from_name, text, link,
	 * link_type, send, uDate, ref_id and id_. onCreateView replaces it with the stored messages
	 * before building the adapter, so the adapter holds this same Vector.
	 */
	private Vector<HashMap<String, String>> vChat = new Vector<HashMap<String, String>>();
	/**
	 * Maps an outgoing row's local ref_id, or an incoming row's server msg_id, to its index in
	 * vChat; network replies use it to find the row to update, and agentEventJson uses it to drop
	 * duplicate pushes.
	 */
	private HashMap<String, Integer> hIndex = new HashMap<String, Integer>();
	private ItemListener listener = null;
	private int img_w = 0;
	private int img_h = 0;
	private Activity activity = null;
	private ToolProgressDialog progressCreateGroup;
	private TextView hideMsg = null;
	/**
	 * Kept current by the scroll listener; when a message arrives, true means scroll to it and
	 * false means show the hideMsg banner instead.
	 */
	private boolean isBottom = true;
	/**
	 * Page number passed to ChatDB.getOldMessage; starts at 1 and grows by one only after a page
	 * that returned rows.
	 */
	private int page_chat = 1;
	/**
	 * The list first reports its top on the initial layout, so the first top event jumps to the
	 * bottom instead of loading older history.
	 */
	private boolean isFirst = true;
	/**
	 * Text shown in alert dialogs when a network call fails outright or a video download breaks.
	 */
	private String error_str = "Chat service unavailable please try again later.";
	private MainTrueStickerFragment mainStickerfragment;
	private View load_more;
	/**
	 * Stamped with the current time each time connectionSendRead runs.
	 */
	private long time_send_unread = 0;
	private final long TIME_CYCLE = 30000; // every 30 sec
	private RelativeLayout header_layout;
	private ChatListener chat_listener = null;
	/**
	 * Obtained from the sticker fragment in initStickerLayout; conSendText reports each send's
	 * result code to it on the main thread, so it must be set before any send reply arrives.
	 */
	private ReceiveStickerListener mReceiveStickerListener;
	/**
	 * Static, so one listener serves every instance; told to refresh after a missing group's info
	 * has been fetched.
	 */
	private static RefreshGroupListener refresh_group_listener;

	/**
	 * Keyed by server message id; true means the sticker row should play its animation once when
	 * it is next bound, after which getView sets the entry to false so rebinding does not replay
	 * it.
	 */
	private HashMap<String, Boolean> hAutoRunSticker = new HashMap<String, Boolean>();

	/**
	 * Stores the conversation type, friend or group id, contact list and display name. Every field
	 * written here is static, so the values apply to all ChatFragment instances and must be set
	 * before onAttach, which branches on them.
	 */
	public void setParams(String TypeChat, String user_id, Vector<HashMap<String, String>> v_user_id, String name_friend) {
		ChatFragment.TypeChat = TypeChat;
		this.user_id_friend = user_id;
		this.v_user_id_friend = v_user_id;
		this.name_friend = name_friend;
	}

	/**
	 * The chat listener is told when the empty body of the screen is tapped.
	 */
	public void setChatListener(ChatListener chat_listener) {
		this.chat_listener = chat_listener;
	}

	/**
	 * Static setter, so the listener stays in place across fragment instances until replaced.
	 */
	public static void setRefreshGroupListener(RefreshGroupListener refresh) {
		ChatFragment.refresh_group_listener = refresh;
	}

	/**
	 * Builds the screen: marks the conversation read, loads stored messages, sets the group
	 * header, then wires list paging, the new-message banner and the send button before adding the
	 * sticker panel. vChat must be loaded before the adapter is created, because the adapter keeps
	 * the Vector reference it is given.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View chat_layout = inflater.inflate(R.layout.chat_layout, container,
				false);

		final RelativeLayout relative_main = (RelativeLayout) chat_layout
				.findViewById(R.id.chat_layout_relative_main);

		// Tapping blank space hides the keyboard and both sticker and media panels, then reports
		// the tap to chat_listener.
		relative_main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(relative_main.getWindowToken(), 0);
				if (getStickerLayout() != null) {
					getStickerLayout().hideSticker();
					getStickerLayout().hideInputMediaLayout();
				}
				if (chat_listener != null) {
					chat_listener.onClickBody(true);
				}
			}
		});

		list_chat = (ListView) chat_layout.findViewById(R.id.chat_layout_list);
		edtMsg = (EditText) chat_layout
				.findViewById(R.id.chat_layout_edt_message);

		hideMsg = (TextView) chat_layout
				.findViewById(R.id.chat_layout_txt_hide_msg);

		// The banner appears when a message arrives while the user is scrolled up; tapping it
		// refreshes the list, scrolls to the end and hides the banner.
		hideMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				adapter.notifyDataSetChanged();
				list_chat.smoothScrollToPosition(vChat.size());
				hideMsg.setVisibility(View.GONE);
			}
		});

		// The default avatar is decoded only to read its pixel size; every row's avatar views are
		// then fixed to that width and height.
		Bitmap display_default = BitmapFactory.decodeResource(getResources(),
				R.drawable.default_user);
		img_w = display_default.getWidth();
		img_h = display_default.getHeight();

		// Opening the conversation tells the server the last message is read, marks it read in
		// ChatDB, and pushes the new unread total to the count listener so badges elsewhere
		// update.
		connectionSendRead(false);
		ChatDB.getInstance().setReadMessage(user_id_friend);

		// refresh unread message count
		if (AgentChat.getMessageCountListener() != null) {
			AgentChat.getMessageCountListener().onMessageCount(
					AgentChat.getMessageCount());
		}
		// Loaded before the header and adapter so the first layout already contains the stored
		// history.
		vChat = ChatDB.getInstance().getMessage(user_id_friend, TypeChat);
		header_layout = (RelativeLayout) chat_layout
				.findViewById(R.id.chat_layout_layout_header);
		if (TypeChat.equals("chatgroup")) {
			// A member count of 0 means ChatDB knows nothing about this group yet, so group info
			// is requested from the agent behind a progress dialog; on success the group list is
			// refreshed and the header redrawn with the real count.
			int count_member = setTitle(header_layout);
			if (count_member == 0) {
				final ToolProgressDialog progressSyncGroup = ToolProgressDialog
						.show(activity, "True HR", "Please wait...");
				ChatApp.agent.setGroupInfoListener(new GroupInfoLister() {

					@Override
					public void onSuccess() {
						if (progressSyncGroup != null) {
							progressSyncGroup.dismiss();
						}
						if (refresh_group_listener != null) {
							refresh_group_listener.onRefresh();
						}

						// The header redraw goes through runOnUiThread so the view changes happen
						// on the UI thread whichever thread calls onSuccess.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								setTitle(header_layout);
							}
						});
					}

					@Override
					public void onFail() {
						if (progressSyncGroup != null) {
							progressSyncGroup.dismiss();
						}
					}
				}, user_id_friend);

			}

		} else {
			// One-to-one chats have no member header.
			header_layout.setVisibility(View.GONE);
		}
		// The load-more row is added as a header before setAdapter; it takes list position 0, so
		// list positions run one ahead of vChat indexes.
		load_more = inflater.inflate(R.layout.load_more_layout, null);
		adapter = new ChatAdapter(vChat);
		list_chat.addHeaderView(load_more);
		list_chat.setAdapter(adapter);
		list_chat.setDividerHeight(0);
		list_chat.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("Scroll", "first: " + firstVisibleItem + " Total:"
						+ totalItemCount);
				// The last row is visible when first plus visible equals total, e.g. first 10,
				// visible 8, total 18; reaching it also hides the banner.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
					hideMsg.setVisibility(View.GONE);
				} else {
					isBottom = false;
				}

				// Position 0 is the load-more header, so seeing it with any rows on screen means
				// the user has reached the top.
				if (firstVisibleItem == 0 && visibleItemCount != 0) {
					if (isFirst) {
						scrollMyListViewToBottom();
						isFirst = false;
					} else {
						// isLoad stops a second load from being queued while one is pending; the
						// posted runnable clears it once it finishes, whether or not rows came
						// back.
						if (!isLoad) {
							isLoad = true;
							// load the next page of older messages when the top is reached
							new Handler().postDelayed(
									new java.lang.Runnable() {
										@Override
										public void run() {

											// The first visible position and its pixel offset are
											// read before inserting, so the view can be put back
											// where the user was.
											int index = list_chat
													.getFirstVisiblePosition();
											View v = list_chat.getChildAt(0);
											int top = (v == null) ? 0 : v
													.getTop();

											// getOldMessage fills vChat with older rows for
											// page_chat and returns how many it added; 0 means no
											// more history, so the load-more header is removed and
											// further top events stop loading.
											int result = ChatDB.getInstance()
													.getOldMessage(
															user_id_friend,
															TypeChat, page_chat,
															vChat);
											if (result == 0) {
												list_chat
														.removeHeaderView(load_more);
											} else {
												page_chat++;
												// the older rows went in front, so every stored position moves on
												for (Map.Entry<String, Integer> entry : hIndex.entrySet()) {
													entry.setValue(entry.getValue() + result);
												}
												adapter.notifyDataSetChanged();
												// The +1 skips the header row: after 20 older rows
												// are added, the message that was at list position 1
												// is now at 21, and it is placed back at the same
												// top offset so the screen does not jump.
												list_chat
														.setSelectionFromTop(
																result + 1, top);
											}
											isLoad = false;
										}
									}, 500);
						}
					}
				}
				Utility.log("Chat", "first: " + firstVisibleItem);
				Utility.log("Chat", "visible: " + visibleItemCount);
				Utility.log("Chat", "total: " + totalItemCount);

			}

		});
		Button bnt_send = (Button) chat_layout
				.findViewById(R.id.chat_layout_bnt_send);
		bnt_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Input that is empty after trimming is ignored; the untrimmed text is what gets
				// sent.
				if (edtMsg.getText().toString().trim().equals("")) {
					return;
				}
				if (TypeChat.equals("chat")) {
					sendMessageOneToOne("text", edtMsg.getText()
							.toString());
				} else if (TypeChat.equals("chatgroup")) {
					sendMessageOneToMany("text", edtMsg.getText()
							.toString());
				}
				// Sending also hides the new-message banner, since the list scrolls to the end.
				hideMsg.setVisibility(View.GONE);
			}

		});

		// The sticker panel is attached last, once the fragment's own views exist.
		initStickerLayout();

		return chat_layout;
	}

	/**
	 * Fills the group header and returns the member count. With a known group id the count comes
	 * from ChatDB; otherwise it is the chosen contacts plus one for the current user, e.g. 3
	 * chosen gives "4 Members". Only a count above 1 uses the plural label.
	 */
	private int setTitle(RelativeLayout header_layout) {
		TextView group_name = (TextView) header_layout
				.findViewById(R.id.chat_header_txt_group_name);
		group_name.setText(getNameFriend());
		TextView group_member = (TextView) header_layout
				.findViewById(R.id.chat_header_txt_member);
		int count_member = 0;
		if (user_id_friend != null) {
			count_member = ChatDB.getInstance().getCountMemberGroup(
					user_id_friend);
		} else if (v_user_id_friend != null) {
			count_member = v_user_id_friend.size() + 1;
		}

		group_member.setText(count_member
				+ ((count_member > 1) ? " Members" : " Member"));
		header_layout.setVisibility(View.VISIBLE);
		return count_member;

	}

	/**
	 * Jumps without animation using the adapter count; with no rows it does nothing, since count
	 * minus one would be -1.
	 */
	private void scrollMyListViewToBottom() {
		if (adapter.getCount() != 0) {
			list_chat.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * Callbacks from the sticker and media panel; each routes its content to the one-to-one or
	 * group sender according to TypeChat.
	 */
	private SendStickerListener mSendStickerListener = new SendStickerListener() {

		@Override
		public void sendSticker(String sticker_id) {
			if (TypeChat.equals("chat")) {
				sendMessageOneToOne("sticker", sticker_id);
			} else if (TypeChat.equals("chatgroup")) {
				sendMessageOneToMany("sticker", sticker_id);
			}
		}

		@Override
		public void sendMedia(String media_type, String path) {
			if (TypeChat.equals("chat")) {
				sendMessageOneToOne(media_type, path);
			} else if (TypeChat.equals("chatgroup")) {
				sendMessageOneToMany(media_type, path);
			}
		}

		@Override
		public void sendMessage(String msg) {
			if (TypeChat.equals("chat")) {
				sendMessageOneToOne("text", msg);
			} else if (TypeChat.equals("chatgroup")) {
				sendMessageOneToMany("text", msg);
			}
		}

		// Filters, rotates and saves each chosen image on a worker thread, then sends each as a
		// photo; the senders post their list refresh and input clearing to the main looper, and
		// the progress dialog is dismissed there after the last image.
		@Override
		public void sendMultiImage(final ArrayList<PLImage> pl) {

			final ToolProgressDialog progressProcessImage = ToolProgressDialog
					.show(activity, "Upload Image", "Processing...");
			Thread processThread = new Thread(new Runnable() {

				@Override
				public void run() {
					for (int i = 0; i < pl.size(); i++) {
						PLImage tmp = pl.get(i);
						Bitmap filter_bmp = PLFilterUtils.getBitmap(
								AgentChat.getContext(), tmp);
						filter_bmp = PhotoUtils
								.rotateImage(tmp.getRealPath().replace(
										"file://", ""), filter_bmp);

						// The millisecond suffix keeps two picks of the same image from sharing a
						// file name, unless both land in the same millisecond.
						String name = tmp.getDisplayName() + "_"
								+ System.currentTimeMillis();
						// A failed save is only logged; the photo message is still sent with that
						// path.
						try {
							FileUtil.saveFile(ChatResource.realPath + name,
									Utility.BitmapToBytearray(filter_bmp));
						} catch (IOException e) {
							Log.e("SaveFile", e.toString());
						}

						if (TypeChat.equals("chat")) {
							sendMessageOneToOne("photo",
									ChatResource.realPath + name);
						} else if (TypeChat.equals("chatgroup")) {
							sendMessageOneToMany("photo",
									ChatResource.realPath + name);
						}

					}

					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							if (progressProcessImage != null) {
								progressProcessImage.dismiss();
							}
						}
					});

				}

			});
			processThread.start();
		}
	};

	/**
	 * Creates the sticker panel, hands it the send callbacks, takes its receive callback for send
	 * results, and adds it into the input area through the child fragment manager with a
	 * back-stack entry. Each call adds another panel.
	 */
	public void initStickerLayout() {
		mainStickerfragment = new MainTrueStickerFragment();
		mainStickerfragment.setStickerListener(mSendStickerListener);
		mReceiveStickerListener = mainStickerfragment
				.getReceiveStickerListener();
		mainStickerfragment.setFragmentManager(getChildFragmentManager());
		getChildFragmentManager()
				.beginTransaction()
				.add(R.id.input_layout, mainStickerfragment)
				.addToBackStack(MainTrueStickerFragment.class.getName())
				.commit();
	}

	/**
	 * Delegates to the sticker panel, so initStickerLayout must already have run.
	 */
	public boolean toggle() {
		return mainStickerfragment.toggle();
	}

	public MainTrueStickerFragment getStickerLayout() {
		return mainStickerfragment;
	}

	public static String getUserIdFriend() {
		return user_id_friend;
	}

	/**
	 * name_friend is the fallback handed to ChatDB, so a friend or group missing from the database
	 * still shows the name passed to setParams.
	 */
	public static String getNameFriend() {
		String name = name_friend;
		if (TypeChat.equals("chat")) {
			name = ChatDB.getInstance().getFriendName(user_id_friend, name);
		} else if (TypeChat.equals("chatgroup")) {
			name = ChatDB.getInstance().getGroupName(user_id_friend, name);
		}
		return name;
	}

	/**
	 * Registration happens before super.onStart; events may arrive as soon as this returns.
	 */
	@Override
	public void onStart() {
		AgentChat.addAgentListener(this);
		super.onStart();
	}

	@Override
	public void onResume() {
		// TARGET_CLASS marks the chat screen as active; agentEventJson sends a read mark for a new
		// message only while this value is set, and onDetach clears it.
		ChatResource.TARGET_CLASS = ChatResource.CLASS_CHAT;

		AgentChat.checkLoginXMPP();

		super.onResume();
	}

	/**
	 * Stores the activity and sizes stickers to a quarter of the screen width, e.g. 1080 px gives
	 * 270 px; the row holders read that width when they are built, so this must run before any row
	 * is drawn. Also creates a pending group or stores the one-to-one contact.
	 */
	@Override
	public void onAttach(Activity activity) {

		this.activity = activity;
		ChatResource.IMG_STICKER_W = (this.activity.getWindowManager()
				.getDefaultDisplay().getWidth()) / 4;
		if (TypeChat.equals("chatgroup")) {

			// A group is created only when no group id exists and more than one contact was
			// chosen; with a single contact nothing is sent.
			if (user_id_friend == null && v_user_id_friend != null
					&& v_user_id_friend.size() > 1) {

				Hashtable<String, String> param = new Hashtable<String, String>();
				param.put("method", "createGroupChat");
				param.put("username", ChatPreference.getUserId());
				param.put("gchat_name", name_friend);
				param.put("device", "android");
				param.put("format", "json");
				param.put("udid", AgentChat.UDID);
				// Each contact is stored in ChatDB while its "empId" is joined into a comma list,
				// e.g. three contacts give "A,B,C" with no trailing comma.
				String friends_list = "";
				for (int i = 0; i < v_user_id_friend.size(); i++) {
					HashMap<String, String> hContactChat = v_user_id_friend
							.elementAt(i);
					String emp_id = hContactChat.get("empId");
					String name = hContactChat.get("fullName");
					String position = hContactChat.get("position");
					String company = hContactChat.get("company");
					String tel = hContactChat.get("telNumber");
					String email = hContactChat.get("email");
					String avatar = hContactChat.get("imageURL");
					String status_id = hContactChat.get("statusId");
					String status_txt = hContactChat.get("statusText");
					String salutation = hContactChat.get("salutaion_en");
					String chat = hContactChat.get("chat");
					ChatDB.getInstance().addOrSetContact(emp_id, name,
							position, company, tel, email, avatar, status_id,
							status_txt, salutation, chat);
					if (i < v_user_id_friend.size() - 1) {
						friends_list += emp_id + ",";
					} else {
						friends_list += emp_id;
					}
				}
				param.put("friends_list", friends_list);

				// The encoded parameter string is kept for the failure logs below.
				final String f_str_param = AgentChat.log_report
						.getParameter(param);

				// This local dialog shadows the field of the same name; the callbacks dismiss this
				// one.
				final ToolProgressDialog progressCreateGroup = ToolProgressDialog
						.show(activity, "Create group", "Creating...");

				Connection conn = new Connection(activity,
						"http://api.chatservice.example/rest/", param);
				conn.setConnectionListener(new Connection.ConnectionListener() {

					@Override
					public void onConnected(InputStream in) {
						if (progressCreateGroup != null) {
							progressCreateGroup.dismiss();

						}

						String str = IOUtils.readStringFromInputStream(in);
						// Defaults to "0" so a reply without a code takes the failure path.
						String code = "0";
						try {
							JSONObject json = new JSONObject(str);
							try {
								code = json.getString("code");
							} catch (Exception e) {
							}

							// On code 200 the new group id becomes user_id_friend, so later sends
							// and titles target the group; the group is stored with the current
							// user's id and avatar, and each chosen contact is linked to it.
							if (code.equals("200")) {
								String g_id = json.getString("gchat_id");
								String g_name = json.getString("gchat_name");
								user_id_friend = g_id;
								ChatDB.getInstance().addOrSetGroupChat(g_id,
										g_name, "",
										ChatPreference.getUserId(),
										ChatPreference.getUserAvatar(), "y");
								for (int i = 0; i < v_user_id_friend.size(); i++) {
									String emp_id = v_user_id_friend.elementAt(
											i).get("empId");
									ChatDB.getInstance().addOrSetGroupMatch(
											emp_id, g_id);
								}
							} else {
								// A reply with another code is logged with tag "B" and the
								// returned notice is appended to the failure alert; an unparsable
								// reply uses "A" and a failed connection "H".
								String log_notice = AgentChat.log_report.Log(
										ChatResource.ApiID
												.get("createGroupChat"),
										code, "B",
										"http://api.chatservice.example/rest/",
										f_str_param, str);
								ToolAlertDialog.alert(activity,
										"Create group chat fail\n"
												+ log_notice);
							}

						} catch (Exception e) {
							String log_notice = AgentChat.log_report.Log(
									ChatResource.ApiID
											.get("createGroupChat"), code,
									"A", "http://api.chatservice.example/rest/",
									f_str_param, str);
							ToolAlertDialog.alert(activity,
									"Create group chat fail\n" + log_notice);
						}

					}

					@Override
					public void onConnectFailed(int errorCode, String error) {
						String log_notice = AgentChat.log_report.Log(
								ChatResource.ApiID.get("createGroupChat"),
								errorCode + "", "H",
								"http://api.chatservice.example/rest/",
								f_str_param, error);
						if (progressCreateGroup != null) {
							progressCreateGroup.dismiss();
						}
						ToolAlertDialog.alert(activity, error_str + "\n"
								+ log_notice);
					}
				});
				conn.connect();

			}
		} else if (TypeChat.equals("chat")) {
			// get info user id
			if (!ChatDB.getInstance().checkFriend(user_id_friend)) {
				AgentChat.connectionGetInfo(user_id_friend);
			}

			if (v_user_id_friend != null) {
				HashMap<String, String> hContactChat = v_user_id_friend
						.elementAt(0);
				String emp_id = hContactChat.get("empId");
				String name = hContactChat.get("fullName");
				String position = hContactChat.get("position");
				String company = hContactChat.get("company");
				String tel = hContactChat.get("telNumber");
				String email = hContactChat.get("email");
				String avatar = hContactChat.get("imageURL");
				String status_id = hContactChat.get("statusId");
				String status_txt = hContactChat.get("statusText");
				String salutation = hContactChat.get("salutaion_en");
				String chat = hContactChat.get("chat");
				ChatDB.getInstance().addOrSetContact(emp_id, name, position,
						company, tel, email, avatar, status_id, status_txt,
						salutation, chat);
			}

		}
		// super.onAttach runs last, after the activity field and sticker size are set.
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Clearing TARGET_CLASS stops agentEventJson from sending read marks once the screen is
		// gone.
		ChatResource.TARGET_CLASS = 0;
		AgentChat.removeAgentListener(this);
		super.onDetach();
	}

	/**
	 * Sends one message to the friend. The current time in milliseconds is the local ref id and
	 * the first message id, and the row starts at status "-2". For photos and videos msg holds a
	 * local path: the row's text becomes a caption and the path moves to "link". The row is
	 * appended and indexed, the UI refresh is posted, the DB row written, then the network send
	 * starts.
	 */
	@SuppressLint("NewApi")
	public void sendMessageOneToOne(String link_type, String msg) {

		final String stream_type = "chat";
		final String ref_id = System.currentTimeMillis() + "";
		String msg_id = ref_id;
		final String send = "-2";// ==-2 sending ==-1 send ok >0 countread
		final String to_id = user_id_friend;
		final String from_id = ChatPreference.getUserId();
		final String from_name = ChatPreference.getUserName();
		// The friend's name is the conversation title stored with the DB row, falling back to "one
		// to one".
		final String title = ChatDB.getInstance().getFriendName(to_id,
				"one to one");

		String link = null;

		HashMap<String, String> hChat = new HashMap<String, String>();
		hChat.put("from_id", from_id);
		hChat.put("to_id", to_id);
		hChat.put("from_name", from_name);
		hChat.put("link_type", link_type);
		hChat.put("send", send);
		hChat.put("uDate", System.currentTimeMillis() + "");
		hChat.put("ref_id", ref_id);

		Bitmap photo = null;
		File file = null;
		if (link_type.equals("text")) {
			// Text and sticker rows store msg as-is; for a sticker it is the sticker id, which
			// getView passes to the GIF view.
			hChat.put("text", msg);

		} else if (link_type.equals("sticker")) {
			hChat.put("text", msg);

		} else if (link_type.equals("photo")) {
			// With an empty path no link or caption is stored and nothing is uploaded.
			if (msg != null && !msg.equals("")) {

				link = msg;
				msg = "sent a picture";
				hChat.put("text", msg);
				hChat.put("link", link);
				// The image is scaled to IMG_SERVER for upload; if that returns null, photo stays
				// null and connectionSendChat sends the message without an upload.
				Bitmap original_img = Utility.reSize(link,
						ChatResource.IMG_SERVER);
				if (original_img != null) {
					photo = original_img;
					// The thumbnail is named by the MD5 of the path, the same name getView
					// computes to find it.
					String name_thumb = Utility.encodeMD5(link);
					Bitmap thumbnail = Utility.reImage(photo,
							ChatResource.IMG_THUMB_SIZE);
					// correct the image orientation
					photo = PhotoUtils.rotateImage(link, photo);
					// The thumbnail was made from the unrotated photo, so both are rotated
					// separately.
					thumbnail = PhotoUtils.rotateImage(link, thumbnail);
					try {
						// The scaled, rotated photo overwrites the original file at the chosen
						// path.
						FileUtil.saveFile(link,
								Utility.BitmapToBytearray(photo));
						FileUtil.saveFile(
								ChatResource.thumbnailPath + name_thumb,
								Utility.BitmapToBytearray(thumbnail));
					} catch (IOException e) {
						Log.e("SaveFile", e.toString());
					}
				}
			}
		} else if (link_type.equals("video")) {
			if (msg != null && !msg.equals("")) {

				link = msg;
				msg = "sent a video";
				hChat.put("text", msg);
				hChat.put("link", link);
				// Videos are uploaded as a File; only a frame grabbed as a thumbnail is saved
				// locally.
				file = new File(link);
				Bitmap thumbnail = Utility.getVideoFrame(link);
				String name_thumb = Utility.encodeMD5(link);
				try {
					FileUtil.saveFile(
							ChatResource.thumbnailPath + name_thumb,
							Utility.BitmapToBytearray(thumbnail));
				} catch (IOException e) {
					Log.e("SaveFile", e.toString());
				}
			}
		}
		vChat.addElement(hChat);
		// Recreated if null so the index put below cannot fail.
		if (hIndex == null) {
			hIndex = new HashMap<String, Integer>();
		}
		// The new row's index is its position after appending, e.g. with 12 rows it is stored as
		// 12 under ref_id.
		hIndex.put(ref_id, vChat.size() - 1);
		// Posted to the main looper because this method is also called from the image-processing
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				list_chat.smoothScrollToPosition(vChat.size());
				edtMsg.setText("");
			}
		});

		// The row is saved with status "-2" before the network call, so a pending message survives
		// even if the reply never comes.
		ChatDB.getInstance().addOrSetMessage(msg_id, ref_id, stream_type,
				from_id, from_name, title, to_id, null, msg, link, link_type,
				null, send, null, System.currentTimeMillis(), null);

		connectionSendChat(ref_id, to_id, msg, link_type, photo, file);
	}

	/**
	 * Group version of sendMessageOneToOne: the same row building, thumbnail saving and indexing,
	 * but stored with stream type "chatgroup", titled with the group name, and sent through
	 * connectionSendGroupChatMsg.
	 */
	private void sendMessageOneToMany(String link_type, String msg) {

		final String stream_type = "chatgroup";
		final String ref_id = System.currentTimeMillis() + "";
		String msg_id = ref_id;
		final String send = "-2";
		final String to_id = user_id_friend;
		final String from_id = ChatPreference.getUserId();
		final String from_name = ChatPreference.getUserName();
		final String title = ChatDB.getInstance().getGroupName(user_id_friend,
				name_friend);

		String text = from_name + ":" + msg;
		String link = null;

		HashMap<String, String> hChat = new HashMap<String, String>();
		hChat.put("from_id", from_id);
		hChat.put("to_id", to_id);
		hChat.put("from_name", from_name);
		hChat.put("text", msg);
		hChat.put("link_type", link_type);
		hChat.put("send", send);
		hChat.put("uDate", System.currentTimeMillis() + "");
		hChat.put("ref_id", ref_id);

		Bitmap photo = null;
		File file = null;
		if (link_type.equals("text")) {
			hChat.put("text", msg);
		} else if (link_type.equals("sticker")) {
			hChat.put("text", msg);
		} else if (link_type.equals("photo")) {
			if (msg != null && !msg.equals("")) {

				link = msg;
				msg = "sent a picture";
				hChat.put("text", msg);
				hChat.put("link", link);
				Bitmap original_img = Utility.reSize(link,
						ChatResource.IMG_SERVER);
				if (original_img != null) {
					photo = original_img;
					String name_thumb = Utility.encodeMD5(link);
					Bitmap thumbnail = Utility.reImage(photo,
							ChatResource.IMG_THUMB_SIZE);
					Log.e("Truehr", "link:" + link);
					// correct the image orientation
					photo = PhotoUtils.rotateImage(link, photo);
					thumbnail = PhotoUtils.rotateImage(link, thumbnail);
					try {
						FileUtil.saveFile(link,
								Utility.BitmapToBytearray(photo));
						FileUtil.saveFile(
								ChatResource.thumbnailPath + name_thumb,
								Utility.BitmapToBytearray(thumbnail));
					} catch (IOException e) {
						Log.e("SaveFile", e.toString());
					}
				}
			}

		} else if (link_type.equals("video")) {
			if (msg != null && !msg.equals("")) {

				link = msg;
				msg = "sent a video";
				hChat.put("text", msg);
				hChat.put("link", link);
				file = new File(link);
				Bitmap thumbnail = Utility.getVideoFrame(link);
				String name_thumb = Utility.encodeMD5(link);
				try {
					FileUtil.saveFile(
							ChatResource.thumbnailPath + name_thumb,
							Utility.BitmapToBytearray(thumbnail));
				} catch (IOException e) {
					Log.e("SaveFile", e.toString());
				}
			}
		}
		// hIndex is used here without the null check the one-to-one sender has.
		vChat.addElement(hChat);
		hIndex.put(ref_id, vChat.size() - 1);
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				list_chat.smoothScrollToPosition(vChat.size());
				edtMsg.setText("");
			}
		});

		ChatDB.getInstance().addOrSetMessage(msg_id, ref_id, stream_type,
				from_id, from_name, title, to_id, null, msg, link, link_type,
				null, send, null, System.currentTimeMillis(), null);

		connectionSendGroupChatMsg(ref_id, to_id, msg, link_type, photo, file);
	}

	public void setItemListener(ItemListener listener) {
		this.listener = listener;
	}

	private boolean isLoad = false;

	/**
	 * Caches the views of one inflated row, which holds three sections: own message, other's
	 * message and system notice; getView shows one and hides the rest. Both sticker views are
	 * sized square at IMG_STICKER_W when the holder is built.
	 */
	class viewHolder {

		private LinearLayout meLayout = null;
		private ImageView meAvatar = null;
		private TextView meName = null;
		private TextView meMsg = null;
		private TextView meTime = null;
		private ImageView meError = null;
		private ImageView mePhoto = null;
		private ImageView mePlayVideo = null;
		private GifMovieView meGifImage = null;
		private LinearLayout meBubble = null;
		private TextView meRead = null;

		private LinearLayout otherLayout = null;
		private ImageView otherAvatar = null;
		private TextView otherName = null;
		private TextView otherMsg = null;
		private TextView otherTime = null;
		private ImageView otherPhoto = null;
		private ImageView otherPlayVideo = null;
		private GifMovieView otherGifImage = null;
		private ProgressBar otherProgress = null;
		private LinearLayout otherBubble = null;

		private LinearLayout system_layout = null;
		private TextView system_txt = null;
		private TextView system_time = null;

		public viewHolder(View view) {
			this.meLayout = (LinearLayout) view
					.findViewById(R.id.chat_me_layout);
			this.meAvatar = (ImageView) view
					.findViewById(R.id.chat_me_imv_avatar);
			this.meName = (TextView) view.findViewById(R.id.chat_me_txt_name);
			this.meMsg = (TextView) view.findViewById(R.id.chat_me_txt_msg);
			this.meTime = (TextView) view.findViewById(R.id.chat_me_time);
			this.meError = (ImageView) view
					.findViewById(R.id.chat_me_imv_error);
			this.mePhoto = (ImageView) view
					.findViewById(R.id.chat_me_imv_photo);
			this.mePlayVideo = (ImageView) view
					.findViewById(R.id.chat_me_imv_play_vdo);
			this.meGifImage = (GifMovieView) view
					.findViewById(R.id.chat_me_gif_image);
			meGifImage.setLayoutParams(new RelativeLayout.LayoutParams(
					ChatResource.IMG_STICKER_W, ChatResource.IMG_STICKER_W));
			this.meBubble = (LinearLayout) view
					.findViewById(R.id.chat_me_layout_bubble);
			this.meRead = (TextView) view
					.findViewById(R.id.chat_me_txt_status_read);

			this.otherLayout = (LinearLayout) view
					.findViewById(R.id.chat_other_layout);
			this.otherAvatar = (ImageView) view
					.findViewById(R.id.chat_other_imv_avatar);
			this.otherName = (TextView) view
					.findViewById(R.id.chat_other_txt_name);
			this.otherMsg = (TextView) view
					.findViewById(R.id.chat_other_txt_msg);
			this.otherTime = (TextView) view
					.findViewById(R.id.chat_other_txt_time);
			this.otherPhoto = (ImageView) view
					.findViewById(R.id.chat_other_imv_photo);
			this.otherPlayVideo = (ImageView) view
					.findViewById(R.id.chat_other_imv_play_vdo);
			this.otherGifImage = (GifMovieView) view
					.findViewById(R.id.chat_other_gif_image);
			otherGifImage.setLayoutParams(new RelativeLayout.LayoutParams(
					ChatResource.IMG_STICKER_W, ChatResource.IMG_STICKER_W));
			this.otherProgress = (ProgressBar) view
					.findViewById(R.id.chat_other_progress_vdo);
			this.otherBubble = (LinearLayout) view
					.findViewById(R.id.chat_other_layout_bubble);
			this.system_layout = (LinearLayout) view
					.findViewById(R.id.chat_element_layout_system);
			this.system_txt = (TextView) view
					.findViewById(R.id.chat_element_txt_system);
			this.system_time = (TextView) view
					.findViewById(R.id.chat_element_txt_system_time);
		}

	}

	/**
	 * Adapter over the same Vector the fragment appends to, so notifyDataSetChanged is enough to
	 * show added, removed or changed rows.
	 */
	class ChatAdapter extends BaseAdapter {

		private Vector<HashMap<String, String>> vChat = null;

		public ChatAdapter(Vector<HashMap<String, String>> vChat) {
			this.vChat = vChat;
		}

		@Override
		public int getCount() {
			return vChat.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return vChat.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids shift when older rows are inserted in front.
			return position;
		}

		/**
		 * Binds a row by recycling the view and its holder from the view tag, choosing the own,
		 * other or system section by sender, and filling it by link_type and status. It also sets
		 * click handlers: retry or delete on failed sends, panel hiding otherwise, and copy on
		 * long press for text.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.chat_element, null, false);
				holder = new viewHolder(convertView);
				convertView.setTag(holder);
				holder.meAvatar
						.setLayoutParams(new RelativeLayout.LayoutParams(img_w,
								img_h));
				holder.otherAvatar
						.setLayoutParams(new RelativeLayout.LayoutParams(img_w,
								img_h));
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			// The system section and error icon are reset on every bind because recycled views
			// keep the last row's state; the error icon is shown again only for status "error",
			// and the retry branch below checks it.
			holder.system_layout.setVisibility(View.GONE);
			holder.meError.setVisibility(View.GONE);

			HashMap<String, String> hChat = vChat.elementAt(position);

			// A row is the user's own when its sender id equals the logged-in user id.
			if (hChat.get("from_id").equals(ChatPreference.getUserId())) {

				holder.meLayout.setVisibility(View.VISIBLE);
				holder.otherLayout.setVisibility(View.GONE);
				holder.meName.setText(hChat.get("from_name"));
				if (hChat.get("link_type").equals("text")) {
					holder.meMsg.setVisibility(View.VISIBLE);
					holder.mePhoto.setVisibility(View.GONE);
					holder.mePlayVideo.setVisibility(View.GONE);
					holder.meGifImage.setVisibility(View.GONE);
					holder.meBubble
							.setBackgroundResource(R.drawable.talkbubble_right);
					// Own text is passed through Html.fromHtml, so markup in it is interpreted;
					// other people's text is set as plain text.
					holder.meMsg.setText(
							Html.fromHtml(hChat.get("text")));
				} else if (hChat.get("link_type").equals("photo")
						|| hChat.get("link_type").equals("video")) {
					holder.meMsg.setVisibility(View.GONE);
					holder.mePhoto.setVisibility(View.VISIBLE);
					holder.meGifImage.setVisibility(View.GONE);
					holder.meBubble
							.setBackgroundResource(R.drawable.talkbubble_right);
					final String link = hChat.get("link");
					if (link != null && !link.equals("")) {
                        // Looks up the thumbnail saved at send time under the MD5 of the local
                        // path, showing a placeholder if it cannot be read.
                        String name_thumb = Utility.encodeMD5(link);

                        Bitmap thumbnail =null;
                        try {
                            thumbnail = PhotoUtils.getFitImage(
                                    activity, ChatResource.thumbnailPath
                                            + name_thumb,
                                    ChatResource.IMG_THUMB_SIZE,
                                    ChatResource.IMG_THUMB_SIZE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                         Log.d("Truehr","rotate");
                        if (thumbnail != null) {
                            holder.mePhoto.setImageBitmap(thumbnail);
                        } else {
                            holder.mePhoto
                                    .setImageResource(R.drawable.chat_photo_in);
                        }

                    }
					// Videos get a square IMG_STICKER_W frame with a play icon and open the player
					// with the local path; photos wrap their content and open the image viewer.
					if (hChat.get("link_type").equals("video")) {
						holder.mePlayVideo.setVisibility(View.VISIBLE);
						holder.mePhoto
								.setLayoutParams(new RelativeLayout.LayoutParams(
										ChatResource.IMG_STICKER_W,
										ChatResource.IMG_STICKER_W));
						holder.mePhoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showMedia(GalleryPlayerIntent.TYPE_VIDEO, link, null);
							}
						});
					} else {
						holder.mePlayVideo.setVisibility(View.GONE);
						holder.mePhoto.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						holder.mePhoto.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showMedia(GalleryPlayerIntent.TYPE_IMAGE, link, null);

							}
						});
					}
				} else if (hChat.get("link_type").equals("sticker")) {
					holder.meMsg.setVisibility(View.GONE);
					holder.mePhoto.setVisibility(View.GONE);
					holder.mePlayVideo.setVisibility(View.GONE);

					holder.meGifImage.setVisibility(View.VISIBLE);

					holder.meBubble
							.setBackgroundResource(R.color.bg_chat);
					// The sticker id sits in "text" and auto-play is keyed by the server id in
					// "id_", flagged by conSendText or agentEventJson; a flagged sticker loads,
					// plays 100 ms later and is unflagged, any other just loads and plays when
					// tapped.
					final String msg_id = hChat.get("id_");
					final String id_sticker = hChat.get("text");
					if (hAutoRunSticker.get(msg_id) != null
							&& hAutoRunSticker.get(msg_id)) {
						Utility.log("ChatFragment", "sticker play id - " + id_sticker);
						holder.meGifImage.onLoadGif(activity, id_sticker);
						final GifMovieView fMeGifImage = holder.meGifImage;
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								fMeGifImage.play();
								hAutoRunSticker.put(msg_id, false);
							}
						}, 100);

					} else {
						if (id_sticker != null && !id_sticker.equals("")) {
							Utility.log("ChatFragment", "sticker load id - " + id_sticker);
							holder.meGifImage.onLoadGif(activity, id_sticker);
							holder.meGifImage
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											((GifMovieView) v).play();
										}
									});
						}
					}
				}

				// Own avatar always comes from the stored profile URL.
				String url_avatar = ChatPreference.getUserAvatar();
				ImageLoader.getInstance().displayImage(url_avatar,
						holder.meAvatar, AgentChat.options);

				// Status "-2" shows "sending...", "-1" the send time, "error" an error icon and
				// "Send invalid", and any other value is a reader count: "0" hides the read label,
				// otherwise it reads "Read" one-to-one or "Read by N" in groups.
				if (hChat.get("send").equals("-2")) {
					holder.meTime.setText("sending...");
					holder.meRead.setVisibility(View.GONE);
				} else if (hChat.get("send").equals("-1")) {

					long lTime = System.currentTimeMillis();
					try {

						// An unparsable uDate falls back to the current time.
						lTime = Long.parseLong(hChat.get("uDate"));
					} catch (Exception e) {
					}
					String time = Utility.getChatTime(lTime);
					holder.meTime.setText(time);
					holder.meError.setVisibility(View.GONE);

					holder.meRead.setVisibility(View.GONE);
				} else if (hChat.get("send").equals("error")) {
					holder.meTime.setText("Send invalid");
					holder.meError.setVisibility(View.VISIBLE);
					// Re-recording the failed row's position keeps the retry and delete menu
					// pointed at the right row even after older pages shifted it.
					hIndex.put(hChat.get("ref_id"), position);

					holder.meRead.setVisibility(View.GONE);
				} else {

					long lTime = System.currentTimeMillis();
					try {

						lTime = Long.parseLong(hChat.get("uDate"));
					} catch (Exception e) {
					}
					String time = Utility.getChatTime(lTime);
					holder.meTime.setText(time);
					holder.meError.setVisibility(View.GONE);

					String status_read = hChat.get("send");
					if (status_read.equals("0")) {
						holder.meRead.setVisibility(View.GONE);
					} else {
						holder.meRead.setVisibility(View.VISIBLE);
						if (TypeChat.equals("chat")) {
							holder.meRead.setText("Read");
						} else if (TypeChat.equals("chatgroup")) {
							holder.meRead.setText("Read by " + status_read);
						}
					}
				}

			} else {

				// Rows whose trimmed sender id is "system" show only the centred notice and its
				// time.
				if (hChat.get("from_id").trim().equals("system")) {

					holder.meLayout.setVisibility(View.GONE);
					holder.otherLayout.setVisibility(View.GONE);
					holder.otherProgress.setVisibility(View.GONE);
					holder.system_layout.setVisibility(View.VISIBLE);
					holder.system_txt.setText(hChat.get("text"));
					long lTime = System.currentTimeMillis();
					try {

						lTime = Long.parseLong(hChat.get("uDate"));
					} catch (Exception e) {
					}
					String time = Utility.getChatTime(lTime);
					holder.system_time.setText(time);
				} else {
					holder.meLayout.setVisibility(View.GONE);
					holder.otherLayout.setVisibility(View.VISIBLE);
					holder.otherProgress.setVisibility(View.GONE);

					String name = hChat.get("from_name");
					// Only the first word of the sender's name is shown, so a two-word name shows
					// its first word; a missing name shows blank.
					String[] saName = null;
					if (name != null)
						saName = name.split(" ");

					holder.otherName.setText(saName != null ? saName[0] : "");
					if (hChat.get("link_type").equals("text")) {
						holder.otherMsg.setVisibility(View.VISIBLE);
						holder.otherPhoto.setVisibility(View.GONE);
						holder.otherPlayVideo.setVisibility(View.GONE);
						holder.otherGifImage.setVisibility(View.GONE);
						holder.otherBubble
								.setBackgroundResource(R.drawable.talkbubble_left);
						holder.otherMsg.setText(hChat.get("text"));

					} else if (hChat.get("link_type")
							.equals("photo")) {
						holder.otherMsg.setVisibility(View.GONE);
						holder.otherPhoto.setVisibility(View.VISIBLE);
						holder.otherPhoto.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
						holder.otherPlayVideo.setVisibility(View.GONE);
						holder.otherGifImage.setVisibility(View.GONE);
						holder.otherBubble
								.setBackgroundResource(R.drawable.talkbubble_left);
						final String link = hChat.get("link");
						// A received photo's thumbnail is cached under the MD5 of its URL; when
						// absent, a placeholder is shown and the full image downloaded, then the
						// full image and a thumbnail are saved under that name and the list
						// refreshed so the next bind finds the file.
						if (link != null && !link.equals("")) {
							final String name_thumb = Utility.encodeMD5(link);
							Bitmap thumbnail = null;
							try {
								thumbnail = PhotoUtils.getFitImage(
										activity, ChatResource.thumbnailPath
												+ name_thumb,
										ChatResource.IMG_THUMB_SIZE,
										ChatResource.IMG_THUMB_SIZE);
								if (thumbnail == null) {
									holder.otherPhoto
											.setImageResource(R.drawable.chat_photo_in);

									ImageLoader.getInstance().displayImage(link,
											holder.otherPhoto,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String arg0, View arg1) {
												}

												@Override
												public void onLoadingFailed(
														String arg0,
														View arg1, FailReason arg2) {
												}

												@Override
												public void onLoadingComplete(
														String arg0, View v,
														Bitmap img) {
													try {
														FileUtil.saveFile(
																ChatResource.realPath
																		+ name_thumb,
																Utility.BitmapToBytearray(img));
													} catch (IOException e) {
														Log.e("SaveRealImage",
																e.toString());
													}

													Bitmap thumbnail = Utility
															.reImage(
																	img,
																	ChatResource.IMG_THUMB_SIZE);

													try {
														FileUtil.saveFile(
																ChatResource.thumbnailPath
																		+ name_thumb,
																Utility.BitmapToBytearray(thumbnail));
													} catch (IOException e) {
														Log.e("SaveThumbImage",
																e.toString());
													}
													((ImageView) v)
															.setImageBitmap(thumbnail);
													adapter.notifyDataSetChanged();

												}

												@Override
												public void onLoadingCancelled(
														String arg0, View arg1) {
												}
											});

								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// The tap handler is set only when a cached thumbnail exists, and it
							// opens the cached full image rather than the URL.
							if (thumbnail != null) {
								holder.otherPhoto.setImageBitmap(thumbnail);
								holder.otherPhoto
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												String name_thumb = Utility
														.encodeMD5(link);
												showMedia(
														GalleryPlayerIntent.TYPE_IMAGE,
														ChatResource.realPath
																+ name_thumb,
														null);

											}

										});
							}
						} else {
							holder.otherPhoto
									.setImageResource(R.drawable.chat_photo_in);
						}

					} else if (hChat.get("link_type").equals("video")) {

						// Received videos show a square frame and play icon; the thumbnail comes
						// from the local cache or is fetched from the row's "thumb_url" and cached
						// under the MD5 of the video URL.
						holder.otherMsg.setVisibility(View.GONE);
						holder.otherPhoto.setVisibility(View.VISIBLE);
						holder.otherPhoto
								.setLayoutParams(new RelativeLayout.LayoutParams(
										ChatResource.IMG_STICKER_W,
										ChatResource.IMG_STICKER_W));
						holder.otherPlayVideo.setVisibility(View.VISIBLE);
						holder.otherGifImage.setVisibility(View.GONE);
						holder.otherBubble
								.setBackgroundResource(R.drawable.talkbubble_left);

						final String link = hChat.get("link");
						Bitmap thumbnail = null;
						if (link != null && !link.equals("")) {
							final String name_thumb = Utility.encodeMD5(link);
							try {
								thumbnail = PhotoUtils.getFitImage(
										activity, ChatResource.thumbnailPath
												+ name_thumb,
										ChatResource.IMG_THUMB_SIZE,
										ChatResource.IMG_THUMB_SIZE);
							} catch (Exception e) {
								e.printStackTrace();
							}

							if (thumbnail == null) {
								holder.otherPhoto.setImageBitmap(null);
								holder.otherPlayVideo.setVisibility(View.VISIBLE);
								final String thumb_url = hChat
										.get("thumb_url");
								if (thumb_url != null && !thumb_url.equals("")) {
									ImageLoader.getInstance().displayImage(
											thumb_url, holder.otherPhoto,
											new ImageLoadingListener() {

												@Override
												public void onLoadingStarted(
														String arg0, View arg1) {
												}

												@Override
												public void onLoadingFailed(
														String arg0,
														View arg1, FailReason arg2) {
												}

												@Override
												public void onLoadingComplete(
														String arg0, View v,
														Bitmap img) {
													Bitmap thumbnail = Utility
															.reImage(
																	img,
																	ChatResource.IMG_THUMB_SIZE);
													if (thumbnail != null) {
														try {
															FileUtil.saveFile(
																	ChatResource.thumbnailPath
																			+ name_thumb,
																	Utility.BitmapToBytearray(thumbnail));
														} catch (IOException e) {
														}
													}
													((ImageView) v)
															.setImageBitmap(thumbnail);
													adapter.notifyDataSetChanged();

												}

												@Override
												public void onLoadingCancelled(
														String arg0, View arg1) {
												}
											});
								}
							} else {
								holder.otherPhoto.setImageBitmap(thumbnail);
									holder.otherPlayVideo
											.setVisibility(View.VISIBLE);
							}

							// The downloaded video is cached under the MD5 of its URL; if it
							// exists, the play icon opens it locally.
							final File file = new File(
									ChatResource.realPathVideo + name_thumb);

							if (file.exists()) {

								holder.otherPlayVideo
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {

												showMedia(
														GalleryPlayerIntent.TYPE_VIDEO,
														ChatResource.realPathVideo
																+ name_thumb,
														null);

											}
										});

							} else {

								// Final copies let the click handler and download callbacks change
								// this row's views later.
								final ProgressBar fProgress = holder.otherProgress;
								final ImageView fPhoto = holder.otherPhoto;
								final ImageView fPlay = holder.otherPlayVideo;
								holder.otherPhoto
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Log.e("error",
														"-------------------Click------------: ");
												
												  // With no local file the player is started with the
												  // remote URL, and the same tap also downloads the
												  // video into the cache.
												  showMedia(GalleryPlayerIntent.TYPE_VIDEO, null, link);
												  Log.e("error",
												  "-------------------After go to intent video------------: "
												  );

												fProgress
														.setVisibility(View.VISIBLE);
												fPlay.setVisibility(View.GONE);
												// download the video into the local cache
												Connection conn = new Connection(
														activity, link);
												Log.e("error",
														"-------------------Connection------------: "
																+ conn);
												conn.setConnectionListener(new Connection.ConnectionListener() {

													@Override
													public void onConnected(
															InputStream in) {
														Log.e("error",
																"-------------------InputStream------------: "
																		+ in);

														// Any existing file is deleted first, then the
														// stream is copied in 1 KB chunks; a failure deletes
														// the partial file and alerts, and the stream is
														// always closed.
														FileOutputStream fOut = null;
														File videoFile = new File(
																ChatResource.realPathVideo
																		+ name_thumb);
														if (videoFile.exists()) {
															videoFile.delete();
														}
														try {
															videoFile
																	.createNewFile();
															fOut = new FileOutputStream(
																	videoFile);
															byte[] buffer = new byte[1024];
															int count = -1;
															while ((count = in
																	.read(buffer)) != -1) {
																fOut.write(
																		buffer,
																		0,
																		count);

															}

														} catch (Exception e) {
															videoFile.delete();
															ToolAlertDialog.alert(activity, error_str);
														} finally {
															if (fOut != null) {
																try {
																	fOut.close();
																} catch (IOException e) {
																	e.printStackTrace();
																}
															}
														}

														// Once written, the progress bar is hidden, the
														// frame and play icon restored, and the list
														// refreshed so the next bind sees the file and wires
														// the local play button.
														activity.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																fProgress
																		.setVisibility(View.GONE);
																fPhoto.setVisibility(View.VISIBLE);

																fPlay.setVisibility(View.VISIBLE);
																adapter.notifyDataSetChanged();

															}
														});

													}

													@Override
													public void onConnectFailed(
															int errorCode,
															String error) {
														// On failure the progress bar and the play icon are
														// both hidden.
														activity.runOnUiThread(new Runnable() {

															@Override
															public void run() {
																fProgress
																		.setVisibility(View.GONE);
																fPlay.setVisibility(View.GONE);
															}
														});
														ToolAlertDialog.alert(
																activity,
																error_str);

													}
												});
												conn.connect();
											}
										});
							}

						} else {
							// A video row without a link shows the sending-video placeholder.
							holder.otherPhoto
									.setImageResource(R.drawable.ic_sendingvideo);
						}

					} else if (hChat.get("link_type")
							.equals("sticker")) {
						holder.otherMsg.setVisibility(View.GONE);
						holder.otherPhoto.setVisibility(View.GONE);
						holder.otherPlayVideo.setVisibility(View.GONE);

						holder.otherGifImage.setVisibility(View.VISIBLE);

						holder.otherBubble
								.setBackgroundResource(R.color.bg_chat);

						// Same auto-play rule as for own stickers: a flagged server id plays once
						// after 100 ms and is unflagged, otherwise the sticker plays on tap.
						final String id_sticker = hChat.get("text");
						final String msg_id = hChat.get("id_");
						if (hAutoRunSticker.get(msg_id) != null
								&& hAutoRunSticker.get(msg_id)) {
							Utility.log("ChatFragment", "sticker play id - " + id_sticker);
							holder.otherGifImage.onLoadGif(activity,
									id_sticker);
							final GifMovieView fOtherGifImage = holder.otherGifImage;
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									fOtherGifImage.play();
									hAutoRunSticker.put(msg_id, false);
								}
							}, 100);
						} else {
							if (id_sticker != null && !id_sticker.equals("")) {
								Utility.log("ChatFragment", "sticker load id - " + id_sticker);
								holder.otherGifImage.onLoadGif(activity,
										id_sticker);
								holder.otherGifImage
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												((GifMovieView) v).play();
											}
										});
							}
						}
					}

					// Other people's avatars are looked up in ChatDB by sender id.
					String url_avatar = ChatDB.getInstance().getUrlImage(
							hChat.get("from_id"));

					ImageLoader.getInstance().displayImage(url_avatar,
							holder.otherAvatar, AgentChat.options);

					long lTime = System.currentTimeMillis();
					try {

						lTime = Long.parseLong(hChat.get("uDate"));
					} catch (Exception e) {
					}
					String time = Utility.getChatTime(lTime);
					holder.otherTime.setText(time);
				}

			}

			// These row values are captured as finals for the click handlers set below.
			final String ref_id = hChat.get("ref_id");
			final String link_type = hChat.get("link_type");
			final String to_id = hChat.get("to_id");
			final String msg = hChat.get("text");
			final String link = hChat.get("link");

			// For a failed send the row's click opens the retry/delete menu. A photo is re-scaled
			// from its local path and its thumbnail re-saved, and a video is wrapped as a File, so
			// a retry can upload again; this runs on every bind of such a row.
			if (holder.meError.getVisibility() == View.VISIBLE) {

				Bitmap photo = null;
				File file = null;
				byte[] sound = null;
				if (link_type.equals("photo")) {
					if (link != null && !link.equals("")) {
						Bitmap original_img = Utility.reSize(link,
								ChatResource.IMG_SERVER);
						if (original_img != null) {
							photo = original_img;
							String name_thumb = Utility.encodeMD5(link);
							Bitmap thumbnail = Utility.reImage(photo,
									ChatResource.IMG_THUMB_SIZE);
							try {
								FileUtil.saveFile(ChatResource.thumbnailPath
										+ name_thumb,
										Utility.BitmapToBytearray(thumbnail));
							} catch (IOException e) {
								Log.e("SaveFile", e.toString());
							}
						}
					}
				} else if (link_type.equals("video")) {
					if (link != null && !link.equals("")) {
						file = new File(link);
						Bitmap thumbnail = Utility.getVideoFrame(link);
						String name_thumb = Utility.encodeMD5(link);
						try {
							FileUtil.saveFile(ChatResource.thumbnailPath
									+ name_thumb,
									Utility.BitmapToBytearray(thumbnail));
						} catch (IOException e) {
							Log.e("SaveFile", e.toString());
						}
					}
				}
				final Bitmap fPhoto = photo;
				final File fFile = file;
				final byte[] fSound = sound;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showChatMenu(TypeChat, ref_id, to_id, msg, fPhoto,
								fFile, fSound, link_type);
					}
				});
			} else {
				// For any other row a click hides the keyboard and the sticker and media panels.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								edtMsg.getWindowToken(), 0);
						if (getStickerLayout() != null) {
							getStickerLayout().hideSticker();
							getStickerLayout().hideInputMediaLayout();
						}
					}
				});
			}

			if (hChat.get("link_type").equals("text")) {
				// Only text rows get the copy dialog; the handler returns false, so the long press
				// is not reported as consumed.
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) {
						showCopy(msg);
						return false;
					}
				});
			}

			return convertView;
		}

		/**
		 * Shows the long-press menu; choosing the first item copies the message text to the
		 * clipboard, and other items do nothing.
		 */
		private void showCopy(final String msg) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setItems(R.array.chat_long_click,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								ClipboardManager clipboard = (ClipboardManager) activity
										.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(msg);
							}
						}
					});
			
			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}

	}

	/**
	 * Menu for a failed send. Item 0 resends through the sender that matches the conversation type
	 * and resets the row to "-2" with its id set to the ref id and a fresh time. Item 1 deletes
	 * the message from ChatDB and the list. The row is found through hIndex, which getView
	 * refreshed for this ref id.
	 */
	private void showChatMenu(final String type, final String ref_id,
			final String to_id, final String msg, final Bitmap bmp,
			final File file, final byte[] sound, final String media_type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setItems(R.array.chat_menu,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {

							if (type.equals("chat")) {

								connectionSendChat(ref_id, to_id, msg,
										media_type, bmp, file);

							} else if (type.equals("chatgroup")) {
								connectionSendGroupChatMsg(ref_id, to_id, msg,
										media_type, bmp, file);
							}

							final HashMap<String, String> hChat = vChat
									.elementAt(hIndex.get(ref_id));
							if (hChat != null) {
								hChat.put("id_", ref_id);
								hChat.put("send", "-2");
								hChat.put("uDate",System.currentTimeMillis() + "");
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}
						} else if (which == 1) {
							// After removing a row, every stored index above it drops by one:
							// deleting index 5 moves entries at 6 and 7 to 5 and 6.
							ChatDB.getInstance().deleteMessage(ref_id);
							if (hIndex.get(ref_id) != null) {
								int index = hIndex.remove(ref_id);
								vChat.removeElementAt(index);
								for (Map.Entry<String, Integer> entry : hIndex.entrySet()) {
									if (entry.getValue() > index) {
										entry.setValue(entry.getValue() - 1);
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// connection api
	public void connectionSendChat(final String gen_id, final String friend_user,
			final String msg, final String media_type, final Bitmap photo,
			final File file) {
		// Builds the sendChat request for a one-to-one message. Photos with a bitmap are uploaded
		// as PNG bytes ("picture", upload_img) and videos as a file ("vdo", upload_vdo); with
		// nothing to upload the message is sent straight away. Otherwise the upload reply's URLs
		// are added to these same parameters before the send.
		final Hashtable<String, String> parm = new Hashtable<String, String>();

		File data_file = null;
		byte[] data_img = null;
		String file_name = "";
		String file_parm = "";
		String method_parm = "";
		if (media_type.equals("photo")) {
			// A photo whose bitmap could not be made has no bytes and is sent without an upload.
			if (photo == null) {
				data_img = null;
			} else {
				data_img = Utility.BitmapToBytearray(photo);
				file_name = "image.png";
				file_parm = "picture";
				method_parm = "upload_img";
			}

		} else if (media_type.equals("audio")) {

			data_file = file;
			file_name = "sound.mp3";

		} else if (media_type.equals("video")) {

			data_file = file;
			file_name = "video.mp4";
			file_parm = "vdo";
			method_parm = "upload_vdo";

		}

		parm.put("method", "sendChat");

		parm.put("id", gen_id);
		parm.put("username", ChatPreference.getUserId());
		parm.put("friend_user", friend_user);
		parm.put("device", "android");
		parm.put("udid", AgentChat.UDID);
		parm.put("format", "json");
		parm.put("msg", msg);
		parm.put("media_type", media_type);

		if (data_img == null && data_file == null) {
			conSendText(parm);
		} else {
			// upload the media first, then send the message with its url
			final Hashtable<String, String> parm_upload = new Hashtable<String, String>();
			parm_upload.put("method", method_parm);
			parm_upload.put("project", "truehr");
			parm_upload.put("device", "android");
			parm_upload.put("format", "json");
			parm_upload.put("udid", AgentChat.UDID);
			Connection connUpload = null;
			if (data_img != null) {
				connUpload = new Connection(
						activity,
						"http://upload.chatservice.example/uploads/rest/",
						parm_upload, file_name, file_parm, data_img);
			} else if (data_file != null) {
				// File uploads request a thumbnail, whose URL the reply may return as "thumb_url".
				parm_upload.put("thumb", "1");
				connUpload = new Connection(
						activity,
						"http://upload.chatservice.example/uploads/rest/",
						parm_upload, file_parm, data_file);
			}

			final String f_str_param = AgentChat.log_report
					.getParameter(parm_upload);
			// Videos are uploaded with an MP4 content type.
			if (media_type.equals("video")) {
				connUpload.setMimeType("video/mp4");
			}

			connUpload.setConnectionListener(new Connection.ConnectionListener() {
				@Override
				public void onConnected(InputStream in) {

					String str = IOUtils.readStringFromInputStream(in);
					String code = "";
					try {
						JSONObject json = new JSONObject(str);
						try {
							code = json.getString("code");
						} catch (Exception e) {
						}
						// On code 200 the media URL is required and the thumbnail URL optional,
						// defaulting to empty; both join the send parameters.
						if (code.equals("200")) {
							String media_url = json.getString("url");
							String thumb_url = "";
							try {
								thumb_url = json.getString("thumb_url");
							} catch (Exception e) {

							}
							parm.put("media_url", media_url);
							parm.put("thumb_url", thumb_url);
							conSendText(parm);
						} else {
							// A rejected upload is logged with tag "B" and the row marked "error"
							// in memory and in ChatDB, where only the ref id and status are
							// filled; the list shows it on its next refresh.
							AgentChat.log_report.Log(
									ChatResource.ApiID
											.get("uploadFile"), code,
									"B", "http://upload.chatservice.example/uploads/rest/",
									f_str_param, str);
							final HashMap<String, String> hChat = vChat
									.elementAt(hIndex.get(gen_id));
							hChat.put("send", "error");
							ChatDB.getInstance().addOrSetMessage(null, gen_id,
									null, null, null, null, null, null, null,
									null, null, null, "error", null, -1, null);
						}
					} catch (Exception e) {

						AgentChat.log_report.Log(
								ChatResource.ApiID.get("uploadFile"),
								code, "A", "http://upload.chatservice.example/uploads/rest/",
								f_str_param, str);
					}

				}

				@Override
				public void onConnectFailed(int errorCode, String error) {
					AgentChat.log_report.Log(ChatResource.ApiID
							.get("uploadFile"), errorCode + "", "H",
							"http://upload.chatservice.example/uploads/rest/",
							f_str_param, error);
					// A failed upload connection marks the row "error" the same way.
					final HashMap<String, String> hChat = vChat
							.elementAt(hIndex.get(gen_id));
					hChat.put("send", "error");
					ChatDB.getInstance().addOrSetMessage(null, gen_id, null,
							null, null, null, null, null, null, null, null,
							null, "error", null, -1, null);
				}
			});
			connUpload.connect();
		}

	}

	/**
	 * Posts a prepared send request, one-to-one or group, and applies the reply to the row found
	 * by ref id. On code 200 the row gets the server message id, status "-1" and the server time,
	 * and a sticker is flagged for auto-play and reported to the sticker panel. Any other code
	 * marks the row "error". An unparsable reply is only logged, leaving the row at "-2".
	 */
	private void conSendText(Hashtable<String, String> parm) {
		final String gen_id = parm.get("id");
		final String media_type = parm.get("media_type");
		final String msg = parm.get("msg");
		final String f_str_param = AgentChat.log_report.getParameter(parm);
		Connection conn = new Connection(activity,
				"http://api.chatservice.example/rest/", parm);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {

				String str = IOUtils.readStringFromInputStream(in);

				String code = "";
				try {
					JSONObject json = new JSONObject(str);
					try {
						code = json.getString("code");
					} catch (Exception e) {
					}
					if (code.equals("200")) {

						// The reply echoes the local ref id as "id"; that, not the request's own
						// id, is used to find the row.
						String msg_id = json.getString("msg_id");
						String time = json.getString("time");
						final String id = json.getString("id");// id chat local
						final HashMap<String, String> hChat = vChat
								.elementAt(hIndex.get(id));
						if (hChat == null) {
							return;
						} else {

							hChat.put("id_", msg_id);
							hChat.put("send", "-1");
							hChat.put("uDate", time);
							if (media_type.equals("sticker")) {
								hAutoRunSticker.put(msg_id, true);
								final String fCode = code;
								new Handler(activity.getMainLooper())
										.post(new Runnable() {

											@Override
											public void run() {
												mReceiveStickerListener
														.onSuccess(fCode, msg);
											}
										});
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									adapter.notifyDataSetChanged();
								}

							});
						}

						// The server time is stored as a number, or -1 if it does not parse.
						long lTime = -1;
						try {

							lTime = Long.parseLong(time);
						} catch (Exception e) {
						}
						ChatDB.getInstance().addOrSetMessage(msg_id, id, null,
								null, null, null, null, null, null, null, null,
								null, "-1", null, lTime, null);
					} else {
						// A rejected send is logged, the row set to "error" in memory and ChatDB,
						// and the result code passed to the sticker panel before the list
						// refreshes.
						AgentChat.log_report.Log(
								ChatResource.ApiID.get("sendText"),
								code, "B", "http://api.chatservice.example/rest/",
								f_str_param, str);

						final HashMap<String, String> hChat = vChat
								.elementAt(hIndex.get(gen_id));
						hChat.put("send", "error");
						ChatDB.getInstance().addOrSetMessage(null, gen_id,
								null, null, null, null, null, null, null, null,
								null, null, "error", null, -1, null);
						final String fCode = code;
						new Handler(activity.getMainLooper())
								.post(new Runnable() {

									@Override
									public void run() {
										mReceiveStickerListener.onSuccess(
												fCode, msg);
										adapter.notifyDataSetChanged();
									}
								});
					}
				} catch (JSONException e) {

					AgentChat.log_report.Log(
							ChatResource.ApiID.get("sendText"), code,
							"A", "http://api.chatservice.example/rest/",
							f_str_param, str);

					e.printStackTrace();
				}

			}

			@Override
			public void onConnectFailed(final int errorCode, final String error) {

				AgentChat.log_report.Log(
						ChatResource.ApiID.get("sendText"), errorCode
								+ "", "H", "http://api.chatservice.example/rest/",
						f_str_param, error);
				// The row lookup is guarded here, so a failed connection still writes "error" to
				// ChatDB even if the row cannot be found.
				HashMap<String, String> h = null;
				try {
					h = vChat.elementAt(hIndex.get(gen_id));
				} catch (Exception e) {
				}
				if (h != null) {
					h.put("send", "error");
				}
				ChatDB.getInstance().addOrSetMessage(null, gen_id, null, null,
						null, null, null, null, null, null, null, null,
						"error", null, -1, null);
				new Handler(activity.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						mReceiveStickerListener.onSuccess(errorCode + "", msg);
						adapter.notifyDataSetChanged();
					}
				});
			}
		});

		conn.connect();

	}

	/**
	 * Creates a group through a GET request with the member ids joined by commas, e.g. ["a","b"]
	 * gives "a,b". On code 200 each returned member is linked to the group, a "chatgroup" row
	 * titled with the group name is stored, the group becomes user_id_friend, the item listener
	 * gets position -1 with g_id and g_name, and the progress field is dismissed on the UI thread.
	 */
	private void connectionCreateGroupChat(final Vector<String> v_user_id) {

		final String id = System.currentTimeMillis() + "";
		String friend_id = "";
		for (int i = 0; i < v_user_id.size(); i++) {
			friend_id += v_user_id.elementAt(i);
			if (i != v_user_id.size() - 1) {
				friend_id += ",";
			}

		}
		String url = "http://api.chatservice.example/rest/?method=createGroupChat&"
				+ "username=" + ChatPreference.getUserId() + "&device=android"
				+ "&format=json&udid=" + AgentChat.UDID + "&id=" + id
				+ "&friends_list=" + friend_id;
		Connection conn = new Connection(activity, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {

				String str = IOUtils.readStringFromInputStream(in);
				try {
					JSONObject json = new JSONObject(str);
					String code = "0";
					try {
						code = json.getString("code");
					} catch (Exception e) {
					}
					if (code.equals("200")) {
						String gchat_id = json.getString("gchat_id");
						String gchat_name = json.getString("gchat_name");
						String id = json.getString("id");
						JSONArray items = json.getJSONObject("detail")
								.getJSONArray("item");
						for (int i = 0; i < items.length(); i++) {
							JSONObject jsonItem = items.getJSONObject(i);

							String user_id = jsonItem.getString("friend_id");
							ChatDB.getInstance().addOrSetGroupMatch(user_id,
									gchat_id);
						}

						ChatDB.getInstance().addOrSetMessage(null, id,
								"chatgroup", null, null, gchat_name,
								gchat_id, gchat_name, null, null, null, null,
								null, null, -1, null);

						user_id_friend = gchat_id;
						HashMap<String, String> hData = new HashMap<String, String>();
						hData.put("g_id", gchat_id);
						hData.put("g_name", gchat_name);
						if (listener != null) {
							listener.onClickItem(-1, hData);
						}

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (progressCreateGroup != null) {
									progressCreateGroup.dismiss();
								}
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				ToolAlertDialog.alert(activity, error_str);
			}
		});
		conn.connect();
	}

	/**
	 * Group version of connectionSendChat: the same upload-then-send flow, but with method
	 * sendGroupChatMsg, the group id in "gchat_id" and a different upload project value.
	 * conSendText handles the reply for both.
	 */
	private void connectionSendGroupChatMsg(final String gen_id,
			final String gchat_id, final String msg, final String media_type,
			final Bitmap photo, final File file) {

		final Hashtable<String, String> parm = new Hashtable<String, String>();

		File data_file = null;
		byte[] data_img = null;
		String file_name = "";
		String file_parm = "";
		String method_parm = "";
		if (media_type.equals("photo")) {
			if (photo == null) {
				data_img = null;
			} else {
				data_img = Utility.BitmapToBytearray(photo);
				file_name = "image.png";
				file_parm = "picture";
				method_parm = "upload_img";
			}

		} else if (media_type.equals("audio")) {
			data_file = file;
			file_name = "sound.mp3";

		} else if (media_type.equals("video")) {
			data_file = file;
			file_name = "video.mp4";
			file_parm = "vdo";
			method_parm = "upload_vdo";

		}

		parm.put("method", "sendGroupChatMsg");

		parm.put("id", gen_id);
		parm.put("username", ChatPreference.getUserId());
		parm.put("gchat_id", gchat_id);
		parm.put("device", "android");
		parm.put("udid", AgentChat.UDID);
		parm.put("format", "json");
		parm.put("msg", msg);
		parm.put("media_type", media_type);

		if (data_img == null && data_file == null) {
			conSendText(parm);
		} else {
			// upload the media first, then send the message with its url
			final Hashtable<String, String> parm_upload = new Hashtable<String, String>();
			parm_upload.put("method", method_parm);
			parm_upload.put("project", "hr");
			parm_upload.put("device", "android");
			parm_upload.put("format", "json");
			parm_upload.put("udid", AgentChat.UDID);

			final String f_str_param = AgentChat.log_report
					.getParameter(parm_upload);

			Connection connUpload = null;
			if (data_img != null) {
				connUpload = new Connection(
						activity,
						"http://upload.chatservice.example/uploads/rest/",
						parm_upload, file_name, file_parm, data_img);
			} else if (data_file != null) {
				parm_upload.put("thumb", "1");
				connUpload = new Connection(
						activity,
						"http://upload.chatservice.example/uploads/rest/",
						parm_upload, file_parm, data_file);
			}
			if (media_type.equals("video")) {
				connUpload.setMimeType("video/mp4");
			}
			connUpload.setConnectionListener(new Connection.ConnectionListener() {
				@Override
				public void onConnected(InputStream in) {

					String str = IOUtils.readStringFromInputStream(in);
					String code = "";
					try {
						JSONObject json = new JSONObject(str);

						try {
							code = json.getString("code");
						} catch (Exception e) {
						}
						if (code.equals("200")) {
							String media_url = json.getString("url");
							String thumb_url = "";
							try {
								thumb_url = json.getString("thumb_url");
							} catch (Exception e) {

							}
							// A failure while starting the follow-up send is logged with tag "A";
							// the row's status is left as it was.
							try {
								parm.put("media_url", media_url);
								parm.put("thumb_url", thumb_url);
								conSendText(parm);
							} catch (Exception e) {

								AgentChat.log_report.Log(
										ChatResource.ApiID
												.get("uploadFile"), code,
										"A", "http://upload.chatservice.example/uploads/rest/",
										f_str_param, str);
							}
						} else {

							// A rejected group upload marks the row "error" in memory and in
							// ChatDB.
							final HashMap<String, String> hChat = vChat
									.elementAt(hIndex.get(gen_id));
							hChat.put("send", "error");
							ChatDB.getInstance().addOrSetMessage(null, gen_id,
									null, null, null, null, null, null, null,
									null, null, null, "error", null, -1, null);

							AgentChat.log_report.Log(
									ChatResource.ApiID.get("uploadFile"),
									code, "B", "http://upload.chatservice.example/uploads/rest/",
									f_str_param, str);
						}
					} catch (Exception e) {

						AgentChat.log_report.Log(
								ChatResource.ApiID.get("uploadFile"),
								code, "A", "http://upload.chatservice.example/uploads/rest/",
								f_str_param, str);
					}

				}

				@Override
				public void onConnectFailed(int errorCode, String error) {

					AgentChat.log_report.Log(ChatResource.ApiID
							.get("uploadFile"), errorCode + "", "H",
							"http://upload.chatservice.example/uploads/rest/",
							f_str_param, error);

					// A failed upload connection marks the row "error" the same way.
					final HashMap<String, String> hChat = vChat
							.elementAt(hIndex.get(gen_id));
					hChat.put("send", "error");
					ChatDB.getInstance().addOrSetMessage(null, gen_id, null,
							null, null, null, null, null, null, null, null,
							null, "error", null, -1, null);
				}

			});
			connUpload.connect();
		}
	}

	/**
	 * Tells the server the conversation has been read up to the last stored message, using
	 * markChat for one-to-one and markGroupChat for groups with that message's id. The flag is
	 * passed through to ChatDB's lookup; with no last message nothing is sent. Only failures are
	 * acted on, by logging.
	 */
	private void connectionSendRead(boolean isChat) {
		time_send_unread = System.currentTimeMillis();
		HashMap<String, String> hMessage = ChatDB.getInstance()
				.getLastMessage(user_id_friend, TypeChat, isChat);
		if (hMessage != null) {
			String msg_id = "";
			try {
				msg_id = hMessage.get("id_");
			} catch (Exception e) {

			}
			String url = "";
			if (TypeChat.equals("chat")) {
				url = "http://api.chatservice.example/rest/?method=markChat&"
						+ "username=" + ChatPreference.getUserId()
						+ "&format=json&friend_user=" + user_id_friend
						+ "&msg_id=" + msg_id;
			} else if (TypeChat.equals("chatgroup")) {
				url = "http://api.chatservice.example/rest/?method=markGroupChat&"
						+ "username=" + ChatPreference.getUserId()
						+ "&format=json&gchat_id=" + user_id_friend
						+ "&msg_id=" + msg_id;
			}
			final String f_url = url;
			Connection conn = new Connection(activity, url);
			conn.setConnectionListener(new Connection.ConnectionListener() {

				@Override
				public void onConnected(InputStream in) {

					String str = IOUtils.readStringFromInputStream(in);

					String code = "";
					try {
						JSONObject json = new JSONObject(str);
						try {
							code = json.getString("code");
						} catch (Exception e) {
						}
						if (!code.equals("200")) {
							AgentChat.log_report.Log(
									ChatResource.ApiID
											.get("markChat"), code,
									"B", f_url, str);
						}

					} catch (Exception e) {

						AgentChat.log_report.Log(
								ChatResource.ApiID.get("markChat"),
								code, "A", f_url, str);
					}
				}

				@Override
				public void onConnectFailed(int errorCode, String error) {

					AgentChat.log_report.Log(ChatResource.ApiID
							.get("markChat"), errorCode + "", "H",
							f_url, error);
				}
			});
			conn.connect();
		}
	}

	// agent listener

	@Override
	public void agentEventJson(String type, JSONObject json) {
		// Handles pushes from the chat agent: new one-to-one or group messages are appended when
		// they belong to the open conversation and forwarded as notifications otherwise, and read
		// receipts raise the read count on own rows.
		if (type.equals("chat")) {
			String msg_id = "";
			String msg = "";
			String from_id = "friend_id";
			String from_name = "";
			String media_type = "text";
			String media_url = null;
			String time = System.currentTimeMillis() + "";
			// All required fields share one try, so a missing key stops parsing there and leaves
			// later fields at their defaults, e.g. no "media_url" keeps it null while earlier
			// fields are set; only a missing "dsp" is caught on its own.
			try {
				msg_id = json.getString("msg_id");
				msg = json.getString("msg");
				from_id = json.getString("from");

				try {
					from_name = json.getString("dsp");
				} catch (Exception e) {
				}
				media_type = json.getString("media_type");
				time = json.getString("time");

				media_url = json.getString("media_url");

			} catch (Exception e) {
			}

			// Builds the banner text shown when the user is scrolled up: a caption for stickers,
			// pictures and videos, or "name: text" for anything else; stickers are also flagged to
			// play when first drawn.
			String msg_show = "";
			if (media_type != null) {
				if (media_type.equals("sticker")) {
					msg_show = from_name + " sent a sticker";
					hAutoRunSticker.put(msg_id, true);
				} else if (media_type.equals("photo")) {
					msg_show = from_name + " sent a picture";
				} else if (media_type.equals("video")) {
					msg_show = from_name + " sent a video";
				} else {
					if (from_name == null || from_name.length() == 0) {
						msg_show = msg;
					} else {
						msg_show = from_name + ": " + msg;
					}
				}
			}

			// Only messages from the open friend are shown, and a message id already in hIndex is
			// ignored, so a repeated push adds no second row; anything else goes to the
			// notification listener with the sender's avatar.
			if (from_id.equals(user_id_friend) && hIndex.get(msg_id) == null) {

				HashMap<String, String> hChat = new HashMap<String, String>();
				hChat.put("from_id", from_id);
				hChat.put("from_name", from_name);
				hChat.put("text", msg);
				hChat.put("link_type", media_type);
				hChat.put("read", "read");
				hChat.put("uDate", "" + time);
				hChat.put("id_", msg_id);
				if (media_url != null) {
					hChat.put("link", media_url);
				}
				final HashMap<String, String> f_hChat = hChat;
				final String f_msg_id = msg_id;
				final String f_msg_show = msg_show;
				// The list's rows change on the UI thread only, with the notify that follows.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vChat.addElement(f_hChat);
						hIndex.put(f_msg_id, vChat.size() - 1);
						// At the bottom the list follows the new row; otherwise the banner shows
						// its text and the position stays.
						if (isBottom) {
							adapter.notifyDataSetChanged();
							list_chat.smoothScrollToPosition(vChat.size());
						} else {
							hideMsg.setVisibility(View.VISIBLE);
							hideMsg.setText(f_msg_show);
							adapter.notifyDataSetChanged();
						}
					}
				});
				// A read mark is sent only while the chat screen is marked active.
				if (ChatResource.TARGET_CLASS == ChatResource.CLASS_CHAT) {
					connectionSendRead(true);
				}
			} else {
				String avatar = ChatDB.getInstance().getUrlImage(from_id);

				if (AgentChat.noti_listener != null) {
					AgentChat.noti_listener.onNotiListener(type, from_id,
							avatar, from_name, msg);
				}
			}
		} else if (type.equals("chatgroup")) {
			// Same handling for group messages, keyed on the group id instead of the sender;
			// notifications for other groups carry the group name as their title.
			String msg_id = "";
			String msg = "";
			String g_id = "g_id";
			String from_id = "friend_id";
			String from_name = "";
			String g_name = "g_name";
			String media_type = "text";
			String media_url = null;
			String time = System.currentTimeMillis() + "";
			try {
				msg_id = json.getString("msg_id");
				msg = json.getString("msg");
				g_id = json.getString("gchat_id");
				from_id = json.getString("from");

				try {
					from_name = json.getString("dsp");
				} catch (Exception e) {
				}
				media_type = json.getString("media_type");
				time = json.getString("time");
				g_name = json.getString("gchat_name");
				media_url = json.getString("media_url");

			} catch (Exception e) {
			}
			String msg_show = "";
			if (media_type != null) {
				if (media_type.equals("sticker")) {
					msg_show = from_name + " sent a sticker";
					hAutoRunSticker.put(msg_id, true);
				} else if (media_type.equals("photo")) {
					msg_show = from_name + " sent a picture";
				} else if (media_type.equals("video")) {
					msg_show = from_name + " sent a video";
				} else {
					if (from_name == null || from_name.length() == 0) {
						msg_show = msg;
					} else {
						msg_show = from_name + ": " + msg;
					}
				}
			}
			if (g_id.equals(user_id_friend) && hIndex.get(msg_id) == null) {

				HashMap<String, String> hChat = new HashMap<String, String>();
				hChat.put("from_id", from_id);
				hChat.put("from_name", from_name);
				hChat.put("text", msg);
				hChat.put("link_type", media_type);
				hChat.put("read", "read");
				hChat.put("uDate", "" + time);
				hChat.put("id_", msg_id);
				if (media_url != null) {
					hChat.put("link", media_url);
				}
				final HashMap<String, String> f_hChat = hChat;
				final String f_msg_id = msg_id;
				final String f_msg_show = msg_show;
				// The list's rows change on the UI thread only, with the notify that follows.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						vChat.addElement(f_hChat);
						hIndex.put(f_msg_id, vChat.size() - 1);
						if (isBottom) {
							adapter.notifyDataSetChanged();
							list_chat.smoothScrollToPosition(vChat.size());
						} else {
							hideMsg.setVisibility(View.VISIBLE);
							hideMsg.setText(f_msg_show);
							adapter.notifyDataSetChanged();
						}
					}
				});
				if (ChatResource.TARGET_CLASS == ChatResource.CLASS_CHAT) {
					connectionSendRead(true);
				}
			} else {
				String avatar = ChatDB.getInstance().getUrlImage(from_id);
				if (AgentChat.noti_listener != null) {
					AgentChat.noti_listener.onNotiListener(type, from_id,
							avatar, g_name, msg);
				}
			}
		} else if (type.equals("chat_read")
				|| type.equals("gchat_read")) {
			// Parses the receipt's message id and reader count, defaulting the count to "1" if
			// parsing stops early.
			String msg_id = "";
			String count_read = "1";
			try {
				msg_id = json.getString("msg_id");
				count_read = json.getString("count_read");
			} catch (Exception e) {
			}
			for (int i = 0; i < vChat.size(); i++) {
				HashMap<String, String> hChat = null;
				try {
					hChat = vChat.elementAt(i);
				} catch (Exception e) {

				}
				if (hChat != null) {
					if (hChat.get("from_id").equals(ChatPreference.getUserId())) {
						String str_old_count_read = hChat.get("send");
						String str_old_msg_id = hChat.get("id_");
						int i_old_count_read = 0;
						int i_count_read = 0;
						int i_old_msg_id = 0;
						int i_msg_id = 0;
						// All four values parse in one try, so a failed parse leaves it and those
						// after it at 0. A row is raised only when the new count is larger and its
						// id is not after the receipt's: row status "-1", id 500, receipt id 510
						// with count 2 makes the status "2".
						try {
							i_old_count_read = Integer
									.parseInt(str_old_count_read);
							i_count_read = Integer.parseInt(count_read);
							i_old_msg_id = Integer.parseInt(str_old_msg_id);
							i_msg_id = Integer.parseInt(msg_id);
						} catch (Exception e) {

						}
						if (i_old_count_read < i_count_read
								&& i_old_msg_id <= i_msg_id) {
							hChat.put("send", count_read);
						}
					}
				}
			}
			// Only the list refresh is posted to the UI thread.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}

	}

	/**
	 * Raw byte events and agent errors need no handling on this screen.
	 */
	@Override
	public void agentEvent(String type, byte[] data) {
	}

	@Override
	public void agentError(String type, String desc) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so results of pickers launched from the sticker and media panel reach it.
		mainStickerfragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Opens the media viewer with a type, a local path and a remote URL; callers pass one of the
	 * two and null for the other.
	 */
	private void showMedia(int type, String path, String url) {
		Intent intentMedia = new Intent(activity, GalleryPlayerIntent.class);
		intentMedia.putExtra("extras_type", type);
		intentMedia.putExtra("extras_path", path);
		intentMedia.putExtra("extras_url", url);
		startActivity(intentMedia);
	}
}
