/*
 * Acts as the static hub of a chat client: it builds REST requests, parses their JSON replies into
 * ChatDB, runs the XMPP session and passes incoming push messages on to registered listeners. The
 * constructor fills the shared static state: context, device id, image loader, media folders, log
 * reporter and the method-to-code table. Most other calls here read that state, so an instance
 * must be built first. Each REST call makes one Connection, attaches a callback that reads the
 * reply and checks its "code" field against "200", then calls connect(). Failures go to log_report
 * with the method's ApiID code and a letter: "A" when the reply cannot be parsed, "B" for a
 * non-200 code and "H" when the connection fails. Chat-type XMPP packets with a JSON body flow
 * through parserDataPush into pushDataToDB, then to every AgentListener and finally the count
 * listener.
 */
package com.wellero.android.hrchat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wellero.android.hrchat.app.ChatFragment;
import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.encode.UtilAESEncryption;
import com.wellero.android.hrchat.util.FileUtil;
import com.wellero.android.hrchat.util.IOUtils;
import com.wellero.android.hrchat.util.Utility;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wellero.lib.android.logreport.LogReport;

public class AgentChat {

	/**
	 * Base for every REST request. Most methods append a
	 * "?method=...&device=android&format=json..." query to it, while createGroup posts a parameter
	 * table to it instead.
	 */
	public static final String URL_SERVER = "http://api.chat-service.example/rest/";

	/**
	 * The only XMPP host; connectionXMPP connects to it on port 5222 with the service name
	 * "xmpp-client".
	 */
	private static final String XMPP_HOST = "xmpp.chat-service.example";

	public static final String URL_UPLOAD = "http://uploads.chat-service.example/uploads/rest/";

	/**
	 * Set by each construction and shared by all instances. Connection, the image loader and
	 * getContext read it, so it is null until the first constructor call.
	 */
	private static Context context = null;

	private static AgentChat agent = null;

	/**
	 * Device id taken from Utility.getIMEI in the constructor. It is sent as "udid" in every
	 * request and used as the XMPP login resource. It stays empty until an instance is built.
	 */
	public static String UDID = "";

	/**
	 * Listeners for parsed push events, called in insertion order by parserDataPush.
	 * addAgentListener does no duplicate check, so a listener added twice receives each event
	 * twice.
	 */
	private static Vector<AgentListener> listeners = new Vector<AgentListener>();

	/**
	 * Display options built once in imageLoader, for callers that show images through the shared
	 * ImageLoader.
	 */
	public static DisplayImageOptions options;

	/**
	 * Reporter used by every failure path in this class. The field is read when the log call runs,
	 * so setLogReport also affects callbacks that are already pending.
	 */
	public static LogReport log_report;

	/**
	 * Receives ChatDB's message count after each push that has a non-empty type.
	 */
	public static MessageCountListener count_listener = null;

	/**
	 * One shared slot: setInitListener and setCheckDevice both overwrite it. It receives the
	 * results of the device check, the group check and the XMPP login.
	 */
	private static InitListener init_listener = null;
	/**
	 * Receives the create, leave, invite and sync results from the group methods; every call is
	 * null-checked.
	 */
	private static GroupListener group_listener = null;
	/**
	 * Called from pushDataToDB for chat and group messages, and only when
	 * ChatResource.TARGET_CLASS is not CLASS_CHAT.
	 */
	public static NotiListener noti_listener = null;

	/**
	 * Replaced with a new connection on every connectionXMPP call, and set to null through
	 * setConnectionXMPP when connecting or logging in fails.
	 */
	public static XMPPConnection xmppConnection;

	/**
	 * Credentials stored by setInitListener, which its background thread then reads.
	 */
	private static String mUser = "";
	private static String mPassword = ""; 
	
	
	/**
	 * The order of steps matters here. Context is stored first because imageLoader and Connection
	 * use it, and UDID is read before LogReport is built because it is one of its arguments. The
	 * user id given to LogReport is read once, at construction.
	 */
	public AgentChat(Context context){
		AgentChat.context = context;
		
		UDID = Utility.getIMEI();
		
		imageLoader();
		
		// Each folder is created in its own try, so a failure on one still lets the other two be
		// attempted. Failures are ignored and construction continues.
		try {
			FileUtil.createFolder(ChatResource.thumbnailPath);
		} catch (Exception ex) {
		}
		try {
			FileUtil.createFolder(ChatResource.realPath);
		} catch (Exception ex) {
		}
		try {
			FileUtil.createFolder(ChatResource.realPathVideo);
		} catch (Exception ex) {
		}
		
		log_report = new LogReport(context, "445", "True HR",
				"2.0", UDID, ChatPreference.getUserId(), "android");
		
		// Must run before any request callback logs, because every log call looks up its code in
		// ChatResource.ApiID.
		initApiID();
	}

	/**
	 * Replaces the reporter for all later logging, including logging from callbacks that are
	 * already in flight.
	 */
	public static void setLogReport(LogReport log) {
		log_report = log;
	}
	
	/**
	 * Maps each REST method name to the one-letter code that log_report.Log receives as its first
	 * argument.
	 */
	private void initApiID() {
		ChatResource.ApiID.put("getRemoveAccounts", "a");
		ChatResource.ApiID.put("activeDevice", "b");
		ChatResource.ApiID.put("getGroupChat", "c");
		ChatResource.ApiID.put("createGroupChat", "d");
		ChatResource.ApiID.put("groupChatMembers", "e");
		ChatResource.ApiID.put("getUserProfile", "f");
		ChatResource.ApiID.put("addChatUser", "g");
		ChatResource.ApiID.put("leaveChat", "h");
		ChatResource.ApiID.put("getGroupChat", "c");
		ChatResource.ApiID.put("activateChat", "j");
		ChatResource.ApiID.put("getHierarchy", "k");
		ChatResource.ApiID.put("getHierarchyInfo", "l");
		ChatResource.ApiID.put("sendText", "m");
		ChatResource.ApiID.put("markChat", "n");
		ChatResource.ApiID.put("createGroupChat", "d");

		ChatResource.ApiID.put("uploadFile", "p");
		ChatResource.ApiID.put("xmpp_push_msg", "q");
		ChatResource.ApiID.put("groupChatInfo", "y");
	}

