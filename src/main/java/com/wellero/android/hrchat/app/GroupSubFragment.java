/*
 * Shows one level of a group hierarchy: an owner card above a list of sub-groups and members,
 * loaded from the hierarchy web service for the id given to setSubGroup. onCreateView builds the
 * views and starts the request. The connection callback parses the JSON on the UI thread into
 * hOwner and vGroup, and GroupAdapter renders vGroup as rows with alternating colours. Clicks on
 * the owner card, a group name, a group chat icon or a member row are not acted on here; each is
 * forwarded to the ItemListener with the clicked view's id and a small data map. setSubGroup must
 * be called before the view is created, because onCreateView reads sub_id at once; the listener is
 * read only when a click fires.
 */
package com.wellero.android.hrchat.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.android.dialog.ToolAlertDialog;
import com.wellero.android.dialog.ToolProgressDialog;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.connection.Connection;
import com.wellero.android.hrchat.data.ChatPreference;
import com.wellero.android.hrchat.data.ChatResource;
import com.wellero.android.hrchat.util.IOUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps its sub-group id and listener in plain fields set by setters rather than in fragment
 * arguments, so both are unset after the no-argument constructor runs.
 */
@SuppressLint("ValidFragment")
public class GroupSubFragment extends Fragment {
	/**
	 * JSON and map key that names each list item's kind; only the values group and member are
	 * kept.
	 */
	private final String									KEY_TYPE = "type"; 

	/**
	 * Keys found in group entries of the response; KEY_GROUP_NAME is copied into the row map that
	 * the adapter shows.
	 */
	private final String									KEY_CHANNEL_ID = "channel_id",  
															KEY_HIERARCHY = "hierarchy",
															KEY_NUM_SUB = "num_sub",
															KEY_GROUP_NAME = "hgroup_name";

	/**
	 * Keys shared by the owner object and member items, reused unchanged as map keys.
	 */
	private final String									KEY_MEMBER_NAME = "fullname",
															KEY_POSITION = "position",
															KEY_AVATAR = "photo";

	/**
	 * Public so callers can read the maps passed to onClickItem; the activity's literal keys
	 * hgroup_id and user_id must stay equal to these values.
	 */
	public static final String
															KEY_GROUP_ID = "hgroup_id",
															KEY_USER_ID = "user_id";

	/**
	 * Set in onAttach; used as the context for the request, dialogs and inflation, and to post
	 * work to the UI thread.
	 */
	private Activity 										activity;

	private ItemListener 									listener;
	private GroupAdapter 									adapter;
	private LinearLayout 									owner_layout,
															line_owner;
	private ListView 										list_group;
	/**
	 * Owner from the last response that had a complete owner object; a later failed owner parse
	 * leaves the earlier value in place.
	 */
	public HashMap<String, String>							hOwner;
	/**
	 * Backing list for GroupAdapter; each map holds the type plus either the group id and name or
	 * the user id, name, position and photo.
	 */
	public Vector<HashMap<String, String>> 					vGroup;
	
	/**
	 * Group id to load; it is also overwritten when a group row is clicked, so a later
	 * onCreateView loads that group.
	 */
	private String 											sub_id;
	/**
	 * Replaced by each request; the callbacks dismiss whichever dialog is current.
	 */
	private ToolProgressDialog 								progressLoad;

	public GroupSubFragment(){
		adapter = null;
		listener = null;
		hOwner = null;
		sub_id = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before onCreateView, so the adapter reports zero rows until the first response
		// is parsed.
		vGroup = new Vector<HashMap<String, String>>();
		adapter = new GroupAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View group_sub_layout = inflater.inflate(R.layout.group_sub_layout, container, false);
		
		list_group = (ListView) group_sub_layout.findViewById(R.id.group_sub_layout_list);
		owner_layout = (LinearLayout) group_sub_layout.findViewById(R.id.group_sub_layout_owner);
		line_owner = (LinearLayout) group_sub_layout.findViewById(R.id.group_sub_layout_line_owner); 
		// Hidden until parserSubGroup finds a complete owner.
		owner_layout.setVisibility(View.GONE);
		
		list_group.setAdapter(adapter);
		list_group.setDividerHeight(0);
		
		// Runs on every view creation, including a return from the back stack; until the new
		// response is parsed, the earlier rows stay in vGroup.
		connectionHierarchyInfo(sub_id);
		
		return group_sub_layout;
	}

