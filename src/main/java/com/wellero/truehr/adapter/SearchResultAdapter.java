/*
 * Binds a list of search-result contacts to rows that show a name, position, company and profile
 * image, with a checkbox for picking contacts to add. Each Contact's added field holds "YES", "NO"
 * or "NEW". Checking a row moves it from "NO" to "NEW" and records its empId in the selection
 * vector given to setSelectedContact, and unchecking reverses both; "YES" rows are locked. getView
 * reconciles that vector with each contact on every bind, and getAddContacts later collects the
 * "NEW" ones. Tapping another employee's photo opens their profile page in PresentActivity, while
 * the viewer's own row gets neither a checkbox nor a tap handler.
 */
package com.wellero.truehr.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrimex.tools.log.KarkLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.truehr.PresentActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;

import java.util.Vector;

public class SearchResultAdapter extends BaseAdapter {
	
	private boolean isLoadMore = false;
	private Context mContext;
	private LayoutInflater inflater;
	private Vector<Contact> contacts;
	/**
	 * Selected empIds shared with the caller. They must be set through setSelectedContact before
	 * the first getView, because getView reads them unconditionally.
	 */
	private Vector<String> tmpContacts;
	private DisplayImageOptions options;
	private DisplayImageOptions loadMoreOptions;
	/**
	 * Pixel size of the ic_thumb drawable, applied to every profile ImageView so all thumbnails
	 * share one size.
	 */
	private int width, height;
	String[] countries;
	public SearchResultAdapter(Context context){
		mContext = context;
		countries = mContext.getResources().getStringArray(R.array.countries);
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contacts = new Vector<>();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.profile_pic_list)
		.showStubImage(R.drawable.profile_pic_list)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		loadMoreOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.profile_pic_list)
		.showStubImage(R.drawable.profile_pic_list)
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.build();
		
		// Decoded once, only to read its dimensions.
		Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb);
		width = bmp.getWidth();
		height = bmp.getHeight();
	}
	
	public void setIsLoadMore(boolean isLoadMore) {
		this.isLoadMore = isLoadMore;
	}
	
	/**
	 * Keeps the caller's vector itself, so checkbox changes write straight into those Contact
	 * objects.
	 */
	public void setSearchContacts(Vector<Contact> data){
		contacts = data;
		notifyDataSetChanged();
	}
	
	public void setSelectedContact(Vector<String> data){
		tmpContacts = data;
	}
	
	public Vector<Contact> getAllContacts(){
		return contacts;
	}
	
	/**
	 * Returns, in list order, the contacts whose added is "NEW" (ignoring case), meaning checked
	 * here but not yet added; the vector is empty when there are none.
	 */
	public Vector<Contact> getAddContacts(){
		Vector<Contact> tmp = new Vector<>();
		int length = contacts.size();
		for(int i=0; i<length; i++){
			Contact contact = contacts.get(i);
			if(contact.added.equalsIgnoreCase("NEW")){
				tmp.add(contact);
			}
		}
		return tmp;
	}
	
	private void initFakeData() {
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Contact contact = contacts.get(position);
		final ViewHolder holder;

		if (convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_search_contact, viewGroup, false);
			
			ImageView imv_profile = (ImageView)convertView.findViewById(R.id.list_item_imv_profile);
			ViewGroup.LayoutParams params = imv_profile.getLayoutParams();  
			params.height = height;
			params.width = width;
			imv_profile.setLayoutParams(params);
			
			convertView.findViewById(R.id.list_item_txt_index).setVisibility(View.GONE);
			TextView txt_name = (TextView)convertView.findViewById(R.id.list_item_name);
			TextView txt_position = (TextView)convertView.findViewById(R.id.list_item_txt_position);
			TextView txt_crop = (TextView)convertView.findViewById(R.id.list_item_txt_crop);
			TextView txt_status = (TextView)convertView.findViewById(R.id.list_item_txt_status);
			final CheckBox btn_add = (CheckBox)convertView.findViewById(R.id.list_item_btn_add);
			ImageView imv_added = (ImageView)convertView.findViewById(R.id.list_item_imv_added);
			
			holder.txt_name = txt_name;
			holder.txt_position = txt_position;
			holder.txt_crop = txt_crop;
			holder.txt_status = txt_status;
			holder.imv_profile = imv_profile;
			holder.btn_add = btn_add;
			holder.imv_added = imv_added;

			convertView.setTag(holder);

		}else {
			holder = (ViewHolder)convertView.getTag();
		}

		holder.txt_name.setText(contact.salutaion_en + " " + contact.fullName);
		holder.txt_position.setText(contact.position);
		holder.txt_crop.setText(contact.company);
		holder.txt_status.setVisibility(View.GONE);
	
		// The listener is replaced on each bind so it acts on this row's contact and not on the
		// one a recycled row showed before.
		if(!contact.empId.equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)){
			holder.btn_add.setVisibility(View.VISIBLE);
			holder.btn_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					
					// Because each step requires the opposite state, the setChecked calls below,
					// which fire this listener, leave the contact unchanged. For example,
					// setChecked(true) on a "NEW" contact fails the "NO" test and does nothing.
					if(!contact.added.equalsIgnoreCase("YES")){
						if(isChecked){
							if(contact.added.equalsIgnoreCase("NO")){
								contact.added = "NEW";
								if(tmpContacts.contains(contact.empId)){
								}else{
									
								}
								tmpContacts.add(contact.empId);
							}
						}else{
							if(contact.added.equalsIgnoreCase("NEW")){
								contact.added = "NO";
								tmpContacts.removeElement(contact.empId);
							}
						}
					}
				}
			});
		}else{
			holder.btn_add.setVisibility(View.GONE);
			holder.btn_add.setOnCheckedChangeListener(null);
		}
		// An empId selected earlier but already added is dropped from the selection; any other
		// selected contact is shown as "NEW". For example, a contact with added "NO" whose empId
		// is in tmpContacts binds as checked.
		if(tmpContacts.contains(contact.empId)){
			if(contact.added.equalsIgnoreCase("YES")){
				tmpContacts.removeElement(contact.empId);
			}else{
				contact.added = "NEW";
			}
		}
	
		// The checkbox drawable, enabled and checked state are reset on every bind so a recycled
		// row does not show the previous contact's state.
		holder.btn_add.setButtonDrawable(R.drawable.check_add);
		holder.btn_add.setEnabled(true);
		if(contact.added.equalsIgnoreCase("YES")){
			holder.imv_added.setVisibility(View.GONE);
			holder.btn_add.setEnabled(false);
			holder.btn_add.setButtonDrawable(R.drawable.ic_added2);
		}else if(contact.added.equalsIgnoreCase("NEW")){
			holder.imv_added.setVisibility(View.GONE);
			holder.btn_add.setVisibility(View.VISIBLE);
			holder.btn_add.setChecked(true);
		}else{
			holder.imv_added.setVisibility(View.GONE);
			holder.btn_add.setVisibility(View.VISIBLE);
			holder.btn_add.setChecked(false);
		}
		
		if(isLoadMore){
			ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, loadMoreOptions);
		}else{
			ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, options);
		}
		// Only other employees get a tap handler; a stale handler on the viewer's own row is
		// cleared further down.
		if(!contact.empId.equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)){
			holder.imv_profile.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					// Combines the stored token, the viewer's empId as myempid and this contact's
					// empId as other.
					String url = "https://hr.example/home/webview/visitorprofile" + 
					"?token=" + TrueHrPreference.getToken(mContext) + 
					"&myempid=" + MyProfile.getInstance(mContext).myempId + 
					"&other=" + contact.empId;
					
					String[] method = new String[]{
						"titletext(PROFILE)"	
					};
					
					// the url carries the session token, so only the target employee is logged
					KarkLog.d(getCount() + "profile:" + contact.empId);
    				
    				Bundle bundle = new Bundle();
    				bundle.putInt("mode_sliding_menu", SlidingMenu.TOUCHMODE_NONE);
    				bundle.putString("page", "mainwebview");
					bundle.putStringArray("method", method);
    				bundle.putString("url", url);
    				 
    				Intent i = new Intent(mContext, PresentActivity.class);
    	    		i.putExtras(bundle);
    	    		// Android requires this flag when starting an activity from a Context that may
    	    		// not be an Activity.
    	    		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	    		mContext.startActivity(i);		
				}
			});
		}
	
		holder.imv_profile.setFocusable(false);
		// This runs after the branches above, which may make the checkbox VISIBLE again. That
		// guarantees the viewer's own row ends with the checkbox hidden and no image handler left
		// over from a recycled row.
		if(contact.empId.equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)){
			holder.btn_add.setVisibility(View.GONE);
			holder.imv_profile.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Cached in the row's tag, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		TextView txt_name;
		TextView txt_position;
		TextView txt_crop;
		TextView txt_status;
		ImageView imv_profile;
		ImageView imv_added;
		CheckBox btn_add;
	}
}
