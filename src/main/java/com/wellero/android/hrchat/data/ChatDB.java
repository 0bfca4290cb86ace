/*
 * Keeps the chat app's local SQLite store of messages, conversation streams, contacts, groups,
 * group memberships and notification flags. Callers reach a single ChatDB through getInstance(),
 * whose constructor makes sure the shared DataBaseHelper has built the schema and opened a
 * read-write handle. Each public method turns its arguments into SQL or ContentValues and passes
 * them to the helper's query, insert, update or delete. Those helper calls reopen the handle when
 * it is closed and rebuild and retry once on error. Most reads and writes are scoped to the
 * signed-in user through ChatPreference.getUserId(). Query results come back as Vectors of
 * column-name-to-string maps built by convertCursor2List.
 */
package com.wellero.android.hrchat.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.util.FileUtil;
import com.wellero.android.hrchat.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * Singleton facade over the chat database: the static helper holds the open connection that every
 * instance method uses, so closeDatabase() ends that connection for every caller.
 */
public class ChatDB {
    // Current Database Name
    private static final String dbName = "chat.sqlite";

    // Limit data
    private static final int limitContact = 100;
    /**
     * Cap on the rows getStream returns; its query takes the newest streams first.
     */
    private static final int limitStream = 100;
    /**
     * Page size for message history: getMessage returns the newest 50, and getOldMessage skips
     * page * 50 rows before reading the next 50.
     */
    private static final int limitMessage = 50;

    // Database Stream
    public static final String Stream = "Stream";
    /**
     * Stream and Message both use "id_" as their key column, and share to_id, owner, from_id and
     * uDate; getStream's correlated subquery depends on Message.to_id and Stream.to_id holding the
     * same conversation id.
     */
    public static final String Stream_ID = "id_";
    public static final String Stream_type = "type";
    public static final String Title = "title";
    public static final String Detail = "detail";
    public static final String Count = "count";

    // Database Message
    public static final String Message = "Message";
    public static final String Message_ID = "id_";
    public static final String Message_Type = "type";
    public static final String From_ID = "from_id";
    public static final String To_ID = "to_id";
    public static final String From_Name = "from_name";
    public static final String To_Name = "to_name";
    public static final String Text = "text";
    public static final String Link = "link";
    public static final String Link_Type = "link_type";
    public static final String Read = "read";
    public static final String Send = "send";
    public static final String Friend_Read = "friend_read";
    public static final String Cdate = "cDate";
    public static final String Udate = "uDate";
    public static final String Ref_ID = "ref_id";
    public static final String Owner = "owner";
    public static final String Thumb_Url = "thumb_url";
    public static final String Sequence_ID = "seq_id";

    //Database GroupMatch
    public static final String GroupMatch = "GroupMatch";
    public static final String User_ID = "user_id";
    public static final String Group_ID = "group_id";

    //Database Notification
    public static final String Notification_TB = "notification_tb";
    public static final String Notification = "notification";

    //Database Contact
    public static final String EMPLOYEE_TB = "ChatContactTB";
    public static final String EMPLOYEE_ID = "empId";
    public static final String EMPLOYEE_NAME = "fullName";
    public static final String EMPLOYEE_COMPANY = "company";
    public static final String EMPLOYEE_POSITION = "position";
    public static final String EMPLOYEE_STATUS_TXT = "statusText";
    public static final String EMPLOYEE_EMAIL = "email";
    public static final String EMPLOYEE_TEL = "telNumber";
    public static final String EMPLOYEE_STATUS_ID = "statusId";
    public static final String EMPLOYEE_AVATAR = "imageURL";
    public static final String EMPLOYEE_SALUTATION = "salutaion_en";
    public static final String EMPLOYEE_CHAT_ACTIVE = "chat";

    //Database groupTB
    public static final String GROUPCHAT_TB = "GroupTB";
    public static final String GROUPCHAT_ID = "id";
    public static final String GROUPCHAT_NAME = "g_name";
    public static final String GROUPCHAT_OWNER = "owner";
    public static final String GROUPCHAT_LINK = "link";
    public static final String GROUPCHAT_DESC = "desc";
    public static final String GROUPCHAT_NOTI = "noti";

    /**
     * Shared by every ChatDB instance and rebuilt by the constructor only when it is null or its
     * handle is closed.
     */
    private static DataBaseHelper dbHelper = null;
    /**
     * Built lazily by getInstance(); cleared by closeDatabase() so the next getInstance() opens
     * the database again.
     */
    private static ChatDB chatDatabase;
    /**
     * Stored but not read by any method in this class; the helper keeps its own context.
     */
    private Context context = null;

    /**
     * Private so construction only happens through getInstance(); an IOException from
     * createDataBase makes getInstance log and return null.
     */
    private ChatDB(Context context) throws IOException {
        this.context = context;

        if (dbHelper == null || !dbHelper.isOpen()) {
            dbHelper = new DataBaseHelper(context, dbName);
            dbHelper.createDataBase();
            dbHelper.openDataBase();
        }
    }

    /**
     * reCreateDataBase
     */
    public void reCreateDataBase() {
        // Reruns the helper's table creation against the current database file without deleting
        // the file first.
        dbHelper.reCopyDataBase();
    }

    /**
     * Closes the helper's direct handle and the SQLiteOpenHelper, then drops both statics so the
     * next getInstance() call builds a new instance and helper.
     */
    public static void closeDatabase() {
        dbHelper.close();
        dbHelper = null;
        chatDatabase = null;
    }

    /**
     * getInstance
     *
     * @return ChatDB
     */
    public static synchronized ChatDB getInstance() {
        // Synchronized, so only one thread builds the instance; if construction throws, the error
        // is only logged, null is returned, and the next call tries again.
        if (chatDatabase == null) {
            try {
                chatDatabase = new ChatDB(AgentChat.getContext());
            } catch (Exception e) {
                Utility.log("ChatDB", "Not new ChatDB");
            }
        }
        return chatDatabase;
    }

