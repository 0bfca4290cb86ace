package com.wellero.android.hrchat;

/**
 * Callback for group sync, create, invite and leave results. The string constants name these
 * events, and groupFail receives an event name plus the group id.
 */
public interface GroupListener {
	public final static String GROUP_SYNC = "sync";
	public final static String GROUP_CREATE = "create";
	public final static String GROUP_INVITE = "invite";
	public final static String GROUP_LEAVE = "leave";

	void groupSync(boolean isSuccess);
	void groupCreate(String groupId);
	void groupInvite(String groupId);
	void groupLeave(String groupId);
	void groupFail(String event, String groupId);
}