	@Override
	public void onResume() {
		// Marks this screen as the current target before super runs, then checks the chat login.
		ChatResource.TARGET_CLASS = ChatResource.CLASS_GROUP_SUB;
		AgentChat.checkLoginXMPP();
		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Stored here for connectionHierarchyInfo, which runs later, from onCreateView.
		this.activity = activity;
		
	}

	/**
	 * Must be called before the view is created; otherwise string concatenation puts the text null
	 * into the request as the group id.
	 */
	public void setSubGroup(String sub_id) {
		this.sub_id = sub_id;
	}
	
	public void setItemListener(ItemListener listener){
		this.listener = listener;
	}
	
	/**
	 * Shows a progress dialog, then fetches the group's owner and items; every outcome dismisses
	 * the dialog.
	 */
	private void connectionHierarchyInfo(final String sub_id) {
		progressLoad = ToolProgressDialog.show(activity, "Direct Sales Tracking", "Loading...");
		
		// Carries the current user's id and the group id under the hgroup_id key.
		final String url = "http://api.service.example/rest/?method=getHierarchyInfo&format=json&user_id="
				+ ChatPreference.getUserId() +
				"&" + KEY_GROUP_ID + "=" + sub_id; 
		
		Connection conn = new Connection(activity, url);
		conn.setConnectionListener(new Connection.ConnectionListener() {
			@Override
			public void onConnected(InputStream in) {
				String str = IOUtils.readStringFromInputStream(in);
				
				// Stays empty if the response has no code field, so a body such as {} takes the
				// error branch below.
				String code = "";
				try {
					final JSONObject json = new JSONObject(str);

					try{
						code = json.getString("code");
					}catch(Exception e){}
					
					if (code.equals("200")) {
						// Posted before the refresh runnable below; both go through runOnUiThread
						// in order, so notifyDataSetChanged sees the rebuilt vGroup.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								parserSubGroup(json);
							}
						});
					}else{
						// Each failure path logs with its own tag; this one means the body was
						// valid JSON but the code was not 200.
						String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchyInfo"), code, "B",url,str);
						ToolAlertDialog.alert(activity, "Error get hierarchy info\n"+log_notice);
					}
					
					// Runs after both success and a non-200 code, closing the dialog and redrawing
					// the list.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(progressLoad!=null){
								progressLoad.dismiss();
							}

							list_group.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// Reached when the body is not valid JSON or a step above throws; the dialog
					// is dismissed here directly.
					if(progressLoad!=null){
						progressLoad.dismiss();
					}
					String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchyInfo"), code, "A",url,str);
					ToolAlertDialog.alert(activity, "Error get hierarchy info\n"+log_notice);
				}
			}

			@Override
			public void onConnectFailed(final int errorCode, final String error) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The numeric error code is turned into text for the log.
						String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchyInfo"), errorCode+"", "H",url,error);
						
						if(progressLoad!=null){
							progressLoad.dismiss();
						}
						ToolAlertDialog.alert(activity, error+"\n"+log_notice);
					}
				});
			}
		});
		conn.connect();
	}
	
	/**
	 * Runs on the UI thread because it touches views. Owner and list are parsed independently: a
	 * missing owner hides the card but the list still loads, and a missing lists object leaves
	 * vGroup empty.
	 */
	private void parserSubGroup(JSONObject json) {
		vGroup.removeAllElements();
		
		try{
			// Drops the card from a previous response before the new one is added.
			owner_layout.removeAllViews();
		}catch(Exception e){}
		
		try {
			//owner
			JSONObject jsonOwner = json.getJSONObject("owner");
			// Declared final so the click handler below can send this id later.
			final String user_id = jsonOwner.getString(KEY_USER_ID);
			String name = jsonOwner.getString(KEY_MEMBER_NAME);
			String position = jsonOwner.getString(KEY_POSITION);
			String avatar = jsonOwner.getString(KEY_AVATAR);
			
			hOwner = new HashMap<String, String>();
			hOwner.put(KEY_USER_ID, user_id);
			hOwner.put(KEY_MEMBER_NAME, name);
			hOwner.put(KEY_POSITION, position);
			hOwner.put(KEY_AVATAR, avatar);
			
			// Reuses the list row layout for the owner card, showing only its contact part.
			View vOwner = LayoutInflater.from(activity).inflate(R.layout.group_element, null);
			LinearLayout 
					group_layout = (LinearLayout) vOwner.findViewById(R.id.group_element_layout_group),
					contact_layout = (LinearLayout) vOwner.findViewById(R.id.group_element_layout_contact);
			ImageView imvAvatar = (ImageView) vOwner.findViewById(R.id.group_element_imv_contact_avatar);
			TextView 
					txtContactName = (TextView) vOwner.findViewById(R.id.group_element_txt_contact_name),
					txtContactPosition = (TextView) vOwner.findViewById(R.id.group_element_txt_contact_desc);
			
			group_layout.setVisibility(View.GONE);
			contact_layout.setVisibility(View.VISIBLE);
			
			ImageLoader.getInstance().displayImage(avatar, imvAvatar, AgentChat.options);
			txtContactName.setText(hOwner.get(KEY_MEMBER_NAME));
			txtContactPosition.setText(hOwner.get(KEY_POSITION));
		
			owner_layout.setVisibility(View.VISIBLE);
			line_owner.setVisibility(View.VISIBLE);
			owner_layout.addView(vOwner);
			// v here is owner_layout, so the listener gets that layout's id and a map holding only
			// user_id.
			owner_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HashMap<String, String> hData = new HashMap<String, String>();
					hData.put(KEY_USER_ID, user_id);
					
					if (listener != null) {
						listener.onClickItem(v.getId(), hData);
					}
				}
			});
			
		} catch (Exception e) {
			// Any missing owner field hides both the card and its divider line.
			owner_layout.setVisibility(View.GONE);
			line_owner.setVisibility(View.GONE);
		}
		
		try {
			JSONObject jsonList = json.getJSONObject("lists");
			
			JSONArray jsonItems = jsonList.getJSONArray("item");
			// A missing field in an item ends the loop there: earlier items stay in vGroup and
			// later ones are dropped, so a bad third item leaves two rows.
			for (int i = 0; i < jsonItems.length(); i++) {
				JSONObject jsonItem = jsonItems.getJSONObject(i);
				
				String type = jsonItem.getString(KEY_TYPE);

				// An item whose type is neither "group" nor "member" is left out.
				HashMap<String, String> hData = new HashMap<String, String>();
				if (type.equals("group")) {
					String g_id = jsonItem.getString(KEY_GROUP_ID);
					String g_name = jsonItem.getString(KEY_GROUP_NAME);

					hData.put(KEY_TYPE, type);
					hData.put(KEY_GROUP_ID, g_id);
					hData.put(KEY_GROUP_NAME, g_name);

				}else if(type.equals("member")){
					String user_id = jsonItem.getString(KEY_USER_ID);
					String m_name = jsonItem.getString(KEY_MEMBER_NAME);
					String position = jsonItem.getString(KEY_POSITION);
					String avatar = jsonItem.getString(KEY_AVATAR);
					
					hData.put(KEY_TYPE, type);
					hData.put(KEY_USER_ID, user_id);
					hData.put(KEY_MEMBER_NAME, m_name);
					hData.put(KEY_POSITION, position);
					hData.put(KEY_AVATAR, avatar);
				}
				// hData is empty only when the type is unknown.
				if (!hData.isEmpty()) {
					vGroup.addElement(hData);
				}
			}
		} catch (Exception e) {}
	}

	
	/**
	 * Reads vGroup directly; getItemId simply returns the position.
	 */
	class GroupAdapter extends BaseAdapter{

		public GroupAdapter(){
		}
		
		@Override
		public int getCount() {
			return vGroup.size();
		}

		@Override
		public HashMap<String, String> getItem(int position) {
			return vGroup.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every visibility, text, background and click listener is set
			// again on each call for the current item.
			final viewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.group_element, null, false);
				holder = new viewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (viewHolder) convertView.getTag();
			}

			final HashMap<String, String> hGroup = vGroup.elementAt(position);
			
			// parserSubGroup adds only maps whose type is group or member, so one of the two
			// branches below always runs.
			String type = hGroup.get(KEY_TYPE);
			
			if(type.equals("group")){
				holder.group_layout.setVisibility(View.VISIBLE);
				holder.contact_layout.setVisibility(View.GONE);
				holder.txtGroupName.setText(hGroup.get(KEY_GROUP_NAME));
				
				// Colours alternate over all rows, groups and members alike: positions 0, 2 and 4
				// are white, and 1 and 3 are gray.
				if(position % 2 == 0){
					holder.group_layout.setBackgroundResource(R.drawable.tab_white);
				}
				else{
					holder.group_layout.setBackgroundResource(R.drawable.tab_gray);
				}
				
				ImageView imvChat = (ImageView) convertView.findViewById(R.id.group_element_imv_chat);
				// The icon and the group name send the same map but different view ids, which the
				// activity uses to choose between a group chat and opening the sub-group.
				imvChat.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(hGroup.get(KEY_GROUP_ID)!=null) {
							 // Also sets this fragment's sub_id to the clicked group.
							 sub_id = hGroup.get(KEY_GROUP_ID);
							 
							 HashMap<String, String> hData = new HashMap<String, String>();
							 hData.put(KEY_GROUP_ID, sub_id);
							 
							 if(listener!=null){
								listener.onClickItem(v.getId(), hData);
							 }
						}
					}
				});
				
				holder.txtGroupName.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(hGroup.get(KEY_GROUP_ID)!=null) {
							 sub_id = hGroup.get(KEY_GROUP_ID);
							 
							 HashMap<String, String> hData = new HashMap<String, String>();
							 hData.put(KEY_GROUP_ID, sub_id);
							 
							 if(listener!=null){
								listener.onClickItem(v.getId(), hData);
							 }
						}
					}
				});
				
			}else if(type.equals("member")){
				holder.group_layout.setVisibility(View.GONE);
				holder.contact_layout.setVisibility(View.VISIBLE);
				
				ImageLoader.getInstance().displayImage(hGroup.get(KEY_AVATAR), holder.imvAvatar, AgentChat.options);
				holder.txtContactName.setText(hGroup.get(KEY_MEMBER_NAME));
				holder.txtContactPosition.setText(hGroup.get(KEY_POSITION));
				
				// The avatar frame image changes with the row colour.
				ImageView frame = (ImageView) convertView.findViewById(R.id.group_element_imv_contact_frame);
				if(position % 2 == 0){
					holder.contact_layout.setBackgroundResource(R.drawable.tab_white);
					frame.setImageResource(R.drawable.frameuser_tab_white);
				}
				else{
					holder.contact_layout.setBackgroundResource(R.drawable.tab_gray);
					frame.setImageResource(R.drawable.frameuser_tab_gray);
				}
				
				// Sends group_element_layout_contact as the id, with the member's user_id.
				holder.contact_layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(hGroup.get(KEY_USER_ID)!=null) {
							String user_id = hGroup.get(KEY_USER_ID);
							
							HashMap<String, String> hData = new HashMap<String, String>();
							hData.put(KEY_USER_ID, user_id);
							
							if(listener!=null){
								listener.onClickItem(v.getId(), hData);
							}
						}
					}
				});
			}
	
			return convertView;
		}
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated layout and stored as that view's
	 * tag.
	 */
	class viewHolder{
		private LinearLayout 
				group_layout = null,
				contact_layout = null;

		private TextView txtGroupName= null;
		
		private ImageView 
				imvChat = null,
				imvAvatar = null;
		
		private TextView 
				txtContactName = null,
				txtContactPosition = null;
		
		public viewHolder(View view){
			group_layout = (LinearLayout) view.findViewById(R.id.group_element_layout_group);
			txtGroupName = (TextView) view.findViewById(R.id.group_element_txt_group_name);
			imvChat = (ImageView) view.findViewById(R.id.group_element_imv_chat);
			
			contact_layout = (LinearLayout) view.findViewById(R.id.group_element_layout_contact);
			imvAvatar = (ImageView) view.findViewById(R.id.group_element_imv_contact_avatar);
			txtContactName = (TextView) view.findViewById(R.id.group_element_txt_contact_name);
			txtContactPosition = (TextView) view.findViewById(R.id.group_element_txt_contact_desc);
			
		}
	}
}