	/**
	 * Sends a getRemoveAccounts request at once rather than only storing the listener. The server
	 * gets the stored resign date, and each returned employee_id is deleted from ChatDB. Today's
	 * date is saved only after a "200" reply, so a failed call keeps the old date and the next
	 * call asks again from the same point. The listener may be null.
	 */
	public void setResignListener(final ResignListener resign_listener) {
		// The date is taken before the request goes out and is formatted to day precision with no
		// time part. It is what gets saved as the next resign date.
		Date d = new Date(System.currentTimeMillis());
		SimpleDateFormat simpleD = new SimpleDateFormat("yyyy-MM-dd");
		final String str_date = simpleD.format(d);

		final String url = URL_SERVER
				+ "?method=getRemoveAccounts&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID 
				+ "&datetime=" + ChatPreference.getResignDate();
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {
					JSONObject json = new JSONObject(str);

					// A reply with no "code" key leaves status_code empty, which fails the "200"
					// test and takes the "B" branch.
					try {
						status_code = json.getString("code");
					} catch (Exception ex) {
					}

					if (status_code.equals("200")) {
						// A "200" reply without "lists" or "item" throws here, and the outer catch
						// logs it with "A" and reports false.
						JSONArray jsonItems = json.getJSONObject("lists")
								.getJSONArray("item");
						for (int i = 0; i < jsonItems.length(); i++) {
							String employee_id = jsonItems.getJSONObject(i)
									.getString("employee_id");
							// Each delete has its own try, so one failing id neither stops the
							// rest nor blocks the date update.
							try {
								ChatDB.getInstance().deleteResign(employee_id);
							} catch (Exception ex) {
							}
						}
						ChatPreference.setResignDate(str_date);
						if(resign_listener != null){
							resign_listener.resignSuccess(true);
						}
					} else {
						log_report.Log(ChatResource.ApiID.get("getRemoveAccounts"),
								status_code, "B", url, str);
						if(resign_listener != null){
							resign_listener.resignSuccess(false);
						}
					}

				} catch (Exception exx) {
					log_report.Log(ChatResource.ApiID.get("getRemoveAccounts"),
							status_code, "A", url, str);
					if(resign_listener != null){
						resign_listener.resignSuccess(false);
					}
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("getRemoveAccounts"),
						errorCode + "", "H", url, error);
				if(resign_listener != null){
					resign_listener.resignSuccess(false);
				}
			}
		});
		conn.connect();

	}

	/**
	 * Fetches one group's info and stores its name and owner with an empty description and flag
	 * "y". It then chains connectionGetMember with the same listener, so onSuccess fires only
	 * after the members are stored too. The listener is called here without a null check, so
	 * callers must pass one.
	 */
	public void setGroupInfoListener(final GroupInfoLister group_info_listener, final String group_id) {
		final String url = AgentChat.URL_SERVER + "?method=groupChatInfo"
				+ "&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID
				+ "&gchat_id=" + group_id;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {
					JSONObject json = new JSONObject(str);

					status_code = json.getString("code");

					if (status_code.equals("200")) {
						JSONObject jsonInfo = json.getJSONObject("info");
						String g_name = jsonInfo.getString("gchat_name");
						// The value is thrown away, but a reply missing "num_members" throws here
						// and ends in the "A" branch.
						jsonInfo.getString("num_members");
						String owner_user = jsonInfo.getString("owner_user");
						ChatDB.getInstance().addOrSetGroupChat(group_id,
								g_name, "", owner_user, "", "y");

						connectionGetMember(group_id,group_info_listener);

					} else {
						log_report.Log(
								ChatResource.ApiID.get("groupChatInfo"),
								status_code, "B", url, str);
						group_info_listener.onFail();
					}

				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("groupChatInfo"),
							status_code, "A", url, str);
					group_info_listener.onFail();
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("groupChatInfo"), errorCode + "",
						"H", url, error);
				group_info_listener.onFail();
			}
		});
		conn.connect();
	}

	/**
	 * Stores the listener and credentials, then runs the device check, the group check and the
	 * XMPP login in that order on a new thread. If either credential is null or empty,
	 * connectionXMPP is never called and initLoginXMPP is never reported.
	 */
	public void setInitListener(InitListener init_listener, final String user, final String password){
		AgentChat.init_listener = init_listener;
		
		mUser = user;
		mPassword = password;
		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				checkDevice();
				checkGroup();
				// The parameters are checked for null before equals is called on the fields. The
				// fields hold the same references, so a null argument would otherwise throw.
				if (user != null && password != null && !mUser.equals("")
						&& !mPassword.equals("")) {
					connectionXMPP(mUser, mPassword);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Only replaces the shared init listener and sends no request.
	 */
	public void setCheckDevice(InitListener init_listener) {
		AgentChat.init_listener = init_listener;
	}

	public void setGroupListener(GroupListener group_listener) {
		AgentChat.group_listener = group_listener;
	}
	
	public void setNotiListener(NotiListener noti_listener) {
		AgentChat.noti_listener = noti_listener;
	}
	
	public static Context getContext(){
		return context;
	}

	/**
	 * Sets up the global ImageLoader with a 2 MB LRU memory cache, three loader threads at
	 * slightly below normal priority, and FIFO task order. denyCacheImageMultipleSizesInMemory
	 * keeps only one decoded size per image in memory.
	 */
	private void imageLoader() {

		StorageUtils.getCacheDirectory(context);
		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800)
				.threadPoolSize(3).threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.memoryCacheSizePercentage(13)
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.build();
		ImageLoader.getInstance().init(config);

		// RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, so a 480x800 bitmap needs about
		// 750 KB instead of 1.5 MB. Images fade in over 200 ms.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.delayBeforeLoading(0)
				.displayer(new FadeInBitmapDisplayer(200))
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Asks the server whether this device is active. Any reply code other than "200" first clears
	 * every group from ChatDB and then reports false. A parse or connection failure reports false
	 * without clearing anything.
	 */
	public void checkDevice() {
		final String url = URL_SERVER
				+ "?method=activeDevice&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID;
		Connection conn = new Connection(context, url);

		conn.setConnectionListener(new Connection.ConnectionListener() {
			@Override
			public void onConnected(InputStream in) {
				String status_code = "";
				String str = IOUtils.readStringFromInputStream(in);
				try {
					JSONObject json = new JSONObject(str);
					status_code = json.getString("code");

					if (!status_code.equals("200")) {
						ChatDB.getInstance().clearGroup();
						if(init_listener != null){
							init_listener.initCheckedDevice(false);
						}
						log_report.Log(
								ChatResource.ApiID.get("activeDevice"),
								status_code, "B", url, str);
					} else {
						if(init_listener != null){
							init_listener.initCheckedDevice(true);
						}
					}

				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("activeDevice"),
							status_code, "A", url, str);
					if(init_listener != null){
						init_listener.initCheckedDevice(false);
					}
				}
				}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("activeDevice"), errorCode + "",
						"H", url, error);
				if(init_listener != null){
					init_listener.initCheckedDevice(false);
				}
			}
		});
		conn.connect();
	}

	public void checkProfile() {

	}

	/**
	 * Fetches groups with members, sending ChatDB's last stored group id as last_id;
	 * syncGroupMember sends an empty last_id instead. Each group is stored, and each member is
	 * stored as a contact and linked to the group. A missing "groupchats" or "members" counts as
	 * nothing to store and still reports true. If an item lacks gchat_id, owner_user, gchat_name
	 * or msg, the exception skips the remaining items and reports false, and groups already stored
	 * stay stored.
	 */
	public void checkGroup() {
		String g_id = ChatDB.getInstance().getLastGroupId();
		final String url = "http://api.chat-service.example/rest/"
				+ "?method=getGroupChat&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID
				+ "&list_member=1"
				+ "&last_id=" + g_id;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {
					JSONObject json = new JSONObject(str);
					status_code = json.getString("code");
					if (status_code.equals("200")) {
						JSONObject jsonGroup = null;
						try {
							jsonGroup = json.getJSONObject("groupchats");
						} catch (Exception ex) {
						}
						if (jsonGroup != null) {
							JSONArray jsonItems = jsonGroup
									.getJSONArray("item");

							if (jsonItems != null) {

								for (int i = 0; i < jsonItems.length(); i++) {
									JSONObject jsonItem = jsonItems
											.getJSONObject(i);
									String gchat_id = jsonItem
											.getString("gchat_id");
									String owner_user = jsonItem
											.getString("owner_user");
									String gchat_name = jsonItem
											.getString("gchat_name");
									String desc = jsonItem.getString("msg");

									ChatDB.getInstance().addOrSetGroupChat(
											gchat_id, gchat_name, desc,
											owner_user, "", "y");

									JSONArray jsonMembers = null;
									try {
										jsonMembers = jsonItem.getJSONObject(
												"members")
														.getJSONArray("item");
									} catch (Exception ex) {

									}
									if (jsonMembers != null) {
										for (int j = 0; j < jsonMembers
												.length(); j++) {

											JSONObject jsonMember = jsonMembers
													.getJSONObject(j);
											// The ids default to empty strings, and the status,
											// salutation and chat-active values are never filled
											// in this loop, so they stay null. A member with
											// lastname "Lee" but no firstname is stored as " Lee".
											String emp_id = "", name = "", sur_name = "";
											String position = null;
											String company = null;
											String mobile = null;
											String email = null;
											String avatar = null;
											String status_id = null;
											String status_txt = null;
											String salutation = null;
											String chat_active = null;

											// Each key is read in its own try, so a missing one
											// only leaves its default and the remaining keys are
											// still read.
											try {
												emp_id = jsonMember
														.getString("username");
											} catch (Exception ex) {
											}
											try {
												name = jsonMember
														.getString("firstname");
											} catch (Exception ex) {
											}
											try {
												sur_name = jsonMember
														.getString("lastname");
											} catch (Exception ex) {
											}
											try {
												position = jsonMember
														.getString("position");
											} catch (Exception exx) {
											}
											try {
												avatar = jsonMember
														.getString("avatar");
											} catch (Exception exx) {
											}
											try {
												company = jsonMember
														.getString("company");
											} catch (Exception exx) {
											}
											try {
												email = jsonMember
														.getString("email");
											} catch (Exception exx) {
											}
											try {
												mobile = jsonMember
														.getString("msisdn");
											} catch (Exception exx) {
											}

											ChatDB.getInstance()
													.addOrSetContact(
															emp_id,
															name
																	+ " "
																	+ sur_name,
															position, company,
															mobile, email,
															avatar, status_id,
															status_txt,
															salutation,
															chat_active);
											// Links the member to the group, so group membership
											// is kept apart from the contact record.
											ChatDB.getInstance()
													.addOrSetGroupMatch(emp_id,
															gchat_id);

										}
									}
								}
							}
						}

						// Reported after every item has been stored, even when the reply held no
						// groups.
						if(init_listener != null){
							init_listener.initCheckedGroup(true);
						}
						
					} else {
						log_report.Log(ChatResource.ApiID.get("getGroupChat"),
								status_code, "B", url, str);
						if(init_listener != null){
							init_listener.initCheckedGroup(false);
						}
					}
				} catch (JSONException e) {
					if(init_listener != null){
						init_listener.initCheckedGroup(false);
					}
					log_report.Log(ChatResource.ApiID.get("getGroupChat"),
							status_code, "A", url, str);
				}

			}

			@Override
			public void onConnectFailed(int errorCode, String error) {

				if(init_listener != null){
					init_listener.initCheckedGroup(false);
				}
				log_report.Log(ChatResource.ApiID.get("getGroupChat"), errorCode + "",
						"H", url, error);

			}
		});
		conn.connect();

	}

	/**
	 * Null is ignored; listeners are called in the order they were added.
	 */
	public static void addAgentListener(AgentListener listener) {
		if (listener != null){
			listeners.add(listener);
		}
	}

	/**
	 * Vector.remove(Object) removes only the first equal entry, so a listener that was added twice
	 * stays registered once.
	 */
	public static void removeAgentListener(AgentListener listener) {
		if (listener != null){
			listeners.remove(listener);
		}
	}

	public static MessageCountListener getMessageCountListener() {
		return count_listener;
	}
	
	public static void setCountMessageListener(MessageCountListener listener) {
		count_listener = listener;
	}

	public static int getMessageCount() {
		return ChatDB.getInstance().getMessageCount();
	}

	/**
	 * Reconnects only when checkConnection reports false. The password is the user id encrypted
	 * with the fixed key and IV. If encryption throws, the plain user id is used as the password.
	 */
	public static void checkLoginXMPP() {
		if (!checkConnection()) {
			logoutXMPP();
			String user_id = ChatPreference.getUserId();
			String password = user_id;
			try {
				password = UtilAESEncryption.getEncrypt("AES_KEY_PLACEHOLDER",
						"AES_IV_PLACEHOLDER", user_id);
			} catch (Exception e) {

			}
			connectionXMPP(user_id, password);
		}
	}

	/**
	 * Works in two phases. The first builds a new connection and connects. If that throws, it
	 * disconnects, clears the shared field and reports false, and the null field then skips the
	 * second phase. The second phase connects again if needed, logs in if not yet authenticated,
	 * announces availability and registers the message listener through setConnectionXMPP. After
	 * either phase fails the field is null, so the logging connection listener at the end is
	 * attached only after success.
	 */
	@SuppressLint("NewApi")
	public static void connectionXMPP(String user, String password) {
		// Relaxes the StrictMode thread policy on the calling thread, because connect and login
		// below block on network I/O and this may run on the main thread.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		try {
			// Port 5222 is the standard XMPP client port.
			ConnectionConfiguration connConfig = new ConnectionConfiguration(
					XMPP_HOST, 5222, "xmpp-client");

			// Lets Smack reconnect on its own after an abnormal close; the listener added below
			// only logs those events.
			connConfig.setReconnectionAllowed(true);
			
			connConfig.setSASLAuthenticationEnabled(true); 
			
			xmppConnection = new XMPPConnection(connConfig);
			
			// Connect xmpp
			Log.d("Truehr","xmppConnection:" + xmppConnection.isConnected());
			xmppConnection.connect();
			try {
				Utility.log("XMPPClient", "[XMPP] Connected to "
						+ xmppConnection.getHost());
			} catch (Exception ex2) {
			}

		} catch (XMPPException ex) {
			// Logging is wrapped in a try so that a failing getHost cannot skip the cleanup that
			// follows.
			try {
				Utility.log("XMPPClient",
						"[XMPP] Failed to connect to "
								+ xmppConnection.getHost());
				Utility.log("XMPPClient", ex.toString());
			} catch (Exception ex2) {
			}
			ex.printStackTrace();
			if (xmppConnection != null) {
				xmppConnection.disconnect();
			}
			// Clearing the field makes checkConnection report false, and it also makes the second
			// phase below skip itself.
			setConnectionXMPP(null);
			if(init_listener != null){
				init_listener.initLoginXMPP(false);
			}
		}

		try {
			if (xmppConnection != null) {
				// Connect xmpp
				if (!xmppConnection.isConnected()) {
					xmppConnection.connect();
				}

				// Login xmpp server
				if (!xmppConnection.isAuthenticated()) {
					// UDID is passed as the resource, so each device logs in with its own full
					// XMPP address.
					xmppConnection.login(user, password, UDID);
				}

				try {
					Utility.log("XMPPClient",
							"Logged in as " + xmppConnection.getUser());
				} catch (Exception ex) {
				}
				// Set the status to available
				Presence presence = new Presence(Presence.Type.available);
				// Availability is sent before the listener is registered, so the server may start
				// sending chats at once.
				xmppConnection.sendPacket(presence);
				// Registers the chat packet listener on this new connection; each successful login
				// adds exactly one.
				setConnectionXMPP(xmppConnection);
				
				if(init_listener != null){
					init_listener.initLoginXMPP(true);
				}

			}
		} catch (XMPPException ex) {
			try {
				Utility.log("XMPPClient", "[XMPP] Failed to log in as " + user);
				Utility.log("XMPPClient", ex.toString());
			} catch (Exception ex1) {

			}

			// Clears the shared field so checkConnection returns false and checkLoginXMPP will try
			// again later.
			setConnectionXMPP(null);
			if(init_listener != null){
				init_listener.initLoginXMPP(false);
			}
		}

		if (xmppConnection != null) {
			xmppConnection.addConnectionListener(new ConnectionListener() {
				@Override
				public void connectionClosed() {
					Utility.log("AgentChat", "XMPPconnectionClosed");
				}

				@Override
				public void connectionClosedOnError(Exception arg0) {
					Utility.log("AgentChat", "XMPPconnectionClosedOnError");
				}

				@Override
				public void reconnectingIn(int arg0) {
					Utility.log("AgentChat", "XMPPreconnectingIn");
				}

				@Override
				public void reconnectionFailed(Exception arg0) {
					Utility.log("AgentChat", "XMPPreconnectionFailed");
				}

				@Override
				public void reconnectionSuccessful() {
					Utility.log("AgentChat", "XMPPreconnectionSuccessful");
				}
			});
		}

	}

	/**
	 * False when there is no connection. This reports only the socket state, not whether the login
	 * succeeded.
	 */
	public static boolean checkConnection() {
		boolean bCheck = false;
		if (xmppConnection != null) {
			bCheck = xmppConnection.isConnected();
		}
		return bCheck;
	}

	/**
	 * Sends an unavailable presence with priority 1 and mode away before disconnecting. The field
	 * is left set, so checkConnection then reads false from isConnected.
	 */
	public static void logoutXMPP() {
		if (xmppConnection != null && xmppConnection.isConnected()) {
			Presence offlinePres = new Presence(Presence.Type.unavailable, "",
					1, Presence.Mode.away);
			xmppConnection.sendPacket(offlinePres);

			xmppConnection.disconnect();
		}
	}

	/**
	 * Stores the connection, then adds a listener that accepts only chat-type messages. Every call
	 * adds another listener, so calling this twice with the same connection delivers each message
	 * twice.
	 */
	public static void setConnectionXMPP(XMPPConnection connection) {
		xmppConnection = connection;
		if (xmppConnection != null) {
			try {
				// Only chat-type messages are handled
				PacketFilter filter = new MessageTypeFilter(Message.Type.chat);

				xmppConnection.addPacketListener(new PacketListener() {

					@Override
					public void processPacket(Packet packet) {

						// The cast holds because the filter passes only Message packets.
						Message message = (Message) packet;

						if (message.getBody() != null) {

							Utility.log("XMPPClient", message.getBody());

							// Skips the body "eko" and any body without a "{". A body of "hello"
							// is dropped, while one starting "{\"type\":\"chat\"" is parsed and
							// dispatched.
							if (!message.getBody().equals("eko")
									&& message.getBody().indexOf("{") != -1) {
								JSONObject jsonData;
								try {
									jsonData = new JSONObject(
											message.getBody());
									parserDataPush(jsonData);
								} catch (JSONException e) {
									// A body that contains a brace but is not valid JSON is logged
									// with code "999" and letter "O", with the exception text and
									// the body joined by "/".
									log_report.Log(ChatResource.ApiID.get("xmpp_push_msg"), "999", "O",
											URL_SERVER, e.toString()+"/"+message.getBody());
									e.printStackTrace();
								}
							}
						}
					}
				}, filter);

			} catch (Exception ex) {
				// If registering the listener fails, the session is logged out; the field still
				// holds the connection.
				logoutXMPP();
			}
		}
	}

	/**
	 * Sends the login request with the email and password in the query string and passes the
	 * parsed reply to parserDataHttp. Connection failures and unparseable replies are only printed
	 * or ignored.
	 */
	private void login(final String user, final String pass) {
		String url = URL_SERVER + "?method=login"
				+ "&profile=2&device=android" + "&udid=" + UDID
				+ "&format=json&email=" + user + "&passwd=" + pass;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {
			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				try {
					JSONObject json = new JSONObject(str);
					parserDataHttp("login", json);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {

			}
		});
		conn.connect();
	}

	/**
	 * Handles only the "login" type. It takes the code from the nested "response" object, falling
	 * back to the top-level "code" when that object is missing. Any exception is swallowed.
	 */
	private void parserDataHttp(String type, JSONObject json) {

		try {
			if (type.equals("login")) {
				String code = "";
				try {
					code = json.getJSONObject("response").getString("code");
				} catch (Exception ex) {
					code = json.getString("code");
				}
				if (code.equals("200")) {
					json.getJSONObject("response")
							.getJSONObject("info").getString("username");
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Writes the event to ChatDB first, so listeners and the count listener see the stored data. A
	 * push with no "type" is neither stored nor dispatched; an empty type reaches pushDataToDB but
	 * no listener.
	 */
	private static void parserDataPush(final JSONObject json) {
		String type = null;
		try {
			type = json.getString("type");
		} catch (Exception ex) {
		}

		pushDataToDB(type, json);

		if (type != null && !type.equals("")) {
			for (int i = 0; i < listeners.size(); i++) {
				AgentListener listener = listeners.elementAt(i);
				listener.agentEventJson(type, json);
			}

			// The count is read after the write, so it already includes the message just stored.
			if (count_listener != null) {
				int count_message = ChatDB.getInstance().getMessageCount();
				count_listener.onMessageCount(count_message);
			}

		}

	}

	/**
	 * Dispatches on the push type and handles six types: chat, chatgroup, invite_chat,
	 * gchat_rmv_user, groupchat, chat_read and gchat_read fall under it, and any other type is
	 * ignored. For message types, missing fields fall back to defaults. For the other types, one
	 * missing field skips the whole update.
	 */
	private static void pushDataToDB(String type, JSONObject json) {
		if (type != null) {
			if (type.equals("chat")) {

				// All reads share one try, so the first missing key stops the later ones. Without
				// "media_type", media_url and thumb_url stay null and time stays the current
				// millis.
				String msg_id = "", msg = "", from_id = "friend_id", from_name = "friend_name";
				String media_type = "text", media_url = null, time = ""
						+ System.currentTimeMillis();
				String thumb_url = null;

				try {
					msg_id = json.getString("msg_id");
					msg = json.getString("msg");
					from_id = json.getString("from");
					from_name = json.getString("dsp");
					media_type = json.getString("media_type");
					media_url = json.getString("media_url");
					time = json.getString("time");
					thumb_url = json.getString("thumb_url");
				} catch (Exception ex) {
				}

				// The comparison ignores case and surrounding spaces, so " System " also replaces
				// the display name.
				if (from_id.toLowerCase().trim().equals("system")) {
					from_name = "TrueHr";
				}

				// Stays -1 when "time" is not a valid long.
				long lTime = -1;

				try {
					lTime = Long.parseLong(time);
				} catch (Exception ex) {
				}

				String read_status, msg_show = "";

				// When the chat screen is the target, the message counts as read unless a
				// conversation with someone else is open. With no open conversation it is also
				// read. Otherwise it is unread and a notification is raised.
				if (ChatResource.TARGET_CLASS == ChatResource.CLASS_CHAT) {
					read_status = "read";
					if (ChatFragment.getUserIdFriend() != null
							&& !from_id.equals(ChatFragment.getUserIdFriend())) {
						read_status = "unread";
					}
				} else {
					read_status = "unread";
					String avatar = ChatDB.getInstance().getUrlImage(from_id);

					// Media messages get a short phrase, and anything else shows the text itself;
					// a "photo" becomes "sent a picture".
					if (media_type != null) {
						if (media_type.equals("sticker")) {
							msg_show = "sent a sticker";
						} else if (media_type.equals("photo")) {
							msg_show = "sent a picture";
						} else if (media_type.equals("video")) {
							msg_show = "sent a video";
						} else {
							msg_show = msg;
						}
					}

					if (noti_listener != null) {
						noti_listener.onNotiListener(type, from_id, avatar,
								from_name, msg_show);
					}
				}

				// Fetches the profile of an unknown sender. The message is stored right away
				// without waiting for that request.
				if (!ChatDB.getInstance().isExistContact(from_id)) {
					AgentChat.connectionGetInfo(from_id);
				}

				// In one-to-one chats the sender's id and name fill both the sender slots and the
				// conversation slots.
				ChatDB.getInstance().addOrSetMessage(msg_id, null, type,
						from_id, from_name, from_name, from_id, from_name, msg,
						media_url, media_type, read_status, null, null, lTime,
						thumb_url);

			} else if (type.equals("chatgroup")) {
				// The sender name defaults to a fixed label. Because "dsp" is read in its own try,
				// a missing display name keeps that default and the fields after it are still
				// read.
				String msg_id = "", msg = "", from_id = "friend_id";
				String from_name = "TrueHr", gchat_id = "gchat_id", gchat_name = "gchat_name";
				String media_type = "text", media_url = null, time = ""
						+ System.currentTimeMillis();
				String thumb_url = null;

				try {
					msg_id = json.getString("msg_id");
					msg = json.getString("msg");
					from_id = json.getString("from");
					try {
						from_name = json.getString("dsp");
					} catch (Exception ex) {
					}
					gchat_id = json.getString("gchat_id");
					gchat_name = json.getString("gchat_name");
					media_type = json.getString("media_type");
					media_url = json.getString("media_url");
					time = json.getString("time");
					thumb_url = json.getString("thumb_url");
				} catch (Exception ex) {
				}

				if (from_id.toLowerCase().trim().equals("system")) {
					from_name = "TrueHr";
				}

				long lTime = -1;

				try {
					lTime = Long.parseLong(time);
				} catch (Exception ex) {
				}

				String read_status, msg_show = "";
				
				// Here the open conversation is compared with the group id, not with the sender.
				if (ChatResource.TARGET_CLASS == ChatResource.CLASS_CHAT) {
					read_status = "read";
					if (ChatFragment.getUserIdFriend() != null
							&& !gchat_id.equals(ChatFragment
									.getUserIdFriend())) {
						read_status = "unread";
					}
				} else {
					read_status = "unread";
					String avatar = ChatDB.getInstance().getUrlImage(from_id);
					if (media_type != null) {
						if (media_type.equals("sticker")) {
							msg_show = from_name + " sent a sticker";
						} else if (media_type.equals("photo")) {
							msg_show = from_name + " sent a picture";
						} else if (media_type.equals("video")) {
							msg_show = from_name + " sent a video";
						} else {
							// Text messages are shown as the sender name, then ": ", then the
							// text, so a group notification says who wrote.
							msg_show = from_name + ": " + msg;
						}
					}
					if (noti_listener != null) {
						noti_listener.onNotiListener(type, gchat_id, avatar,
								gchat_name, msg_show);
					}
				}

				// The group id and name fill the conversation slots, while from_id and from_name
				// keep the real sender.
				ChatDB.getInstance().addOrSetMessage(msg_id, null, type,
						from_id, from_name, gchat_name, gchat_id, gchat_name,
						msg, media_url, media_type, read_status, null, null,
						lTime, thumb_url);

			} else if (type.equals("invite_chat")) {
				// Stores the group with the "alert" text as description and the sender as owner,
				// then fetches its members with no listener. A missing key skips both steps.
				try {
					String gchat_id = json.getString("gchat_id");
					String gchat_name = json.getString("gchat_name");
					String owner = json.getString("from");
					String desc = json.getString("alert");

					ChatDB.getInstance().addOrSetGroupChat(gchat_id,
							gchat_name, desc, owner, null, "yes");

					connectionGetMember(gchat_id, null);

				} catch (Exception ex) {
				}

			} else if (type.equals("gchat_rmv_user")) {
				// Removes only the sender's link to the group. "gchat_name" is read but not used,
				// so a push without it skips the removal.
				try {
					String gchat_id = json.getString("gchat_id");
					json.getString("gchat_name");
					String user_id = json.getString("from");

					ChatDB.getInstance().deleteGroupMatch(user_id, gchat_id);

				} catch (Exception ex) {
				}

			} else if (type.equals("groupchat")) {
				// Stores only the id and name, passing null for the other group fields, then
				// refreshes the members.
				try {
					String gchat_id = json.getString("gchat_id");
					String gchat_name = json.getString("gchat_name");

					ChatDB.getInstance().addOrSetGroupChat(gchat_id,
							gchat_name, null, null, null, null);
					connectionGetMember(gchat_id, null);
				} catch (Exception ex) {
				}

			} else if (type.equals("chat_read")) {
				// Marks the one-to-one message as read with status "1", keyed by message id and
				// the sender.
				try {
					String msg_id = json.getString("msg_id");
					String to_id = json.getString("from");
					ChatDB.getInstance().setSendMessage(msg_id, to_id, "chat",
							"1");
				} catch (Exception ex) {
				}

			} else if (type.equals("gchat_read")) {
				// For groups the server's read count is stored in place of a fixed flag.
				try {
					String msg_id = json.getString("msg_id");
					String count_read = json.getString("count_read");
					String g_id = json.getString("gchat_id");
					ChatDB.getInstance().setSendMessage(msg_id, g_id,
							"chatgroup", count_read);
				} catch (Exception ex) {
				}
			}
		}
	}

	
	/**
	 * Saves each selected contact to ChatDB before sending, then posts createGroupChat with a
	 * comma-separated id list. Hashtable rejects null values, so the user id and group_name must
	 * be non-null. On "200" the group is stored with the current user as owner, and the current
	 * user and every friend are linked to it.
	 */
	public void createGroup(final Vector<HashMap<String, String>> v_user_id_friend,
			final String group_name) {
		Hashtable<String, String> param = new Hashtable<String, String>();
		param.put("method", "createGroupChat");
		param.put("username", ChatPreference.getUserId());
		param.put("gchat_name", group_name);
		param.put("device", "android");
		param.put("format", "json");
		param.put("udid",UDID);

		// Ids "a", "b", "c" give "a,b,c"; the last id gets no comma, and an empty vector gives "".
		String friends_list = "";
		for (int i = 0; i < v_user_id_friend.size(); i++) {
			HashMap<String, String> hContactChat = v_user_id_friend.elementAt(i);
			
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
			
			ChatDB.getInstance().addOrSetContact(emp_id, name, position, company, tel, email, avatar, status_id, status_txt, salutation, chat);
			
			if (i < v_user_id_friend.size() - 1) {
				friends_list += emp_id + ",";
			} else {
				friends_list += emp_id;
			}
		}
		
		param.put("friends_list", friends_list);
		// A readable copy of the parameters, used only in the log calls.
		final String str_param = "{method:createGroupChat, device:android, format:json, username:" +ChatPreference.getUserId()  
				+ " ,gchat_name:" + group_name + " ,udid:" + UDID + ", friends_list:" + friends_list + "}";
		
		Connection conn = new Connection(context, URL_SERVER,param);
		conn.setConnectionListener(new Connection.ConnectionListener() {
			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String code = "";
				JSONObject json;
				// An unparseable reply is logged with an empty code and letter "A", and no group
				// listener is told.
				try {
					json = new JSONObject(str);
				} catch (Exception ex) {
					log_report.Log(ChatResource.ApiID.get("createGroupChat"), code, "A",
							URL_SERVER, str_param, str);
					return;
				}
				try {
					code = json.getString("code");
				} catch (Exception ex) {
				}

				// A "200" reply missing gchat_id or gchat_name throws here. Control then falls to
				// the "A" log after the catch without any group listener call.
				try {

					if (code.equals("200")) {
						String g_id = json.getString("gchat_id");
						String g_name = json.getString("gchat_name");

						ChatDB.getInstance().addOrSetGroupChat(g_id, g_name, "",ChatPreference.getUserId(),ChatPreference.getUserAvatar(), "y");
						ChatDB.getInstance().addOrSetGroupMatch(ChatPreference.getUserId(), g_id);
						
						for (int i = 0; i < v_user_id_friend.size(); i++) {
							HashMap<String, String> hContactChat = v_user_id_friend.elementAt(i);
							String emp_id = hContactChat.get("empId");
							ChatDB.getInstance().addOrSetGroupMatch(emp_id, g_id);
						}

						if(group_listener != null){
							group_listener.groupCreate(g_id);
						}

						return;
					} else {
						log_report.Log(ChatResource.ApiID.get("createGroupChat"), code, "B",
								URL_SERVER, str_param, str);
						if(group_listener != null){
							group_listener.groupFail("create", "");
						}
						return;
					}
				} catch (Exception ex) {
				}
				
				log_report.Log(ChatResource.ApiID.get("createGroupChat"), code, "A",
						URL_SERVER, str_param, str);
				return;
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("createGroupChat"), errorCode + "",
						"H", URL_SERVER, str_param, error);
				if(group_listener != null){
					group_listener.groupFail("create", "");
				}
			}
		});
		conn.connect();
	}

	/**
	 * Fetches a group's members, then stores each one as a contact and links it to the group. The
	 * listener may be null, which is how the push handlers call it. A reply without "members" is
	 * handled as a parse failure.
	 */
	private static void connectionGetMember(final String gchat_id, final GroupInfoLister group_info_listener) {
		final String url = URL_SERVER + "?method=groupChatMembers"
				+ "&device=android&username="
				+ ChatPreference.getUserId() + "&format=json&udid=" + UDID
				+ "&gchat_id=" + gchat_id;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {
					JSONObject json = new JSONObject(str);
					status_code = json.getString("code");
					if (status_code.equals("200")) {

						JSONArray jsonMembers = json.getJSONObject("members")
								.getJSONArray("item");
						for (int i = 0; i < jsonMembers.length(); i++) {

							JSONObject jsonMember = jsonMembers
									.getJSONObject(i);
							// These defaults behave as in checkGroup: absent names stay empty and
							// the other fields stay null.
							String emp_id = "", name = "", sur_name = "";
							String position = null;
							String company = null;
							String mobile = null;
							String email = null;
							String avatar = null;
							String status_id = null;
							String status_txt = null;
							String salutation = null;
							String chat_active = null;

							try {
								emp_id = jsonMember.getString("username");
							} catch (Exception ex) {
							}
							try {
								name = jsonMember.getString("firstname");
							} catch (Exception ex) {
							}
							try {
								sur_name = jsonMember.getString("lastname");
							} catch (Exception ex) {
							}
							try {
								position = jsonMember.getString("position");
							} catch (Exception exx) {
							}
							try {
								avatar = jsonMember.getString("avatar");
							} catch (Exception exx) {
							}
							try {
								company = jsonMember.getString("company");
							} catch (Exception exx) {
							}
							try {
								email = jsonMember.getString("email");
							} catch (Exception exx) {
							}
							try {
								mobile = jsonMember.getString("msisdn");
							} catch (Exception exx) {
							}

							ChatDB.getInstance().addOrSetContact(
									emp_id,
									name + " " + sur_name,
									position,
									company,
									mobile,
									email,
									avatar,
									status_id,
									status_txt,
									salutation,
									chat_active);
							ChatDB.getInstance().addOrSetGroupMatch(emp_id,
									gchat_id);

						}
						if(group_info_listener != null)
							group_info_listener.onSuccess();
					} else {
						log_report.Log(
								ChatResource.ApiID.get("groupChatMembers"), status_code,
								"B", url, str);
						if(group_info_listener != null)
							group_info_listener.onFail();
					}
				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("groupChatMembers"), status_code,
							"A", url, str);
					if(group_info_listener != null)
						group_info_listener.onFail();
					e.printStackTrace();
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("groupChatMembers"), errorCode + "",
						"H", url, error);
				if(group_info_listener != null)
					group_info_listener.onFail();
			}
		});
		conn.connect();
	}

	/**
	 * Fetches one user's profile and stores it as a contact. No caller is notified. A "200" reply
	 * without "info" is logged with letter "O".
	 */
	public static void connectionGetInfo(final String user_id) {
		final String url = URL_SERVER + "?method=getUserProfile" + "&username="
				+ ChatPreference.getUserId() + "&profile_user=" + user_id
				+ "&device=android&format=json&udid=" + UDID;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {
					JSONObject json = new JSONObject(str);
					status_code = json.getString("code");
					if (status_code.equals("200")) {
						JSONObject jsonInfo = null;

						try {
							jsonInfo = json.getJSONObject("info");
						} catch (Exception ex) {

						}
						if (jsonInfo != null) {

							String emp_id = "", name = "", sur_name = "";
							String position = null;
							String company = null;
							String mobile = null;
							String email = null;
							String avatar = null;
							String status_id = null;
							String status_txt = null;
							String salutation = null;
							String chat_active = null;

							try {
								emp_id = jsonInfo.getString("username");
							} catch (Exception ex) {
							}
							try {
								name = jsonInfo.getString("firstname");
							} catch (Exception ex) {
							}
							try {
								sur_name = jsonInfo.getString("lastname");
							} catch (Exception ex) {
							}
							try {
								position = jsonInfo.getString("position");
							} catch (Exception exx) {
							}
							try {
								avatar = jsonInfo.getString("avatar");
							} catch (Exception exx) {
							}
							try {
								company = jsonInfo.getString("company");
							} catch (Exception exx) {
							}
							try {
								email = jsonInfo.getString("email");
							} catch (Exception exx) {
							}
							try {
								mobile = jsonInfo.getString("msisdn");
							} catch (Exception exx) {
							}

							ChatDB.getInstance().addOrSetContact(
									emp_id,
									name + " " + sur_name,
									position,
									company,
									mobile,
									email,
									avatar,
									status_id,
									status_txt,
									salutation,
									chat_active);

						} else {
							log_report.Log(ChatResource.ApiID.get("getUserProfile"),
									status_code, "O", url, str);
						}

					} else {
						log_report.Log(ChatResource.ApiID.get("getUserProfile"),
								status_code, "B", url, str);
					}

				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("getUserProfile"), status_code,
							"A", url, str);
					e.printStackTrace();
				}

			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("getUserProfile"), errorCode + "",
						"H", url, error);

			}
		});
		conn.connect();
	}

	/**
	 * Asks the server to remove the current user from the group. On "200" it deletes the group,
	 * the user's link to it and the group's stream locally. A reply missing "description" throws
	 * and is only logged with "A".
	 */
	public void leaveGroup(final String group_id) {
		final String url = URL_SERVER
				+ "?method=leaveChat&device=android&format=json&udid=" + UDID
				+ "&username=" + ChatPreference.getUserId() + "&gchat_id="
				+ group_id;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String code = "";
				try {
					JSONObject json = new JSONObject(str);
					code = json.getString("code");
					json.getString("description");
					if (code.equals("200")) {

						ChatDB.getInstance().deleteGroup(group_id);
						ChatDB.getInstance().deleteGroupMatch(ChatPreference.getUserId(),
								group_id);
						ChatDB.getInstance().deleteStream(group_id);

						if(group_listener != null){
							group_listener.groupLeave(group_id);
						}
					} else {
						log_report.Log(ChatResource.ApiID.get("leaveChat"), code, "B",
								url, str);
						if(group_listener != null){
							group_listener.groupFail("leave", group_id);
						}
					}
				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("leaveChat"), code, "A",
							url, str);
					e.printStackTrace();
				}

			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("leaveChat"), errorCode + "", "H",
						url, error);
				if(group_listener != null){
					group_listener.groupFail("leave", group_id);
				}
			}
		});
		conn.connect();
	}

	/**
	 * Full group sync: it sends an empty last_id and stores every group and member as checkGroup
	 * does. It reports true after storing, even when no groups came back. A non-200 code is logged
	 * without a callback, while parse and connection failures report false.
	 */
	public void syncGroupMember() {

		// Empty last_id requests every group
		String g_id = "";

		final String url = "http://api.chat-service.example/rest/"
				+ "?method=getGroupChat&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID
				+ "&list_member=1" + "&last_id=" + g_id;
		Connection conn = new Connection(context, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String status_code = "";
				try {

					JSONObject json = new JSONObject(str);
					status_code = json.getString("code");

					if (status_code.equals("200")) {
						JSONObject jsonGroup = null;
						try {
							jsonGroup = json.getJSONObject("groupchats");
						} catch (Exception ex) {

						}
						if (jsonGroup != null) {
							JSONArray jsonItems = jsonGroup
									.getJSONArray("item");

							if (jsonItems != null) {

								for (int i = 0; i < jsonItems.length(); i++) {
									JSONObject jsonItem = jsonItems
											.getJSONObject(i);
									String gchat_id = jsonItem
											.getString("gchat_id");
									String owner_user = jsonItem
											.getString("owner_user");
									String gchat_name = jsonItem
											.getString("gchat_name");
									String desc = jsonItem.getString("msg");

									ChatDB.getInstance().addOrSetGroupChat(
											gchat_id, gchat_name, desc,
											owner_user, "", "y");

									JSONArray jsonMembers = null;
									try {
										jsonMembers = jsonItem.getJSONObject("members").getJSONArray("item");
									} catch (Exception ex) {
									}
									
									// Member fields default and store as in checkGroup.
									if (jsonMembers != null) {
										for (int j = 0; j < jsonMembers.length(); j++) {

											JSONObject jsonMember = jsonMembers.getJSONObject(j);
											String emp_id = "", name = "", sur_name = "";
											String position = null;
											String company = null;
											String mobile = null;
											String email = null;
											String avatar = null;
											String status_id = null;
											String status_txt = null;
											String salutation = null;
											String chat_active = null;

											try {
												emp_id = jsonMember.getString("username");
											} catch (Exception ex) {
											}
											try {
												name = jsonMember.getString("firstname");
											} catch (Exception ex) {
											}
											try {
												sur_name = jsonMember.getString("lastname");
											} catch (Exception ex) {
											}
											try {
												position = jsonMember.getString("position");
											} catch (Exception exx) {
											}
											try {
												avatar = jsonMember.getString("avatar");
											} catch (Exception exx) {
											}
											try {
												company = jsonMember.getString("company");
											} catch (Exception exx) {
											}
											try {
												email = jsonMember.getString("email");
											} catch (Exception exx) {
											}
											try {
												mobile = jsonMember.getString("msisdn");																
											} catch (Exception exx) {
											}

											ChatDB.getInstance().addOrSetContact(
													emp_id,
													name + " " + sur_name,
													position, company, mobile, email,
													avatar, status_id, status_txt, 
													salutation, chat_active);
											
											ChatDB.getInstance().addOrSetGroupMatch(emp_id,
													gchat_id);
										}
									}
								}
							} else {
								log_report.Log(ChatResource.ApiID.get("getGroupChat"),
										status_code, "O", url, str);
							}
						}
						if(group_listener != null){
							group_listener.groupSync(true);
						}
					} else {
						log_report.Log(ChatResource.ApiID.get("getGroupChat"),
								status_code, "B", url, str);
					}
				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("getGroupChat"), status_code,
							"A", url, str);
					if(group_listener != null){
						group_listener.groupSync(false);
					}
				}
			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("getGroupChat"), errorCode + "",
						"H", url, error);
				if(group_listener != null){
					group_listener.groupSync(false);
				}
			}
		});
		conn.connect();
	}

	/**
	 * Joins the members' empId values with commas into the query. The member records are saved
	 * locally only after a "200" reply, and each one is also linked to the group then. The full
	 * name is taken from the map as given. A parse failure is only logged.
	 */
	public void inviteMembersToGroup(final String group_id, final Vector<HashMap<String, String>> vMember) {
		String friends_list = "";

		for (int i = 0; i < vMember.size(); i++) {
			HashMap<String, String> hMember = vMember.elementAt(i);
			String emp_id = hMember.get("empId");

			if (i < vMember.size() - 1) {
				friends_list += emp_id + ",";
			} else {
				friends_list += emp_id;
			}
			
		}

		final String url = URL_SERVER
				+ "?method=addChatUser&device=android&format=json&username="
				+ ChatPreference.getUserId() + "&udid=" + UDID + "&gchat_id="
				+ group_id + "&friends_list=" + friends_list;

		Connection conn = new Connection(context, url);

		conn.setConnectionListener(new Connection.ConnectionListener() {

			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				String code = "";
				try {
					JSONObject json = new JSONObject(str);
					code = json.getString("code");
					json.getString("description");
					if (code.equals("200")) {

						for (int i = 0; i < vMember.size(); i++) {
							HashMap<String, String> hMember = vMember.elementAt(i);
							String emp_id = hMember.get("empId");
							String name = hMember.get("fullName");
							String position = hMember.get("position");
							String company = hMember.get("company");
							String mobile = hMember.get("telNumber");
							String email = hMember.get("email");
							String avatar = hMember.get("imageURL");
							String status_id = hMember.get("statusId");
							String status_txt = hMember.get("statusText");
							String salutation = hMember.get("salutaion_en");
							String chat_active = hMember.get("chat");
							
							// Uses the caller's map values, not a server reply, so whatever the
							// picker held is what gets stored.
							ChatDB.getInstance()
									.addOrSetContact(
											emp_id,
											name,
											position,
											company,
											mobile,
											email,
											avatar,
											status_id,
											status_txt,
											salutation,
											chat_active);
							ChatDB.getInstance().addOrSetGroupMatch(emp_id,
									group_id);
						}

						if(group_listener != null){
							group_listener.groupInvite(group_id);
						}
					} else {
						log_report.Log(ChatResource.ApiID.get("addChatUser"), code, "B",
								url, str);
						if(group_listener != null){
							group_listener.groupFail("invite", group_id);
						}
					}
				} catch (JSONException e) {
					log_report.Log(ChatResource.ApiID.get("addChatUser"), code, "A",
							url, str);
				}

			}

			@Override
			public void onConnectFailed(int errorCode, String error) {
				log_report.Log(ChatResource.ApiID.get("addChatUser"), errorCode + "", "H",
						url, error);
				if(group_listener != null){
					group_listener.groupFail("invite", group_id);
				}
			}
		});
		conn.connect();
	}

}
