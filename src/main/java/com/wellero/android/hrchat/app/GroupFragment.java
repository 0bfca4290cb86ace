/*
 * Loads the user's group hierarchy from a REST endpoint and lists the groups. onCreate makes the
 * group vector and adapter once, and each onCreateView binds them to a new ListView and starts the
 * request behind a progress dialog. A 200 response is parsed on the UI thread into one six-field
 * map per group, then the list is refreshed. Other codes, bad JSON and connection failures are
 * logged through the chat log report and shown in an alert. Tapping a group's name or chat icon
 * sends its group id to the item listener.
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

@SuppressLint("ValidFragment")
public class GroupFragment extends Fragment {

	/**
	 * Public because the maps handed to the listener on a click carry the group id under this key.
	 */
	public static final String KEY_GROUP_ID = "hgroup_id";
	/********************************************************/
	// Variable Value Name api getHierarchy
	/********************************************************/
	private final String KEY_CHANNEL_ID = "channel_id";
	private final String KEY_USER_ID = "user_id";
	private final String KEY_HIERARCHY = "hierarchy";
	private final String KEY_NUM_SUB = "num_sub";
	private final String KEY_GROUP_NAME = "hgroup_name";
	
	public Vector<HashMap<String, String>> vGroup;
	
	private ListView list_group;
	private GroupAdapter adapter = null;
	private Activity activity;
	
	private ItemListener listener = null;
	
	private ToolProgressDialog progressLoad;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate rather than onCreateView, so the data and adapter survive the view
		// being rebuilt; the new ListView simply gets the same adapter.
		vGroup = new Vector<HashMap<String,String>>();
		adapter = new GroupAdapter();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View group_layout = inflater.inflate(R.layout.group_layout,container,false);
		list_group = (ListView) group_layout.findViewById(R.id.group_layoyt_list);
		list_group.setAdapter(adapter);
		list_group.setDividerHeight(0);

		// Runs each time the view is built, so every rebuild reloads the hierarchy and shows the
		// progress dialog again.
		connectionHierarchy();
		return group_layout;
	}
	
	@Override
	public void onResume() {
		ChatResource.TARGET_CLASS = ChatResource.CLASS_GROUP;
		AgentChat.checkLoginXMPP();
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	public void setItemListener(ItemListener listener){
		this.listener = listener;
	}
	/************************************************/
	// Open Connection to Api get Hierarchy
	/************************************************/
	private void connectionHierarchy(){
		
		progressLoad = ToolProgressDialog.show(activity, "Direct Sales Tracking", "Loading...");
		final String url = "http://api.hrchat.example/rest/?method=getHierarchy&format=json&user_id="+ChatPreference.getUserId();
		Connection conn = new Connection(activity, url);
		// Result Response 
		conn.setConnectionListener(new Connection.ConnectionListener() {
			
			public void onConnected(InputStream input) {
				// Get data response
				String data = IOUtils.readStringFromInputStream(input);
				// Stays empty when the body has no "code" field, so "".equals("200") is false and
				// the response is treated as an error logged with "B".
				String code = "";
				try {
					final JSONObject json = new JSONObject(data);
					try {
						code = json.getString("code");
					} catch (Exception e) {}
					
					if(code.equals("200")){
						// Call method parserGroup data on the UI thread, which owns the list data
						activity.runOnUiThread(new Runnable() {
							
							public void run() {
								parserGroup(json);
							}
						});
					}else{
						// Show error log report
						String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchy"), code, "B", url, data);
						String log_error = "Error get hierarchy" + "\n" + log_notice;

						ToolAlertDialog.alert(activity, log_error);	
					}
					// Runs for both 200 and non-200 results, so the dialog is closed and the list
					// redrawn either way; on an error the list keeps whatever vGroup already held.
					activity.runOnUiThread(new Runnable() {
						
						public void run() {
							
							if(progressLoad != null){
								progressLoad.dismiss();
							}
							list_group.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					// Show error log report
					String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchy"), code, "A", url, data);
					String log_error = "Error get hierarchy" +" \n" + log_notice;
					if(progressLoad != null){
						progressLoad.dismiss();
					}
					//Alert Dialog Message log error.
					ToolAlertDialog.alert(activity, log_error);
				}
			}
			
			public void onConnectFailed(final int errorCode, final String error) {
				// The failure callback builds its alert on the UI thread; the text is the
				// connection's error message followed by the log notice.
				activity.runOnUiThread(new Runnable() {
					
					public void run() {
						// Show error log report
						String log_notice = AgentChat.log_report.Log(ChatResource.ApiID.get("getHierarchy"), errorCode+"", "H", url, error);
						//Alert Dialog Message log error.
						String log_error = error + "\n" + log_notice;
						if(progressLoad != null){
							progressLoad.dismiss();
						}
						ToolAlertDialog.alert(activity, log_error);
					}
				});
			}
		});
		conn.connect();
	}
	/*******************************************************/
	// Parser data response api get Hierarchy
	/*******************************************************/
	private void parserGroup(JSONObject json){

		try {
			JSONArray jsonItems = null;
			// Cleared before reading, so a response with no "lists" object or "item" array leaves
			// the list empty, and the outer catch hides the error.
			vGroup.removeAllElements();
			JSONObject jsonList = json.getJSONObject("lists");
			jsonItems = jsonList.getJSONArray("item");
			// If one entry is not an object the loop stops there, and items already added are
			// kept.
			for(int i=0; i<jsonItems.length();i++){
				JSONObject jsonItem = jsonItems.getJSONObject(i);
				// Empty defaults for missing fields
				String channel_id = "", user_id = "", hierarchy = "", num_sub = "", hgroup_id = "", hgroup_name = "";
				// Pick data from JSON item
				try { channel_id = jsonItem.getString(KEY_CHANNEL_ID); } catch (Exception e) {}
				try { user_id = jsonItem.getString(KEY_USER_ID); } catch (Exception e) {}
				try { hierarchy = jsonItem.getString(KEY_HIERARCHY); } catch (Exception e) {}
				try { num_sub = jsonItem.getString(KEY_NUM_SUB); } catch (Exception e) {}
				try { hgroup_id = jsonItem.getString(KEY_GROUP_ID); } catch (Exception e) {}
				try { hgroup_name = jsonItem.getString(KEY_GROUP_NAME); } catch (Exception e) {}
				// Add data to hData
				HashMap<String, String> hData = new HashMap<String, String>();
				hData.put(KEY_CHANNEL_ID, channel_id);
				hData.put(KEY_USER_ID, user_id);
				hData.put(KEY_HIERARCHY, hierarchy);
				hData.put(KEY_NUM_SUB, num_sub);
				hData.put(KEY_GROUP_ID, hgroup_id);
				hData.put(KEY_GROUP_NAME, hgroup_name);
				// Add group into vGroup
				vGroup.addElement(hData);
			}
		} catch (Exception e) {}	
	}
	/********************************************************************/
	// Class GroupAdapter
	/********************************************************************/
	class GroupAdapter extends BaseAdapter{

		public int getCount() {
			return vGroup.size();
		}

		public HashMap<String, String> getItem(int position) {
			return vGroup.elementAt(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			
			viewHolder holder = null;
			
			// Rows are recycled: a new row is inflated only when none is given, and its holder is
			// stored as the tag so later calls skip the lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(activity).inflate(R.layout.group_element, null, false);
				holder = new viewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (viewHolder) convertView.getTag();
			}

			// Get data By position
			final HashMap<String, String> hGroup = vGroup.elementAt(position);
			// Show group row, hide contact row
			holder.group_layout.setVisibility(View.VISIBLE);
			holder.contact_layout.setVisibility(View.GONE);
			holder.txtGroupName.setText(hGroup.get(KEY_GROUP_NAME));
			
			// Alternates row shading by position: 0 and 2 get tab_white, 1 and 3 get tab_gray.
			if(position % 2 == 0){
				holder.group_layout.setBackgroundResource(R.drawable.tab_white);
			}else{
				holder.group_layout.setBackgroundResource(R.drawable.tab_gray);
			}
			
			ImageView imvChat = (ImageView) convertView.findViewById(R.id.group_element_imv_chat);
			// When click icon Chat
			imvChat.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					
					// parserGroup always stores this key, so the check passes even for an empty
					// id.
					if(hGroup.get(KEY_GROUP_ID) != null){
						String sub_id = hGroup.get(KEY_GROUP_ID);
						// Send group id
						HashMap<String, String> hData = new HashMap<String, String>();
						hData.put(KEY_GROUP_ID, sub_id);
						
						if(listener != null){
							// The clicked view's resource id is passed as the index, letting the
							// listener tell the chat icon from the group name; the map holds only
							// the group id.
							listener.onClickItem(v.getId(), hData);
						}
					}
				}
			});
			// When click Txt Group 
			holder.txtGroupName.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					if(hGroup.get(KEY_GROUP_ID) != null){
						String sub_id = hGroup.get(KEY_GROUP_ID);
						// Send group id
						HashMap<String, String> hData = new HashMap<String, String>();
						hData.put(KEY_GROUP_ID, sub_id);
						
						if(listener != null){
							listener.onClickItem(v.getId(), hData);
						}
					}
				}
			});
			
			return convertView;
		}
	}
	/**************************************************************************/
	// Class HoldView
	/**************************************************************************/
	class viewHolder{
		
		private LinearLayout group_layout = null;
		private TextView txtGroupName = null;
		private ImageView imvChat = null;
		
		private LinearLayout contact_layout = null;
		private ImageView imvAvatar = null;
		private TextView txtContactName = null;
		private TextView txtContactPosition = null;
		
		public viewHolder(View view){
			// Group
			group_layout = (LinearLayout) view.findViewById(R.id.group_element_layout_group);
			txtGroupName = (TextView) view.findViewById(R.id.group_element_txt_group_name);
			imvChat = (ImageView) view.findViewById(R.id.group_element_imv_chat);
			// Contact
			contact_layout = (LinearLayout) view.findViewById(R.id.group_element_layout_contact);
			imvAvatar = (ImageView) view.findViewById(R.id.group_element_imv_contact_avatar);
			txtContactName = (TextView) view.findViewById(R.id.group_element_txt_contact_name);
			txtContactPosition = (TextView) view.findViewById(R.id.group_element_txt_contact_desc);
		}
	}
}