    /**
     * getChats
     *
     * @param ref_id
     * @param limit_load
     * @return Vector<HashMap<String, String>>
     */
    public Vector<HashMap<String, String>> getChats(String ref_id, int limit_load) {
        // The inner select takes the newest limit_load rows of the joined Chat and Media data by
        // update time, and the outer select sorts those rows oldest first; for example, with
        // limit_load 20, the 20 latest rows come back in ascending order.
        Cursor c = dbHelper.query("SELECT * from (" +
                "SELECT C.Chat_ID, C.Message, C.Udate, C.Type, C.read_status, C.send_status, C.Created_By, " +
                "M.Media_ID, M.Media_type, M.Media_Url, M.Media_Local_Path, M.Media_Thumb " +
                "FROM Chat C  LEFT OUTER JOIN Media M  ON C.Media_ID = M.Media_ID  WHERE C.Ref_ID=?" +
                "  Order by C.Udate DESC  limit 0," + limit_load + ") " +
                "Order by " + Udate, whereArgs(ref_id));
        Vector<HashMap<String, String>> vChat = convertCursor2List(c);
        if (c != null) {
            c.close();
        }

        return vChat;
    }

    /**
     * getMessage
     *
     * @param user_id
     * @param type_chat
     * @return Vector<HashMap<String, String>>
     */
    @SuppressWarnings("deprecation")
    public Vector<HashMap<String, String>> getMessage(String user_id, String type_chat) {
        // Same newest-then-reverse pattern: the inner query takes the 50 newest messages of this
        // conversation, type and owner that have a sender, and the outer query orders them oldest
        // first for display.
        Cursor c = dbHelper.query("SELECT * from(" +
                "SELECT * from " + Message + " WHERE " + To_ID + "=? AND " + Owner + "=?" +
                " AND " + Message_Type + "=? AND " + From_ID + " IS NOT NULL Order by " + Udate + " desc" +
                " limit 0," + limitMessage + ") " +
                "Order by " + Udate, whereArgs(user_id, ChatPreference.getUserId(), type_chat));
        Vector<HashMap<String, String>> vMessage = convertCursor2List(c);
        if (c != null)
            c.close();

        return vMessage;
    }

    /**
     * Finds the newest message in a conversation that was not sent by the signed-in user; returns
     * null when no row matches.
     */
    public HashMap<String, String> getLastMessage(String user_id, String type_chat, boolean isChat) {
        String cmd = "SELECT * FROM " + Message + " WHERE " + To_ID + "=? AND " +
                Owner + "=? AND " + Message_Type + "=? AND " + From_ID + "!=?";
        // Outside the chat screen only messages not yet marked 'read' count, so the result serves
        // as the latest unread message.
        if (!isChat) {
            cmd += " AND " + Read + "!='read'";
        }
        cmd += " Order by " + Udate + " DESC limit 1 ";

        // The user id is bound twice: once as the owner and once for the from_id != check that
        // leaves out the user's own messages.
        Cursor c = dbHelper.query(cmd, whereArgs(user_id, ChatPreference.getUserId(), type_chat, ChatPreference.getUserId()));

        Vector<HashMap<String, String>> vMessage = convertCursor2List(c);
        if (c != null)
            c.close();

        // A null or empty list both end in a null return.
        if (vMessage != null && vMessage.size() != 0) {
            return vMessage.elementAt(0);
        }

        return null;
    }

    /**
     * getOldMessage
     *
     * @param user_id
     * @param type_chat
     * @param page
     * @param vData
     * @return int
     */
    @SuppressWarnings("deprecation")
    public int getOldMessage(String user_id, String type_chat, int page, Vector<HashMap<String, String>> vData) {
        // Offset paging over the newest-first order: page 0 reads rows 0-49, and page 2 skips 100
        // rows and reads the next 50.
        Cursor c = dbHelper.query("SELECT * from " + Message + " WHERE " + To_ID + "=? AND " + Owner + "=?" +
                " AND " + Message_Type + "=? AND " + From_ID + " IS NOT NULL Order by " + Udate + " desc" +
                " limit " + (page * limitMessage) + "," + limitMessage, whereArgs(user_id, ChatPreference.getUserId(), type_chat));
        // The row count is taken before the rows are moved into vData; a count below 50 tells the
        // caller there is no older page.
        int count = c.getCount();
        // Rows arrive newest first and each one is inserted at index 0 of vData, so the page ends
        // up oldest first ahead of the messages already there.
        convertCursor2ListOldMessage(c, vData);
        if (c != null)
            c.close();

        return count;
    }

    /**
     * getStream
     *
     * @return Vector<HashMap<String, String>>
     */
    public Vector<HashMap<String, String>> getStream() {
        // Each stream row gets an extra "count" column from a correlated subquery that counts
        // 'unread' Message rows with the same to_id. At most 100 streams of the current owner are
        // returned, newest uDate first.
        Cursor c = dbHelper.query("select *, (SELECT COUNT(*) FROM " + Message + " WHERE " + Message + "." + To_ID + " = " + Stream + "." + To_ID + "  and " + Read + "='unread') as " + Count
                + "  from " + Stream + " WHERE " + Owner + "=? Order by " + Udate + " DESC limit " + limitStream, whereArgs(ChatPreference.getUserId()));
        Vector<HashMap<String, String>> vStream = convertCursor2List(c);
        if (c != null) {
            c.close();
        }

        return vStream;
    }

