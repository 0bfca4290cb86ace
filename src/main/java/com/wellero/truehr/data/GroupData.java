/*
 * Builds a singleton list of chat groups from the chat database, pairing each group's stored
 * fields with its members converted to contacts. Loading happens once, in the constructor, and
 * newInstance rebuilds the list from the database.
 */
package com.wellero.truehr.data;

import com.wellero.android.hrchat.data.ChatDB;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.HashMap;
import java.util.Vector;

public class GroupData {

	public Vector<Group> group;
	
	private static GroupData self;
	
	public static void newInstance() {
		self = new GroupData();
	}
	
	public static GroupData getInstance() {
		if(self == null) {
			newInstance();
		}
		return self;
	}
	
	public GroupData() {
		group = new Vector<Group>();
		loadFromChatDB();
	}
	
	// Builds the groups and their members from the chat database
	private void loadFromChatDB() {
		Vector<HashMap<String, String>> dbTemp = ChatDB.getInstance().getGroupChat();

		for(int i = 0 ; i < dbTemp.size() ; i++ ){
			HashMap<String, String> hData = dbTemp.get(i);
			Group tmp = new Group();
			tmp.data = hData;
			Vector<HashMap<String, String>> groupContacts = ChatDB.getInstance()
					.getGroupMember(hData.get("id"));
			// A null member list for any group stops the whole load, so that group and every later
			// one are left out.
			if(groupContacts==null) break;
			int groupMemberLength = groupContacts.size();
			for (int j = 0; j < groupMemberLength; j++) {
				tmp.contact.add(TrueHrUtils.convertHashMap2Contact(groupContacts.get(j)));
			}
			group.add(tmp);
		}		
	}

}
