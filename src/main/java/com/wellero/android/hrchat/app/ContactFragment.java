/*
 * Shows a contact list fragment. onCreateView builds a ListView with a search header and a
 * load-more footer, records the default avatar's pixel size and resets the page counter. onStart
 * then gives the list a fresh empty contact vector and a new adapter bound to it.
 */
package com.wellero.android.hrchat.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.R;
import com.wellero.android.hrchat.data.ChatResource;

import java.util.HashMap;
import java.util.Vector;

public class ContactFragment extends Fragment{

	private ListView list_contact;
	private View load_more;
	
	private final String TYPE_CONTACT = "contact";
	private final String TYPE_SEARCH = "search";
	private String Type = TYPE_CONTACT;
	
	private int page_contact;
	private String str_search = "";
	
	/**
	 * Public, but replaced with a new empty vector on every onStart, so anyone holding an older
	 * reference no longer sees what the adapter shows.
	 */
	public Vector<HashMap<String, String>> vContact;
	
	private ContactAdapter adapter = null;
	
	private Activity activity;
	
	private ItemListener listener = null;
	private Vector<String> vSelect = new Vector<String>();
	private String name_friend = "";
	private String KEY_CHECK = "check";
	
	private int img_w = 0, img_h = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View contact_layout = inflater.inflate(R.layout.contact_layout,container,false);
		list_contact = (ListView) contact_layout.findViewById(R.id.contact_layout_list_contact);
		// The default avatar is decoded only to read its width and height into img_w and img_h;
		// the bitmap itself is not kept.
		Bitmap display_default = BitmapFactory.decodeResource(getResources(), R.drawable.default_user);
		img_w = display_default.getWidth();
		img_h = display_default.getHeight();
		/*Search box*/
		View search = inflater.inflate(R.layout.search_layout, null);
		
	    // Header and footer are added here, before onStart calls setAdapter, because on older
	    // Android versions ListView rejects headers added after an adapter is set.
	    list_contact.addHeaderView(search);
	    vSelect.removeAllElements();
	    
	    load_more = inflater.inflate(R.layout.load_more_layout, null);
	    list_contact.addFooterView(load_more);
	    
	    // Reset to 0 here and raised in onStart, so a fresh view starts at page 1, and each later
	    // onStart on the same view moves it on by one, for example from 1 to 2.
	    page_contact = 0;
	    
		return contact_layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		vContact = new Vector<HashMap<String,String>>();
		page_contact++;
		adapter = new ContactAdapter();
		list_contact.setAdapter(adapter);
		list_contact.setDividerHeight(0);
	}
	
	@Override
	public void onResume() {
		ChatResource.TARGET_CLASS = ChatResource.CLASS_CONTACT;
		AgentChat.checkLoginXMPP();
		super.onResume();
	}
	
	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	public void setItemListener(ItemListener listener){
		this.listener = listener;
	}
	
	/**
	 * Returns the live vector, not a copy, so the caller sees later changes; onCreateView empties
	 * it each time the view is built.
	 */
	public Vector<String> getUserIdContact(){
		return vSelect;
	}
	
	public String getNameFriend() {
		return name_friend;
	}
	
	class ContactAdapter extends BaseAdapter{

		public int getCount() {
			return vContact.size();
		}

		public HashMap<String, String> getItem(int position) {
			return vContact.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
	
	class viewHolder{
		private ImageView imvAvatar = null;
		private TextView txtName = null;
		private TextView txtDesc = null;
		private ImageView imvSelect = null;
		
		public viewHolder(View view){
			imvAvatar = (ImageView) view.findViewById(R.id.contact_element_imv_avatar);
			txtName = (TextView) view.findViewById(R.id.contact_element_txt_name);
			txtDesc = (TextView) view.findViewById(R.id.contact_element_txt_desc);
			imvSelect = (ImageView) view.findViewById(R.id.contact_element_imv_select);
		}
	}
}