    /**
     * Total of 'unread' messages across all conversations owned by the signed-in user; 0 when the
     * cursor is null or empty.
     */
    public int getMessageCount() {
        Cursor c = dbHelper.query("SELECT COUNT(*) FROM " + Message + " WHERE " + Read + "='unread' AND " +
                Owner + "=?", whereArgs(ChatPreference.getUserId()));
        int result = 0;
        if (c != null && c.moveToFirst()) {
            result = c.getInt(0);
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * getFriendName
     *
     * @param user_id
     * @param default_name
     * @return String
     */
    @SuppressWarnings("deprecation")
    public String getFriendName(String user_id, String default_name) {
        // The caller's default is returned unless a contact row has a usable name.
        String name = default_name;
        // The cursor is converted before any null check, so the loop below expects a non-null
        // list.
        Cursor c = dbHelper.query("SELECT * FROM " + EMPLOYEE_TB + " WHERE " + EMPLOYEE_ID + "=?", whereArgs(user_id));
        Vector<HashMap<String, String>> vContact = convertCursor2List(c);
        for (int i = 0; i < vContact.size(); i++) {
            HashMap<String, String> hContact = vContact.elementAt(i);

            // Blank names and the literal "friend_name" are skipped, so the default wins over
            // those values.
            if ((hContact.get(EMPLOYEE_NAME) != null) &&
                    (!hContact.get(EMPLOYEE_NAME).equals("")) &&
                    (!hContact.get(EMPLOYEE_NAME).equals("friend_name"))) {
                name = hContact.get(EMPLOYEE_NAME);
                break;
            }
        }
        if (c != null)
            c.close();

        return name;
    }

    /**
     * getGroupName
     *
     * @param g_id
     * @param name
     * @return String
     */
    @SuppressWarnings("deprecation")
    public String getGroupName(String g_id, String name) {
        // Returns the given fallback name when no group row has this id; when a row exists, its
        // g_name is used even if that value is null.
        String gName = name;
        Cursor c = dbHelper.query("SELECT * FROM " + GROUPCHAT_TB + " WHERE " + GROUPCHAT_ID + "=?", whereArgs(g_id));
        Vector<HashMap<String, String>> vGroupChat = convertCursor2List(c);
        // Only the first matching row is used.
        if (vGroupChat.size() > 0)
            gName = vGroupChat.elementAt(0).get(GROUPCHAT_NAME);
        if (c != null)
            c.close();

        return gName;
    }

    /**
     * getUrlImage
     *
     * @param user_id
     * @return String
     */
    @SuppressWarnings("deprecation")
    public String getUrlImage(String user_id) {
        // An empty string, not null, means no contact row or no avatar URL.
        String url = "";

        Cursor c = dbHelper.query("SELECT " + EMPLOYEE_AVATAR + " FROM " + EMPLOYEE_TB + " WHERE " + EMPLOYEE_ID + "=?", whereArgs(user_id));

        Vector<HashMap<String, String>> vContact = convertCursor2List(c);

        HashMap<String, String> hContact = null;
        if (vContact.size() > 0)
            hContact = vContact.elementAt(0);

        if (hContact != null && hContact.get(EMPLOYEE_AVATAR) != null) {
            url = hContact.get(EMPLOYEE_AVATAR);
        }
        if (c != null)
            c.close();

        return url;
    }

    /**
     * getNotification
     *
     * @param user_id
     * @return String
     */
    @SuppressWarnings("deprecation")
    public String getNotification(String user_id) {
        // "t" is the default when the user has no row, and also when the stored value is null or
        // empty.
        String noti = "t";
        Cursor c = dbHelper.query("SELECT " + Notification + " FROM " + Notification_TB + " WHERE " + User_ID + "=?", whereArgs(user_id));
        if (c != null && c.moveToFirst()) {
            noti = c.getString(0);
            // Empty and null values fall back to "t", as if no row existed.
            if (noti == null || noti.equals(""))
                noti = "t";
        }
        if (c != null)
            c.close();

        return noti;
    }

    /**
     * getLastGroupId
     *
     * @return String
     */
    public String getLastGroupId() {
        // An empty string is returned when the group table is empty.
        String g_id = "";

        // Sorts by uDate ascending with limit 1, so this returns the id of the group whose uDate
        // is lowest, which is the one least recently stamped by addOrSetGroupChat.
        Cursor c = dbHelper.query("SELECT " + GROUPCHAT_ID + " FROM " + GROUPCHAT_TB + " Order by " + ChatDB.Udate + " Limit 1");
        if (c != null && c.moveToFirst()) {
            g_id = c.getString(0);
        }
        if (c != null)
            c.close();

        return g_id;
    }

    /**
     * getGroupChat
     *
     * @return Vector<HashMap<String, String>>
     */
    public Vector<HashMap<String, String>> getGroupChat() {
        // lower() makes the name ordering case-insensitive.
        Cursor c = dbHelper.query("SELECT * FROM " + GROUPCHAT_TB + " Order by lower(" + GROUPCHAT_NAME + ")");
        Vector<HashMap<String, String>> vGroupChat = convertCursor2List(c);
        if (c != null)
            c.close();

        return vGroupChat;
    }

    /**
     * getGroupMember
     *
     * @param g_id
     * @return Vector<HashMap<String, String>>
     */
    public Vector<HashMap<String, String>> getGroupMember(String g_id) {
        // The WHERE condition on G keeps only contacts that are members of g_id, which turns the
        // LEFT JOIN into a match-only join. The signed-in user is left out of the result.
        Cursor c = dbHelper.query("SELECT * FROM " + EMPLOYEE_TB + " C LEFT JOIN " + GroupMatch + " G ON G." + User_ID + " = C." + ChatDB.EMPLOYEE_ID + " WHERE G." + Group_ID + " =? AND C." + ChatDB.EMPLOYEE_ID + " != ?", whereArgs(g_id, ChatPreference.getUserId()));
        Vector<HashMap<String, String>> vMember = convertCursor2List(c);
        if (c != null)
            c.close();

        return vMember;
    }

    /**
     * getCountMemberGroup
     *
     * @param g_id
     * @return int
     */
    public int getCountMemberGroup(String g_id) {
        int count = 0;
        // Counts every membership row for the group, with no filter, so the signed-in user is
        // included, unlike getGroupMember.
        Cursor c = dbHelper.query("SELECT count(*) FROM " + GroupMatch + " WHERE " + Group_ID + "=?", whereArgs(g_id));
        if (c != null && c.moveToFirst()) {
            count = c.getInt(0);

        }
        if (c != null)
            c.close();

        return count;
    }

    /**
     * checkFriend
     *
     * @param emp_id
     * @return boolean
     */
    public boolean checkFriend(String emp_id) {
        boolean result = false;
        // True when at least one contact row has this employee id.
        Cursor c = dbHelper.query("SELECT count(*) FROM " + EMPLOYEE_TB + " WHERE " + EMPLOYEE_ID + "=?", whereArgs(emp_id));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * isExistMsgChat
     *
     * @param ref_id
     * @return boolean
     */
    private boolean isExistMsgChat(String ref_id) {
        boolean result = false;
        // Existence check for addOrSetMessage, keyed on ref_id plus the current owner.
        Cursor c = dbHelper.query("SELECT count(*) FROM " + Message + " WHERE " + Ref_ID + "=? AND " + Owner + "=?", whereArgs(ref_id, ChatPreference.getUserId()));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * addOrSetMessage
     *
     * @param msg_id
     * @param ref_id
     * @param from_id
     * @param from_name
     * @param to_id
     * @param msg
     * @param link
     * @param link_type
     * @param send
     * @param time
     */
    public synchronized void addOrSetMessage(String msg_id, String ref_id, String stream_type, String from_id, String from_name,
                                             String title, String to_id, String to_name, String msg, String link, String link_type,
                                             String read, String send, String seq_id, long time, String thumbnail) {
        // cv fills the Message row and cvStream fills the conversation's Stream summary row. A
        // null argument leaves its column out, so an update keeps the value already stored.
        ContentValues cv = new ContentValues();
        ContentValues cvStream = new ContentValues();
        // The owner is written only when the trimmed user id is non-empty.
        String owner_id = ChatPreference.getUserId().trim();
        if (owner_id != null && !owner_id.equals("")) {
            cv.put(Owner, owner_id);
            cvStream.put(Owner, owner_id);
        }
        // msg_id becomes the key of both rows: Message.id_ and Stream.id_.
        if (ref_id != null) {
            cv.put(Ref_ID, ref_id);
            cvStream.put(Ref_ID, ref_id);
        }
        if (msg_id != null) {
            cv.put(Message_ID, msg_id);
            cvStream.put(Stream_ID, msg_id);
        }

        if (stream_type != null) {
            cvStream.put(Stream_type, stream_type);
            cv.put(Message_Type, stream_type);
        }

        if (from_id != null) {
            cv.put(From_ID, from_id);
            cvStream.put(From_ID, from_id);
        }

        if (from_name != null) {
            cv.put(From_Name, from_name);
            cvStream.put(From_Name, from_name);
        }

        if (title != null)
            cvStream.put(Title, title);

        if (to_id != null) {
            cv.put(To_ID, to_id);
            cvStream.put(To_ID, to_id);
        }

        if (to_name != null) {
            cv.put(To_Name, to_name);
            cvStream.put(To_Name, to_name);
        }

        // The stream detail is set only when both msg and link_type are non-null: sticker, photo
        // and video get fixed phrases such as "sent a picture", and any other link_type copies the
        // text itself.
        if (msg != null) {
            cv.put(Text, msg);

            if (link_type != null) {
                if (link_type.equals("sticker")) {
                    cvStream.put(Detail, "sent a sticker");
                } else if (link_type.equals("photo")) {
                    cvStream.put(Detail, "sent a picture");
                } else if (link_type.equals("video")) {
                    cvStream.put(Detail, "sent a video");
                } else {
                    cvStream.put(Detail, msg);
                }
            }
        }

        if (link != null)
            cv.put(Link, link);

        if (link_type != null)
            cv.put(Link_Type, link_type);

        if (send != null)
            cv.put(Send, send);

        if (read != null)
            cv.put(Read, read);

        if (seq_id != null)
            cv.put(Sequence_ID, seq_id);

        if (thumbnail != null)
            cv.put(Thumb_Url, thumbnail);

        // Passing -1 as time leaves uDate out, so an update keeps the old timestamp.
        if (time != -1) {
            cv.put(Udate, time);
            cvStream.put(Udate, time);
        }

        // The message upsert runs before the stream upsert. The existence check uses ref_id and
        // owner, but the update matches ref_id alone.
        if (isExistMsgChat(ref_id)) {
            long result = dbHelper.update(Message, cv, Ref_ID + "=?", whereArgs(ref_id));
            Utility.log("ChatDB", "updateMessage result - " + result);
        } else {
            long result = dbHelper.insert(Message, cv);
            Utility.log("ChatDB", "insertMessage result - " + result);
        }

        // Stream rows are keyed on to_id and type. isExistStream may first delete duplicate rows,
        // in which case the insert branch creates one fresh row.
        if (isExistStream(to_id, stream_type)) {
            long result = dbHelper.update(Stream, cvStream, To_ID + "=?", whereArgs(to_id));
            Utility.log("ChatDB", "updateStream result - " + result);
        } else if (to_id != null && !to_id.equals("")) {
            // A stream row is inserted only when a non-empty to_id exists for it to be keyed on.
            long result = dbHelper.insert(Stream, cvStream);
            Utility.log("ChatDB", "insertStream result - " + result);
        }
    }

    /**
     * isExistStream
     *
     * @param to_id
     * @param stream_type
     * @return boolean
     */
    private boolean isExistStream(String to_id, String stream_type) {
        // Returns false and deletes every stream row for to_id when more than one matches. For
        // example, two rows for "A" are both removed, and addOrSetMessage then inserts a single
        // new row. The result is true for exactly one match, and false for none or for a null or
        // empty cursor.
        boolean result = true;
        Cursor c = dbHelper.query("SELECT count(*) FROM " + Stream + " WHERE " + To_ID + "=? AND " + Owner + "=? AND " +
                Stream_type + "=?", whereArgs(to_id, ChatPreference.getUserId(), stream_type));
        if (c != null && c.moveToFirst()) {
            // The delete matches to_id alone, so stream rows of other types or owners with the
            // same to_id are removed as well.
            if (c.getInt(0) > 1) {
                deleteStream(to_id);
                result = false;
            } else {
                if (c.getInt(0) > 0) {
                    result = true;
                } else
                    result = false;
            }
        } else {
            result = false;
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * isExistGroupMatch
     *
     * @param user_id
     * @param group_id
     * @return boolean
     */
    private boolean isExistGroupMatch(String user_id, String group_id) {
        boolean result = false;
        Cursor c = dbHelper.query("SELECT count(*) FROM " + GroupMatch + " WHERE " + User_ID + "=? AND " + Group_ID + "=?", whereArgs(user_id, group_id));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * addOrSetGroupMatch
     *
     * @param user_id
     * @param group_id
     */
    public void addOrSetGroupMatch(String user_id, String group_id) {
        ContentValues cv = new ContentValues();
        if (user_id != null)
            cv.put(User_ID, user_id);
        if (group_id != null)
            cv.put(Group_ID, group_id);

        // Insert-only: an existing user/group pair is left as is, so repeated calls do not add
        // duplicate memberships.
        if (!isExistGroupMatch(user_id, group_id)) {
            long result = dbHelper.insert(GroupMatch, cv);
            Utility.log("ChatDB", "insertGroupMatch result - " + result);
        }
    }

    /**
     * setReadMessage
     *
     * @param to_id void
     */
    public void setReadMessage(String to_id) {
        // Marks every message with this to_id as "read", for all owners and all types; getStream
        // and getMessageCount stop counting them.
        ContentValues cv = new ContentValues();
        cv.put(Read, "read");
        long result = dbHelper.update(Message, cv, To_ID + "=?", whereArgs(to_id));
        Utility.log("ChatDB", "setRead result - " + result);
    }

    /**
     * setUnReadMessage
     *
     * @param to_id void
     */
    public void setUnReadMessage(String to_id) {
        // Reverses setReadMessage by writing "unread" to every message of this to_id.
        ContentValues cv = new ContentValues();
        cv.put(Read, "unread");
        long result = dbHelper.update(Message, cv, To_ID + "=?", whereArgs(to_id));
        Utility.log("ChatDB", "setUnRead result - " + result);
    }

    /**
     * Moves the send status forward for this conversation, owner and type.
     */
    public void setSendMessage(String msg_id, String to_id, String type_chat, String status) {
        ContentValues cv = new ContentValues();
        cv.put(Send, status);
        // Only rows whose send value is below status and whose id is at or below msg_id change, so
        // a status never moves backward, and earlier messages are updated together with msg_id.
        long result = dbHelper.update(Message, cv, Owner + "=? AND " + To_ID + "=?" +
                " AND " + Message_Type + "=? AND " + Send + "<? AND " + Message_ID + "<=?",
                whereArgs(ChatPreference.getUserId(), to_id, type_chat, status, msg_id));
        Utility.log("ChatDB", "setSendStatus result - " + result);
    }

    /**
     * isExistContact
     *
     * @param user_id
     * @return boolean
     */
    public boolean isExistContact(String user_id) {
        boolean result = false;
        // Shared existence check for addOrSetContact; it gives the same answer as checkFriend.
        Cursor c = dbHelper.query("SELECT count(*) FROM " + EMPLOYEE_TB + " WHERE " + EMPLOYEE_ID + "=?", whereArgs(user_id));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * addOrSetContact
     *
     * @param emp_id
     * @param name
     * @param position
     * @param company
     * @param mobile
     * @param email
     * @param photo_url
     * @param status_id
     * @param status_txt
     * @param salutation
     * @param chat_active
     *            void
     */
    public void addOrSetContact(String emp_id, String name, String position, String company, String mobile, String email,
                                String photo_url, String status_id, String status_txt, String salutation, String chat_active) {
        // A null emp_id makes the call do nothing, because the id is the key used for both the
        // check and the update.
        if (emp_id != null) {
            ContentValues cv = new ContentValues();
            cv.put(EMPLOYEE_ID, emp_id);
            if (name != null)
                cv.put(EMPLOYEE_NAME, name);
            if (position != null)
                cv.put(EMPLOYEE_POSITION, position);
            if (company != null)
                cv.put(EMPLOYEE_COMPANY, company);
            if (mobile != null)
                cv.put(EMPLOYEE_TEL, mobile);
            if (email != null)
                cv.put(EMPLOYEE_EMAIL, email);
            if (photo_url != null)
                cv.put(EMPLOYEE_AVATAR, photo_url);
            if (status_id != null)
                cv.put(EMPLOYEE_STATUS_ID, status_id);
            if (status_txt != null)
                cv.put(EMPLOYEE_STATUS_TXT, status_txt);
            if (salutation != null)
                cv.put(EMPLOYEE_SALUTATION, salutation);
            if (chat_active != null)
                cv.put(EMPLOYEE_CHAT_ACTIVE, chat_active);

            // On update, only the non-null fields change; on insert, the omitted fields keep their
            // column defaults.
            if (isExistContact(emp_id)) {
                long result = dbHelper.update(EMPLOYEE_TB, cv, EMPLOYEE_ID + "=?", whereArgs(emp_id));
                Utility.log("ChatDB", "updateChatContact result - " + result);
            } else {
                long result = dbHelper.insert(EMPLOYEE_TB, cv);
                Utility.log("ChatDB", "insertChatContact result - " + result);
            }
        }
    }

    /**
     * isExistGroupChat
     *
     * @param g_id
     * @return boolean
     */
    private boolean isExistGroupChat(String g_id) {
        boolean result = false;
        Cursor c = dbHelper.query("SELECT count(*) FROM " + GROUPCHAT_TB + " WHERE " + GROUPCHAT_ID + "=?", whereArgs(g_id));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * addOrSetGroupChat
     *
     * @param g_id
     * @param g_name
     * @param desc
     * @param owner
     * @param link
     * @param noti void
     */
    public synchronized void addOrSetGroupChat(String g_id, String g_name, String desc, String owner, String link, String noti) {
        // Null fields are left out, so an update only touches the values supplied.
        if (g_id != null) {
            ContentValues cv = new ContentValues();
            cv.put(GROUPCHAT_ID, g_id);
            if (g_name != null)
                cv.put(GROUPCHAT_NAME, g_name);
            if (desc != null)
                cv.put(GROUPCHAT_DESC, desc);
            if (owner != null)
                cv.put(GROUPCHAT_OWNER, owner);
            if (link != null)
                cv.put(GROUPCHAT_LINK, link);
            if (noti != null)
                cv.put(GROUPCHAT_NOTI, noti);
            // Every add or update stamps uDate with the current time in milliseconds, which
            // getLastGroupId sorts on.
            cv.put(ChatDB.Udate, System.currentTimeMillis());

            if (isExistGroupChat(g_id)) {
                long result = dbHelper.update(GROUPCHAT_TB, cv, GROUPCHAT_ID + "=?", whereArgs(g_id));
                Utility.log("ChatDB", "updateGroupChat result - " + result);
            } else {
                long result = dbHelper.insert(GROUPCHAT_TB, cv);
                Utility.log("ChatDB", "insertGroupChat result - " + result);
            }
        }
    }

    /**
     * changeGroupName
     *
     * @param g_id
     * @param g_name void
     */
    public void changeGroupName(String g_id, String g_name) {
        if (g_id != null) {
            ContentValues cv = new ContentValues();
            // A null g_name is stored as SQL NULL, not skipped.
            cv.put(GROUPCHAT_NAME, g_name);

            // Renaming a group that does not exist does nothing; no row is created.
            if (isExistGroupChat(g_id)) {
                long result = dbHelper.update(GROUPCHAT_TB, cv, GROUPCHAT_ID + "=?", whereArgs(g_id));
                Utility.log("ChatDB", "changeGroupName result - " + result);
            }
        }
    }

    /**
     * isExistNotification
     *
     * @param user_id
     * @return boolean
     */
    private boolean isExistNotification(String user_id) {
        boolean result = false;
        Cursor c = dbHelper.query("SELECT count(*) FROM " + Notification_TB + " WHERE " + User_ID + "=?", whereArgs(user_id));
        if (c != null && c.moveToFirst()) {
            if (c.getInt(0) > 0) {
                result = true;
            }
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * addOrSetNotification
     *
     * @param user_id
     * @param noti    void
     */
    public void addOrSetNotification(String user_id, String noti) {
        // A null or empty user id is ignored. noti is stored as given, and getNotification reads
        // null or empty values as "t".
        if (user_id != null && !user_id.equals("")) {
            ContentValues cv = new ContentValues();
            cv.put(User_ID, user_id);
            cv.put(Notification, noti);

            // One notification row per user, keyed on user_id.
            if (isExistNotification(user_id)) {
                long result = dbHelper.update(Notification_TB, cv, User_ID + "=?", whereArgs(user_id));
                Utility.log("ChatDB", "updateNotification result - " + result);
            } else {
                long result = dbHelper.insert(Notification_TB, cv);
                Utility.log("ChatDB", "insertNotification result - " + result);
            }
        }
    }

    /**
     * deleteResign
     *
     * @param user_id void
     */
    public void deleteResign(String user_id) {
        // Removes every group membership of the user before removing the contact.
        long result1 = dbHelper.delete(GroupMatch, User_ID + "=?", whereArgs(user_id));
        Utility.log("ChatDB", "deleteGroupMatchNotFixGroup result - " + result1);
        // deleteContact also marks the user's messages read, so they no longer show as unread.
        deleteContact(user_id);
    }

    /**
     * deleteMessage
     *
     * @param ref_id void
     */
    public void deleteMessage(String ref_id) {
        // Deletes by ref_id for all owners.
        long result = dbHelper.delete(Message, Ref_ID + "=?", whereArgs(ref_id));
        Utility.log("ChatDB", "deleteMessage result - " + result);
    }

    /**
     * deleteAllMessage
     *
     * @param user_id void
     */
    public void deleteAllMessage(String user_id) {
        // Deletes messages by to_id, then the stream rows for the same id, so the conversation
        // disappears from the stream list as well.
        long result = dbHelper.delete(Message, To_ID + "=?", whereArgs(user_id));
        deleteStream(user_id);
        Utility.log("ChatDB", "deleteAllMessage result - " + result);
    }

    /**
     * deleteContact
     *
     * @param user_id void
     */
    public void deleteContact(String user_id) {
        long result = dbHelper.delete(EMPLOYEE_TB, EMPLOYEE_ID + "=?", whereArgs(user_id));
        Utility.log("ChatDB", "deleteContact result - " + result);
        // Marks the contact's conversation read so that leftover messages do not keep adding to
        // the unread counts.
        setReadMessage(user_id);
    }

    /**
     * deleteStream
     *
     * @param user_id void
     */
    public void deleteStream(String user_id) {
        // Deletes by to_id only, across every owner and stream type.
        long result = dbHelper.delete(Stream, To_ID + "=?", whereArgs(user_id));
        Utility.log("ChatDB", "deleteStream result - " + result);
    }

    /**
     * deleteGroupMatch
     *
     * @param user_id
     * @param group_id void
     */
    public void deleteGroupMatch(String user_id, String group_id) {
        long result = dbHelper.delete(GroupMatch, User_ID + "=? AND " + Group_ID + "=?", whereArgs(user_id, group_id));
        Utility.log("ChatDB", "deleteGroupMatch result - " + result);
        // After the member leaves, the group conversation's messages are marked read.
        setReadMessage(group_id);
    }

    /**
     * deleteGroup
     *
     * @param group_id void
     */
    public void deleteGroup(String group_id) {
        // Removes only the GroupTB row; GroupMatch memberships for this group stay.
        long result = dbHelper.delete(GROUPCHAT_TB, GROUPCHAT_ID + "=?", whereArgs(group_id));
        Utility.log("ChatDB", "delteGroup result - " + result);
    }

    /**
     * Builds selection arguments with String.valueOf, so a null value becomes the text "null" and
     * matches only rows holding that literal, never SQL NULL.
     */
    private static String[] whereArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * clearGroup
     * void
     */
    public void clearGroup() {
        // A null condition deletes every row, emptying both group tables.
        long result1 = dbHelper.delete(GROUPCHAT_TB, null);
        long result2 = dbHelper.delete(GroupMatch, null);
        Utility.log("ChatDB", "clearGroup result group - " + result1 + " groupmatch - " + result2);
    }

    /**
     * convertCursor2List
     *
     * @param c
     * @return
     */
    private Vector<HashMap<String, String>> convertCursor2List(Cursor c) {
        // Returns null for a null cursor and an empty list for a cursor with no rows; callers such
        // as getFriendName call size() on the result directly.
        Vector<HashMap<String, String>> result = null;
        if (c != null) {
            result = new Vector<HashMap<String, String>>();
            int j = 0;
            // Each row becomes one map from column name to string value, in cursor order.
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String[] columnName = c.getColumnNames();
                    HashMap<String, String> hm = new HashMap<String, String>();
                    for (j = 0; j < columnName.length; j++) {
                        // uDate and cDate are read as long and turned into decimal strings, so a
                        // DOUBLE timestamp comes back without a fractional part.
                        if (columnName[j].equals(Udate) || columnName[j].equals(Cdate)) {
                            hm.put(columnName[j], "" + c.getLong(c.getColumnIndexOrThrow(columnName[j])));
                        } else {
                            // A column that fails to read is skipped, so its key is simply missing
                            // from that row's map.
                            try {
                                hm.put(columnName[j], c.getString(c.getColumnIndexOrThrow(columnName[j])));
                            } catch (Exception e) {
                            }
                        }

                    }
                    // END for

                    result.add(hm);

                    c.moveToNext();
                } // END while
            } // END if check c moveToFirst
        } // END if check c null

        return result;
    } // END Method convertCursor2List

    /**
     * convertCursor2ListOldMessage
     *
     * @param c
     * @param vData
     * @return
     */
    private Vector<HashMap<String, String>> convertCursor2ListOldMessage(Cursor c, Vector<HashMap<String, String>> vData) {
        // Same row-to-map conversion as convertCursor2List, but each map goes to the front of
        // vData, and getString errors are not caught here.
        if (c != null) {
            int j = 0;
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String[] columnName = c.getColumnNames();
                    HashMap<String, String> hm = new HashMap<String, String>();
                    for (j = 0; j < columnName.length; j++) {
                        if (columnName[j].equals(Udate) || columnName[j].equals(Cdate)) {
                            hm.put(columnName[j], "" + c.getLong(c.getColumnIndexOrThrow(columnName[j])));
                        } else {
                            hm.put(columnName[j], c.getString(c.getColumnIndexOrThrow(columnName[j])));
                        }
                    }
                    // END for

                    // older messages go to the front
                    vData.add(0, hm);

                    c.moveToNext();
                } // END while
            } // END if check c moveToFirst
        } // END if check c null

        // Returns the same vData list the caller passed in, now holding the new rows.
        return vData;
    } // END Method

    /************************************************
     * Database Helper Class
     */
    public class DataBaseHelper extends SQLiteOpenHelper {

        /**
         * File name under the app's database directory, used by every path lookup in the helper.
         */
        private String dbName = "";

        /**
         * Direct read-write handle used by all CRUD calls; it is separate from the connection
         * SQLiteOpenHelper manages.
         */
        private SQLiteDatabase database = null;

        /**
         * Used for database paths and asset access.
         */
        private final Context context;

        public DataBaseHelper(Context context, String dbName) {
            // Version 1 with empty onCreate and onUpgrade: the schema is built by createTables,
            // not by SQLiteOpenHelper's version mechanism.
            super(context, dbName, null, 1);
            this.dbName = dbName;
            this.context = context;
        }

        /**
         * True only when the direct handle exists and is open; the ChatDB constructor uses this to
         * decide whether to reuse the helper.
         */
        protected boolean isOpen() {
            return (database != null && database.isOpen());
        }

        /**
         * Closes the handle and removes the database file; any error is swallowed.
         */
        protected void deleteDatabase() {
            try {
                if (database != null)
                    database.close();
                String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
                File dbFile = new File(fullPath);
                if (dbFile.exists()) {
                    dbFile.delete();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Create DataBase
         */
        protected void createDataBase() throws IOException {

            // When the file exists, the schema is assumed to be present and no tables are created.
            boolean dbExist = checkDataBase();

            if (dbExist) {
                // Database is already exists
            } else {
                // Create empty database
                this.getReadableDatabase();
                // getReadableDatabase has just created the empty file; an exception while creating
                // the tables is swallowed here.
                try {
                    // Create the tables
                    createTables();
                } catch (Exception e) {
                }
            } // END if
        } // END Method createDataBase()

        /**
         * Creates the six chat tables on a new read-write handle, then closes that handle, so
         * openDataBase must run afterward before any CRUD call.
         */
        private void createTables() {
            String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
            try {
                // Opens the connection managed by SQLiteOpenHelper; the field is then replaced
                // with a direct handle opened from the file path.
                database = this.getWritableDatabase();
                database = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READWRITE);

                //Create Table
                String create_message = "CREATE TABLE " + Message + " (" + Message_ID +
                        " VARCHAR(50) NOT NULL ," + Ref_ID + " VARCHAR(50), " + Message_Type +
                        " VARCHAR(15), " + From_ID + " VARCHAR(50), " + From_Name + " VARCHAR(50), " +
                        To_ID + " VARCHAR(50), " + Text + " VARCHAR(200)," + Link + " VARCHAR(50)," +
                        Link_Type + " VARCHAR(15), " + Read + " INTEGER DEFAULT 0, " + Send +
                        " INTEGER DEFAULT 0," + Cdate + " DOUBLE, " + Udate + " DOUBLE, " + Sequence_ID + " DOUBLE DEFAULT 0, \"" +
                        To_Name + "\" TEXT, \"" + Owner + "\" TEXT, \"" + Friend_Read + "\" TEXT DEFAULT (0), \"" + ChatDB.Thumb_Url + "\" TEXT )";
                // read and send are declared INTEGER DEFAULT 0, but the rest of this class writes
                // the strings "read" and "unread" into read.
                database.execSQL(create_message);

                String create_stream = "CREATE TABLE " + Stream + " (" + Stream_ID +
                        " VARCHAR(50) NOT NULL ," + Ref_ID + " VARCHAR(50), " + Stream_type +
                        " VARCHAR(15), " + From_ID + " VARCHAR(50), " + From_Name + " VARCHAR(50), " +
                        To_ID + " VARCHAR(50), " + Title + " VARCHAR(50), " + Detail +
                        " VARCHAR(200), " + Cdate + " DOUBLE, " + Udate + " DOUBLE, " +
                        "unreadCount INTEGER DEFAULT 0, \"" +
                        To_Name + "\" TEXT, \"" +
                        Owner + "\" TEXT)";
                database.execSQL(create_stream);

                String create_group_match = "CREATE TABLE \"" + GroupMatch + "\" (\"" + User_ID + "\" TEXT, \"" + Group_ID + "\" TEXT)";
                database.execSQL(create_group_match);

                String create_notification = "CREATE TABLE \"" + Notification_TB + "\" (\"" + User_ID + "\" TEXT, \"" + Notification + "\" CHAR(1))";
                database.execSQL(create_notification);

                String create_contact = "CREATE TABLE \"" + EMPLOYEE_TB + "\" (\"" + EMPLOYEE_ID + "\" TEXT," + "\"" + EMPLOYEE_NAME
                        + "\" ," + "\"" + EMPLOYEE_POSITION + "\" ," + "\"" + EMPLOYEE_COMPANY + "\" ," + "\"" + EMPLOYEE_TEL + "\" ,"
                        + "\"" + EMPLOYEE_EMAIL + "\" ," + "\"" + EMPLOYEE_AVATAR + "\" "
                        + " DEFAULT (null) ," + "\"" + EMPLOYEE_STATUS_ID + "\" ," + "\"" + EMPLOYEE_STATUS_TXT + "\" ," + "\"" + EMPLOYEE_SALUTATION
                        + "\" , \"" + EMPLOYEE_CHAT_ACTIVE + "\")";
                database.execSQL(create_contact);

                String create_group = "CREATE TABLE \"" + GROUPCHAT_TB + "\" (\"" + GROUPCHAT_ID + "\" TEXT, \"" + GROUPCHAT_NAME + "\" TEXT, \"" + GROUPCHAT_OWNER + "\" TEXT, \"" + GROUPCHAT_LINK + "\" TEXT, \"" + GROUPCHAT_DESC + "\" TEXT, \"" + GROUPCHAT_NOTI + "\" TEXT, " + " \"" + Udate + "\" DOUBLE)";
                database.execSQL(create_group);

                // The handle is closed once all tables exist. An SQLException partway through is
                // printed, and the tables created before it remain.
                if (database != null) {
                    database.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } // END Method


        /**
         * Runs table creation again against the existing file.
         */
        protected void reCopyDataBase() {

            createTables();
        }

        /**
         * Check if the Database is exists
         *
         * @return true or false
         */
        private boolean checkDataBase() {
            SQLiteDatabase checkDB = null;
            try {
                String fullPath = context.getDatabasePath(dbName).getAbsolutePath();
                Log.e("DataBaseHelper", "fullPath = " + fullPath);
                // A read-only open that succeeds proves the file exists and is a usable database.
                checkDB = SQLiteDatabase.openDatabase(fullPath, null, SQLiteDatabase.OPEN_READONLY);

            } catch (SQLiteException e) {
                // Database doesn't exist
                Log.w(this.getClass().getSimpleName(), e.getMessage());
            } // END try

            // A handle that opened is closed right away, because the check only needs to know that
            // the file opens.
            if (checkDB != null) {
                // close database
                checkDB.close();
                checkDB = null;
            } else {
                // fall back to checking whether the file exists
                if (!FileUtil.isExternalPathExist(context.getDatabasePath(dbName).getAbsolutePath())) {
                    // Returns false only when the open failed and FileUtil also reports that no
                    // file is at the database path.
                    return false;
                }
            } // END if

            return true;
        }

        /**
         * Copy the database from assets
         *
         * @throws java.io.IOException void
         */
        private void copyDataBase() throws IOException { // write file
            // read file
            InputStream is = context.getAssets().open(dbName);
            // write file
            String outPath = context.getDatabasePath(dbName).getAbsolutePath();
            // Overwrites whatever file is already at the database path.
            OutputStream os = new FileOutputStream(outPath);
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            // Close the streams
            os.flush();
            os.close();
            is.close();

            // Table creation runs on the copied file after the copy.
            createTables();
        }


        /**
         * Open the Database
         *
         * @throws android.database.SQLException void
         */
        protected void openDataBase() throws SQLException {
            String myPath = context.getDatabasePath(dbName).getAbsolutePath();
            // Read-write handle used by every CRUD method; without it, insert, update, delete and
            // query would open it themselves.
            database = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
        } // END openDataBase();


        /**
         * Closes the direct handle first, then the connection SQLiteOpenHelper manages, so both
         * are released.
         */
        @Override
        public synchronized void close() {
            if (database != null)
                database.close();
            super.close();
        } // END Method

        /**
         * Empty because the schema comes from createTables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * insert
         *
         * @param table
         * @param cv
         * @return row id
         */
        public synchronized long insert(String table, ContentValues cv) {
            long insert = -1;
            try {
                // The handle is reopened lazily if closeDatabase or createTables has closed it.
                if (database == null || !database.isOpen()) {
                    openDataBase();
                }
                insert = database.insert(table, null, cv);
            } catch (Exception e) {
                // On any failure, the helper builds the database if it is missing, reopens, and
                // retries the insert once; a second failure propagates to the caller. A successful
                // insert returns the new row id, and -1 stays the value when the insert fails
                // without throwing.
                try {
                    createDataBase();
                } catch (IOException e1) {
                } // END catch
                openDataBase();
                insert = database.insert(table, null, cv);
            }

            return insert;
        } // END Method insert(String table, ContentValues cv)

        /**
         * update
         *
         * @param table
         * @param cv
         * @param condition
         * @return number of rows updated
         */
        public synchronized long update(String table, ContentValues cv, String condition) {
            // Public form of update with no bound arguments, so the condition must hold any
            // literal values inline.
            return update(table, cv, condition, null);
        } // END Method update(String table, ContentValues cv, String condition)

        /**
         * Follows the same open, retry-once pattern as insert; the result is the number of rows
         * changed.
         */
        private synchronized long update(String table, ContentValues cv, String condition, String[] conditionArgs) {
            long update = -1;
            try {
                if (database == null || !database.isOpen()) {
                    openDataBase();
                }
                update = database.update(table, cv, condition, conditionArgs);
            } catch (Exception e) {
                // The IOException from createDataBase is ignored, and the database is reopened
                // regardless.
                try {
                    createDataBase();
                } catch (IOException e1) {
                } // END catch
                openDataBase();
                update = database.update(table, cv, condition, conditionArgs);
            }

            return update;
        }

        /**
         * delete
         *
         * @param table
         * @param condition
         * @return number of rows deleted
         */
        public synchronized int delete(String table, String condition) {
            // A null condition removes every row in the table, which clearGroup relies on.
            return delete(table, condition, null);
        } // END Method

        /**
         * Same open, rebuild and retry-once pattern; returns the number of rows deleted.
         */
        private synchronized int delete(String table, String condition, String[] conditionArgs) {
            int delete = -1;
            try {
                if (database == null || !database.isOpen()) {
                    openDataBase();
                }

                delete = database.delete(table, condition, conditionArgs);
            } catch (Exception e) {
                try {
                    createDataBase();
                } catch (IOException e1) {
                } // END catch
                openDataBase();
                delete = database.delete(table, condition, conditionArgs);
            }

            return delete;
        }

        /**
         * query
         *
         * @param queryString
         * @return Cursor
         */
        public synchronized Cursor query(String queryString) {
            // Raw SQL with no bound arguments.
            return query(queryString, null);
        } // END Method

        /**
         * Returns an open cursor, possibly null; the caller must close it, and each caller in
         * ChatDB does so after converting or reading it.
         */
        private synchronized Cursor query(String queryString, String[] selectionArgs) {
            Cursor cursor = null;
            try {
                if (database == null || !database.isOpen()) {
                    openDataBase();
                }

                // Positional ? placeholders in queryString are bound from selectionArgs in order.
                cursor = database.rawQuery(queryString, selectionArgs);
            } catch (Exception e) {
                // On failure, the database is built if missing, reopened, and the query retried
                // once.
                try {
                    createDataBase();
                } catch (IOException e1) {
                } // END catch
                openDataBase();
                cursor = database.rawQuery(queryString, selectionArgs);
            }

            return cursor;
        }

        /**
         * Runs on the direct handle without reopening it, so openDataBase must already have run.
         */
        public void execSQL(String sql) {
            database.execSQL(sql);
        } // END Method execSQL(String sql)

        /**
         * get Database
         *
         * @return SQLiteDatabase
         */
        public SQLiteDatabase getDatabase() {
            return database;
        } // END Method getDatabase()

        /**
         * Deletes all rows from the named table; the table name is joined into the SQL unquoted.
         */
        public void clearTable(String table) {
            this.execSQL("DELETE FROM " + table);
        } // END Method clearTable(String table)

        /**
         * Creates a VERSION table with two nullable integer columns; as plain CREATE TABLE, it
         * fails if the table already exists.
         */
        public void createTableVersion() {
            this.execSQL("CREATE TABLE [VERSION] (" + "[APP_VERSION] INTEGER  NULL," + "[DB_VERSION] INTEGER  NULL" + ")");
        }

    } // END Class

} // END Class
