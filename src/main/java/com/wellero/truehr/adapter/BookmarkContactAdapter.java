/*
 * Lists the bookmarked contacts held in the shared ContactData list, grouped by the first
 * character of each full name so a fast-scroll index can jump between letters. Each row shows
 * photo, name, company and position, an index letter on the first row of each letter group, and
 * buttons for call, SMS, email, sticker and adding to a group. Most taps are passed to one
 * OnMenuBookmarkClickListener with the row's contact, position and the button id, while the add
 * button starts CheckGroupActivity itself. Sections are built in the constructor and rebuilt on
 * every notifyDataSetChanged, so changes to ContactData, including deleteContactPosition, need
 * that call afterwards. DropDownAnim animates a row's height open or shut.
 */
package com.wellero.truehr.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalrimex.tools.ConvertValue;
import com.dalrimex.tools.log.KarkLog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wellero.truehr.CheckGroupActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.ArrayList;

public class BookmarkContactAdapter extends BaseAdapter implements ListAdapter, SectionIndexer {

	private Context mContext;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Same as options but without the 300 ms fade-in; getView uses it while isAnimatingDelete is
	 * set, so photos in rows redrawn during a delete appear without fading.
	 */
	private DisplayImageOptions deletingDisplayImageOptions;
	private TextView txt_index;
	
	private int width;
	private int height;
	
	private OnMenuBookmarkClickListener listener;
	
	private boolean isAnimatingDelete = false;
	
