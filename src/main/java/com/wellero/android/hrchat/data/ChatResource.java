/*
 * Holds constants and static settings shared by the chat code: target class ids, message type and
 * status strings, server API method names, media types, image sizes and storage paths. Fields such
 * as the paths call getPackageName on AgentChat.getContext() while the class initializes, so that
 * context must exist before any field here is first read.
 */
package com.wellero.android.hrchat.data;

import android.os.Environment;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.util.Utility;

import java.util.HashMap;

public class ChatResource {

	/**
	 * Mutable and starts at 0, a value that none of the CLASS_ constants below (1 to 5) uses.
	 */
	public static int TARGET_CLASS = 0;

	// CLASS define
	public static final int CLASS_CHAT = 1;
	public static final int CLASS_STREAM = 2;
	public static final int CLASS_CONTACT = 3;
	public static final int CLASS_GROUP = 4;
	public static final int CLASS_GROUP_SUB = 5;

	// CHAT TYPE
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_GROUP = "chatgroup";

	/**
	 * Mind the word order: this value is "groupchat", while TYPE_GROUP is "chatgroup".
	 */
	public static final String TYPE_INVITE_FRIEND = "groupchat";

	public static final String TYPE_INVITE_GROUP = "invite_chat";
	public static final String TYPE_LEAVE_GROUP = "gchat_rmv_user";
	public static final String CHAT_GROUP = "chat_group";
	/**
	 * Same string as TYPE_CHAT, so either constant matches the same incoming value.
	 */
	public static final String CHAT_ONE_TO_ONE = "chat";

	public static final String TYPE_CHAT_READ = "chat_read";
	public static final String TYPE_GROUP_READ = "gchat_read";

	public static final String XMPP_PUSH_MSG = "xmpp_push_msg";

	// CHAT API Call
	public static final String API_SEND_MSG = "sendText";
	public static final String API_SEND_READ = "markChat";
	public static final String API_ACTIVE_CHAT = "activateChat";
	/**
	 * Shares its value with API_CHECK_GROUP, as API_CREATE_GROUP does with API_CREATE_CHAT_GROUP,
	 * so each pair sends the same method name.
	 */
	public static final String API_SYNC_GROUP = "getGroupChat";
	public static final String API_CHECK_GROUP = "getGroupChat";
	public static final String API_CREATE_GROUP = "createGroupChat";
	public static final String API_CREATE_CHAT_GROUP = "createGroupChat";
	public static final String API_LEAVE_GROUP = "leaveChat";
	public static final String API_INVITE_MEMBER = "addChatUser";
	public static final String API_GET_MEMBER = "groupChatMembers";
	public static final String API_HIERARCHY = "getHierarchy";
	public static final String API_HIERARCHY_INFO = "getHierarchyInfo";
	public static final String API_GET_PROFILE = "getUserProfile";
	public static final String API_ACTIVE_DEVICE = "activeDevice";
	public static final String API_GET_REMOVE_ACCOUNTS = "getRemoveAccounts";
	public static final String API_GROUP_CHAT_INFO = "groupChatInfo";

	// chat Media types == message by sending...
	public static final String MEDIA_TYPE_TEXT = "text";
	public static final String MEDIA_TYPE_PHOTO = "photo";
	public static final String MEDIA_TYPE_VIDEO = "video";
	public static final String MEDIA_TYPE_STICKER = "sticker";
	public static final String MEDIA_TYPE_AUDIO = "audio";
	public static final String MEDIA_TYPE_LOCATION = "location";

	//Chat Status
	public static final String STATUS_UNREAD = "unread";
	public static final String STATUS_READ = "read";

	/**
	 * Send states are strings, so compare them with equals rather than as numbers.
	 */
	public static final String STATUS_SEND_SERVER_RECEIVE = "-1";
	public static final String STATUS_SEND_WAIT = "-2";
	public static final String STATUS_SEND_ERROR = "error";
    
	public static final String API_UPLOAD_FILE = "uploadFile";


	// image sizes
	public static final int IMG_THUMB_SIZE = Utility.getDpiToPixel(
			AgentChat.getContext(), 120);
	public static int IMG_SERVER = 1024;

	public static int IMG_STICKER_W = 120;

	// chat config data Path
	public static String thumbnailPath = Environment.getDataDirectory()
			+ "/data/" + AgentChat.getContext().getPackageName() + "/thumb/";
	/**
	 * Unlike thumbnailPath, which sits under the data directory, this path is on external storage;
	 * the trailing slash lets a file name be appended directly.
	 */
	public static String realPath = Environment.getExternalStorageDirectory()
			+ "/data/" + AgentChat.getContext().getPackageName() + "/real/";
	/**
	 * Built from the same parts as realPath, so videos land in that same folder.
	 */
	public static String realPathVideo = Environment
			.getExternalStorageDirectory()
			+ "/data/"
			+ AgentChat.getContext().getPackageName() + "/real/";

	/**
	 * The reference is final, but the map starts empty and any caller can change its entries.
	 */
	public static final HashMap<String, String> ApiID = new HashMap<String, String>();


}
