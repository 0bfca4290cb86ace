/*
 * Backs a list of searched contacts in which the user ticks people to add to a group. Each row
 * shows a contact's name, position, company and photo, plus either a checkbox or an already-added
 * mark, chosen by the contact's added field, which moves between NO, NEW and YES. Ticking sets the
 * contact to NEW and records its empId in the caller's selection vector given through
 * setSelectedContact; unticking reverses both. Results are swapped in with setSearchContacts, and
 * getAddContacts later collects the NEW ones. Tapping another person's photo opens their profile
 * page in a web view screen.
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

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.truehr.PresentActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;

import java.util.Vector;

public class AddContactGroupAdapter extends BaseAdapter {
	
	/**
	 * ================================================= Field
	 * ===================
	 */

	private Context mContext;
	
	/**
	 * While set, photos in rows drawn afterwards use loadMoreOptions instead of options; changing
	 * it does not redraw the list.
	 */
	private boolean isLoadMore = false;

	private LayoutInflater inflater;
	
    /**
     * empIds picked so far, owned by the caller and shared by reference; it must be set before any
     * row is drawn or toggled, because getView and the checkbox listener read and change it
     * directly.
     */
    private Vector<String> tmpContacts;
	
	/**
	 * Rows shown, read by position in getCount and getView. The caller's vector is kept as given,
	 * so the added values changed by the checkboxes are seen by the caller's contact objects too.
	 */
	private Vector<Contact> contacts;
	
	private DisplayImageOptions options;
	private DisplayImageOptions loadMoreOptions;
	
	/**
	 * Pixel size of the ic_thumb drawable, applied to every row's photo so all photos share one
	 * size.
	 */
	private int width;
	private int height;
	
	String[] countries;

	/**
	 * ================================================= Constuctor
	 * ===================
	 */
	public AddContactGroupAdapter(Context _context){
		mContext = _context;
		countries = mContext.getResources().getStringArray(R.array.countries);
		inflater = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		
		contacts = new Vector<Contact>();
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
				.build()
				;
		
		// Decoded only to read its size; the bitmap is recycled at once because nothing draws it.
		Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_thumb);
		this.width = bmp.getWidth();
		this.height = bmp.getHeight();
		bmp.recycle();
	}
	
	/**
	 * ================================================= Method
	 * ===================
	 */
	public void setIsLoadMore(boolean _isLoadMore) {
		this.isLoadMore = _isLoadMore;
	}
	
	public void setSearchContacts(Vector<Contact> _contact) {
		contacts = _contact;
		notifyDataSetChanged();
	}
	
	/**
	 * Does not refresh the list, so rows already on screen keep their checked state until they are
	 * redrawn.
	 */
	public void setSelectedContact(Vector<String> _contact) {
		tmpContacts = _contact;
	}
	
	public Vector<Contact> getAllContacts() {
		return contacts;
	}
	
	/**
	 * Walks every row and keeps contacts whose added is NEW in any letter case, in list order; an
	 * empty list gives an empty vector.
	 */
	public Vector<Contact> getAddContacts() {
		Vector<Contact> tmp = new Vector<Contact>();
		int length = contacts.size();
		for (int i=0; i<length; i++) {
			Contact contact = contacts.get(i);
			if (contact.added.equalsIgnoreCase("NEW")) {
				tmp.add(contact);
			}
		}
		return tmp;
	}
	
	private void initFakeData(){
	}

	/**
	 * ================================================= SubClass
	 * ===================
	 */
	class ViewHolder {
		TextView txt_name;
		TextView txt_position;
		TextView txt_crop;
		TextView txt_status;
		
		ImageView imv_profile;
		
		CheckBox btn_add;
		ImageView imv_added;
	}

	/**
	 * ================================================= Implement
	 * ===================
	 */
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Contact contact = contacts.get(position);
		View v = convertView;
		final ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.list_item_search_contact, viewGroup, false);
			
			ImageView imv_profile = (ImageView) v.findViewById(R.id.list_item_imv_profile);
			ViewGroup.LayoutParams params = imv_profile.getLayoutParams();
			params.height = height;
			params.width = width;
			imv_profile.setLayoutParams(params);
			
			v.findViewById(R.id.list_item_txt_index).setVisibility(View.GONE);
			TextView txt_name = (TextView) v.findViewById(R.id.list_item_name);
			TextView txt_position = (TextView) v.findViewById(R.id.list_item_txt_position);
			TextView txt_crop = (TextView) v.findViewById(R.id.list_item_txt_crop);
			TextView txt_status = (TextView) v.findViewById(R.id.list_item_txt_status);
			CheckBox btn_add = (CheckBox) v.findViewById(R.id.list_item_btn_add);
			ImageView imv_added = (ImageView) v.findViewById(R.id.list_item_imv_added);
			
			holder.txt_name = txt_name;
			holder.txt_position = txt_position;
			holder.txt_crop = txt_crop;
			holder.txt_status = txt_status;
			holder.imv_profile = imv_profile;
			
			holder.btn_add = btn_add;
			holder.imv_added = imv_added;
			
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		
		holder.txt_name.setText((contact.salutaion_en + " " + contact.fullName));
		holder.txt_position.setText((contact.position));
		holder.txt_crop.setText((contact.company));
		holder.txt_status.setVisibility(View.GONE);
		
		// The listener is attached before setChecked below, so on a recycled view the change fired
		// by setChecked reaches this row's contact and not the contact the view showed before.
		// With this order a NO contact redrawn unticked, or a NEW one redrawn ticked, changes
		// nothing.
		holder.btn_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only NO moves to NEW and only NEW moves back to NO, so the checkbox never
				// changes a YES contact.
				if (isChecked) {
					if (contact.added.equalsIgnoreCase("NO")) {
						contact.added = ("NEW");
					    if(!tmpContacts.contains(contact.empId)){
					       
					    }
					    tmpContacts.add(contact.empId);
					}
				} else {
					if (contact.added.equalsIgnoreCase("NEW")) {
						contact.added = ("NO");
						tmpContacts.removeElement(contact.empId);
					}
				}
			}
		});
		
		// Brings the row in line with the selection passed in: an empId still listed for a contact
		// already added (YES) is dropped from the selection, while any other listed contact is
		// shown as NEW; for example a NO contact picked earlier comes back ticked.
		if(tmpContacts.contains(contact.empId)){
			if(contact.added.equalsIgnoreCase("YES")) {
				tmpContacts.removeElement(contact.empId);
			} else {
			    contact.added = ("NEW");
			}
		}
		
		// YES shows the added mark instead of a checkbox; any value other than YES or NEW is drawn
		// unticked.
		if(contact.added.equalsIgnoreCase("YES")) {
		    holder.imv_added.setVisibility(View.VISIBLE);
		    holder.btn_add.setVisibility(View.GONE);
		} else if (contact.added.equalsIgnoreCase("NEW")) {
			holder.imv_added.setVisibility(View.GONE);
			holder.btn_add.setVisibility(View.VISIBLE);
			holder.btn_add.setChecked(true);
		} else {
			holder.imv_added.setVisibility(View.GONE);
			holder.btn_add.setVisibility(View.VISIBLE);
			holder.btn_add.setChecked(false);
		}
		
		if (isLoadMore) {
    		ImageLoader.getInstance().displayImage(contact.imageURL,holder.imv_profile, loadMoreOptions);
    	} else {
	    	ImageLoader.getInstance().displayImage(contact.imageURL,holder.imv_profile, options);
    	}
		
		// The user's own row gets no photo click; clearing the listener matters because a recycled
		// view may still hold one from another contact.
		if (!contact.empId.equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)) {
			holder.imv_profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The page address carries the stored token, the user's own empId and this
					// contact's empId as query values.
					String url = "https://hr.example/home/webview/visitorprofile"
							+ "?token="
							+ TrueHrPreference.getToken(mContext)
							+ "&myempid="
							+ MyProfile.getInstance(mContext).myempId
							+ "&other=" + contact.empId;

					String method[] = { "titletext(PROFILE)" };
					Bundle bundle = new Bundle();
					bundle.putInt("mode_sliding_menu", SlidingMenu.TOUCHMODE_NONE);
					bundle.putString("page", "mainwebview");
					bundle.putStringArray("method", method);
					bundle.putString("url", url);

					Intent intent = new Intent(mContext,
							PresentActivity.class);
					intent.putExtras(bundle);
					// Needed to start an activity from a Context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
			}
		});
	} else {
		holder.imv_profile.setOnClickListener(null);
	}
		
		// Keeps the clickable photo from taking focus away from the list row.
		holder.imv_profile.setFocusable(false);

		return v;
	}
	
}