	public BookmarkContactAdapter(Context _context) {
		this.mContext = _context;
		this.inflater	= LayoutInflater.from( _context );
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.profile_pic_list)
				.showStubImage(R.drawable.profile_pic_list)
				.displayer(new FadeInBitmapDisplayer(300))
				.cacheInMemory()
				.cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		deletingDisplayImageOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.profile_pic_list)
		.showStubImage(R.drawable.profile_pic_list)
		.cacheOnDisc()		
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory()
		.build()
		;
		
		// Decoded only for its size; every row photo is sized to it and the bitmap is recycled
		// right away.
		Bitmap bmp = BitmapFactory.decodeResource(_context.getResources(), R.drawable.ic_thumb);
		this.width = bmp.getWidth();
		this.height = bmp.getHeight();
		bmp.recycle();
		
		// One shared LayoutParams object set on every row in getView, where its height is reset to
		// WRAP_CONTENT.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		// Sections are distinct first characters in list order and case-sensitive, so anna and
		// Anna give two sections; null contacts and empty names are skipped.
		sections = new ArrayList<String>();
		for (Contact contact: ContactData.getInstance(mContext).data) {
			if(contact != null)
			if( contact.fullName.length()!=0 && !sections.contains("" + contact.fullName.charAt(0)))
				sections.add("" + contact.fullName.charAt(0));
		}
	}
	
	public void setIndexTextView(TextView _txt_index) {
		txt_index = _txt_index;
	}
	
	/**
	 * Removes from the shared in-memory list first, then from the database; a database failure is
	 * only printed and the contact stays gone from the list. Positions at or past the end are
	 * ignored. Neither sections nor the view are refreshed here.
	 */
	public void deleteContactPosition(int _position) {
		if (_position < ContactData.getInstance(mContext).data.size()) {
			Contact contact = ContactData.getInstance(mContext).data.remove(_position);
			try {
				TrueHrDatabase.getInstance(mContext).deleteContact(contact.empId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Rebuilds sections from the current list before the views redraw, so index letters and fast
	 * scroll match added or removed contacts; unlike the constructor, names that are null are
	 * skipped here.
	 */
	@Override
	public void notifyDataSetChanged() {
		sections = new ArrayList<String>();
		for (Contact contact: ContactData.getInstance(mContext).data) {
			String fullName = contact.fullName;
			if(fullName != null)
			if( fullName.length()!=0 && !sections.contains(String.valueOf(fullName.charAt(0))))
				sections.add(String.valueOf(fullName.charAt(0)));
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Receives the row's contact, its position and the id of the tapped control; this adapter
	 * always passes null for the View.
	 */
	public interface OnMenuBookmarkClickListener {
		public void onMenuBookmarkClick(Contact contact, View v, int position, int id);
	}
	
	public void setOnMenuBookmarkClickListener(OnMenuBookmarkClickListener _listener) {
		this.listener = _listener;
	}
	
	private AbsListView.LayoutParams params;
	
	class ViewHolder {
		ImageView imv_profile;
		TextView txt_name;
		TextView txt_crop;
		TextView txt_position;
	}

	class HeaderViewHolder {
		TextView text;
	}
	
	@Override
	public int getCount() {
		return ContactData.getInstance(mContext).data.size();
	}
	
	@Override
	public Contact getItem(int position) {
		return ContactData.getInstance(mContext).data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Contact contact = getItem(position);
		final ViewHolder holder;
		if( v == null ) {
			holder	= new ViewHolder();
			v	= inflater.inflate( R.layout.list_item_contact, parent, false );
			
			holder.txt_name	= (TextView) v.findViewById(R.id.list_item_name);
			holder.txt_crop	= (TextView) v.findViewById(R.id.list_item_txt_crop);
			holder.txt_position	= (TextView) v.findViewById(R.id.list_item_txt_position);
			holder.imv_profile	= (ImageView) v.findViewById(R.id.list_item_imv_profile);
			ViewGroup.LayoutParams params = holder.imv_profile.getLayoutParams();
			params.height = height;
			params.width = width;
			holder.imv_profile.setLayoutParams(params);
			v.setTag(holder);
		} else
			holder	= ( ViewHolder ) v.getTag();
		
		// Undoes any height a recycled row kept from DropDownAnim and hides its expanded area, so
		// every row is drawn collapsed.
		this.params.height = AbsListView.LayoutParams.WRAP_CONTENT;
		v.findViewById(R.id.expand_layout).setVisibility(View.GONE);
		
		v.setLayoutParams(params); // change height wrap_content
		v.requestLayout();
		
		// Only the last row gets 50 dp of bottom padding; the others are reset to zero because
		// views are recycled.
		if( position == getCount() - 1)
			v.setPadding(0, 0, 0, (int) ConvertValue.dpToPixel(mContext, 50));
		else
			v.setPadding(0, 0, 0, 0);
		
		if (isAnimatingDelete) {
			ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, deletingDisplayImageOptions);
		} else {
			ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, options);
		}
		
		// Each listener looks the contact up again by position when tapped rather than using the
		// contact captured here.
		holder.imv_profile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BookmarkContactAdapter.this.listener != null)
					BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.imv_profile);
			}
		});
		// An empty telNumber disables both call and SMS; otherwise call is enabled and SMS depends
		// on the numbers below.
		if(contact.telNumber.length()!=0){
			v.findViewById(R.id.menu_btn_tel).setEnabled(true);
			((ImageView)v.findViewById(R.id.menu_btn_tel)).setImageResource(R.drawable.btn_p_tel);
			v.findViewById(R.id.menu_btn_tel)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (BookmarkContactAdapter.this.listener != null)
						BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.menu_btn_tel);
				}
			});
			// Counts comma-separated numbers whose trimmed first two characters are neither 08 nor
			// 09; if every number is like that, SMS is disabled. E.g. 02 111, 081 222 has 2
			// numbers and a count of 1, so SMS stays on; 02 111 alone gives 1 of 1 and turns it
			// off. Numbers shorter than two characters are compared whole.
			String[] smsNum = contact.telNumber.split(",");
			int telLength = smsNum.length;
			int homeCount = 0;
			for(String tel : smsNum){
				String first = tel.trim().substring(0, Math.min(2, tel.trim().length()));
				KarkLog.d("first:"+first);
				if(!first.equals("08") && !first.equals("09")){
					homeCount++;
				}
			}
			if(telLength==homeCount){
				((ImageView)v.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms_dis);
				// Both branches leave SMS disabled with the same image; they differ only in
				// whether an empty listener or none is set.
				if(contact.chat.equalsIgnoreCase("YES")){
					v.findViewById(R.id.menu_btn_sms).setEnabled(false);
					((ImageView)v.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms_dis);
					v.findViewById(R.id.menu_btn_sms).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					((ImageView)v.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms_dis);
					v.findViewById(R.id.menu_btn_sms).setEnabled(false);
					v.findViewById(R.id.menu_btn_sms).setOnClickListener(null);
				}
			} else {
				v.findViewById(R.id.menu_btn_sms).setEnabled(true);
				((ImageView)v.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms);
				v.findViewById(R.id.menu_btn_sms)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (BookmarkContactAdapter.this.listener != null)
							BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.menu_btn_sms);
					}
				});
			}
		} else {
			v.findViewById(R.id.menu_btn_tel).setEnabled(false);
			((ImageView)v.findViewById(R.id.menu_btn_tel)).setImageResource(R.drawable.btn_p_tel_dis);
			v.findViewById(R.id.menu_btn_sms).setEnabled(false);
			((ImageView)v.findViewById(R.id.menu_btn_sms)).setImageResource(R.drawable.btn_p_sms_dis);
		}
		v.findViewById(R.id.menu_btn_email)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BookmarkContactAdapter.this.listener != null)
					BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.menu_btn_email);
			}
		});
		v.findViewById(R.id.menu_btn_sticker)
		.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BookmarkContactAdapter.this.listener != null) {
					BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.menu_btn_sticker);
				}
			}
		});
		
		// Add-to-group is offered only when chat is YES in any case, and it starts
		// CheckGroupActivity with the contact's empId instead of going through the listener.
		if(contact.chat.equalsIgnoreCase("YES")){
			v.findViewById(R.id.menu_btn_add).setEnabled(true);
			((ImageButton)v.findViewById(R.id.menu_btn_add)).setImageResource(R.drawable.btn_p_add);
			v.findViewById(R.id.menu_btn_add)
			.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,CheckGroupActivity.class);
					intent.putExtra("contact_id", getItem(position).empId);
					mContext.startActivity(intent);					
				}
			});
		}else{
			v.findViewById(R.id.menu_btn_add).setEnabled(false);
			((ImageButton)v.findViewById(R.id.menu_btn_add)).setImageResource(R.drawable.btn_p_add_dis);
			v.findViewById(R.id.menu_btn_add).setOnClickListener(null);
		}
		
		holder.txt_name.setText(contact.salutaion_en + " " + contact.fullName);
		holder.txt_crop.setText(contact.company);
		holder.txt_position.setText(contact.position);
		
		// Shows the index letter only on the first row of its section. E.g. for Ann, Amy, Bob the
		// sections are A and B; row 1 maps to section 0, whose first row is 0, so its letter is
		// hidden with INVISIBLE, which keeps its space in the layout.
		if( getPositionForSection( getSectionForPosition(position) ) == position) {
			TextView txt_index	= (TextView) v.findViewById(R.id.list_item_txt_index);
			txt_index.setVisibility(View.VISIBLE);
			if( contact.fullName == null || contact.fullName.length()==0 ) {
			} else {
				txt_index.setText( "" + contact.fullName.charAt( 0 ) );
			}
		} else {
			v.findViewById(R.id.list_item_txt_index).setVisibility(View.INVISIBLE);
		}
		return	v;
	}
	
	/**
	 * Out-of-range sections are clamped to the first or last; returns the first row whose name
	 * starts with that section's character, or 0 when there are no sections or no row matches.
	 */
	@Override
	public int getPositionForSection(int section) {
		if(sections.size()==0)
			return 0;
		int size = sections.size();
		if(section>=size) {
			section = size - 1;
		} else if(section<0) {
			section = 0;
		}
		int contact_size = getCount();
		char sectionChar = sections.get(section).charAt(0);
		for( int i=0; i<contact_size; i++ )
			if( !(getItem(i).fullName == null || getItem(i).fullName.length()==0) && sectionChar == getItem(i).fullName.charAt( 0 ) )
				return i;
		return 0;
	}
	
	/**
	 * Looks up the row name's first character in sections; a null or empty name throws inside the
	 * try and leaves section at 0, and a character missing from sections gives -1 from indexOf.
	 */
	@Override
	public int getSectionForPosition(int position) {
		int section = 0;
		Contact contact = getItem(position);
		int size = getCount();
		if( position >= size ) {
			position = size - 1;
		} 
		try {
			section = sections.indexOf(""+contact.fullName.charAt(0));
		} catch (Exception e) { }
		return section;
	}
	
	public String getStringSectionForPosition(int position) {
		 return sections.get(getSectionForPosition( position ) );
	}
	
	private ArrayList<String> sections;
	
	@Override
	public String[] getSections() {
		return sections.toArray(new String[sections.size()]);
	}
	
	/**
	 * Empties only the section list; ContactData keeps its contacts, and the next
	 * notifyDataSetChanged rebuilds the sections.
	 */
	public void clearAll() {
		sections.clear();
	}
	
	/**
	 * Changes the given view's height on each frame; its height at construction is the start, and
	 * targetHeight is stored as the difference from that start.
	 */
	public class DropDownAnim extends Animation{
		View view;
		int main_height;
		int targetHeight;
		boolean down;
		View expand_view;
		int expand_id;
		
		public DropDownAnim(View view, int targetHeight, boolean down, int _expand_id) {
			this.view = view;
			this.expand_id = _expand_id;
			this.main_height = view.getHeight();
			this.targetHeight = targetHeight - main_height;	
			this.down = down;
			this.expand_view = view.findViewById(expand_id);
		}
		
		/**
		 * In down mode the height grows from the start by the stored difference and the expand
		 * view is revealed on the first frame; e.g. start 100 and target 250 store 150, so halfway
		 * gives 100 + 75 = 175. In up mode the height is the stored difference times 1 minus time,
		 * reaching 0 at the end.
		 */
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight = 0;
			if (down) { //down mode
				newHeight = (int) (this.main_height + targetHeight * interpolatedTime);
				if (expand_view.getVisibility()==View.GONE)
					expand_view.setVisibility(View.VISIBLE);
			} else { //up mode
				newHeight = (int) (targetHeight * (1 - interpolatedTime));
			}
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}
		
		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);
		}
		
		/**
		 * Tells the animation framework that the view's bounds change, so layout follows each
		 * frame.
		 */
		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
	
	/**
	 * Builds a popup with an SMS button shown only when hasSms, a second button hidden when the
	 * contact's chat is NO that reports id 1011, and a cancel button; each button closes the
	 * dialog.
	 */
	private void onCreateListDialog(final boolean hasSms,final int position) {
		
		View v = inflater.inflate(R.layout.list_dialog_layout, null);		
		final Dialog listDialog = TrueHrUtils.createDialog(mContext, v, R.drawable.bg_popup_dark);
		listDialog.setCanceledOnTouchOutside(true);
		Button btn = (Button) v.findViewById(R.id.list_dialog_btn_1);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (BookmarkContactAdapter.this.listener != null)
					BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, R.id.menu_btn_sms);
				listDialog.dismiss();
			}
		});
		if(!hasSms)
			btn.setVisibility(View.GONE);
		btn = (Button) v.findViewById(R.id.list_dialog_btn_2);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BookmarkContactAdapter.this.listener != null)
					BookmarkContactAdapter.this.listener.onMenuBookmarkClick(getItem(position), null, position, 1011);
				listDialog.dismiss();
			}
		});
		if(getItem(position).chat.equalsIgnoreCase("NO"))
			btn.setVisibility(View.GONE);
		else
			btn.setVisibility(View.VISIBLE);
		btn = (Button) v.findViewById(R.id.list_dialog_btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listDialog.dismiss();
			}
		});
		listDialog.show();
	}
	
	/**
	 * Switches which image options getView uses; it takes effect only on rows drawn after the
	 * call.
	 */
	public void setIsAnimatingDelete(boolean _isAnimatingDelete) {
		isAnimatingDelete = _isAnimatingDelete;
	}
}
