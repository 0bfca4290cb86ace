package com.wellero.truehr.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.wellero.truehr.R;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Checkbox list over ContactData's contacts. Checked contacts go into the Vector from
 * setMarkedContact. Selection is ignored while that Vector is null.
 */
public class FragmentEmailContact extends Fragment {

	private Activity			mActivity = null;
	
	private ListView			list = null;
	private EmailContactAdapter		adapter = null;
	private RelativeLayout		message_root = null;
	
	private DisplayImageOptions	options;

	private Vector<Contact>	mMarkedContact = null;
	private ArrayList<String>	mBookedContact = null;
	private boolean			isNewGroup = false;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_contacts, container,
				false);
		
		message_root = (RelativeLayout) v.findViewById(R.id.message_root);
		((ImageView) message_root.findViewById(R.id.message_imv_icon)).setImageResource(R.drawable.ic_nocontact_big);
		((TextView) message_root.findViewById(R.id.message_txt_message)).setText(R.string.message_no_contact);
		
		list = (ListView) v.findViewById(R.id.list);
		
		// Shared by every row: a placeholder for stub and empty URIs, a 300 ms fade, memory and
		// disc caching, and RGB_565 at 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.profile_pic_list)
		.showStubImage(R.drawable.profile_pic_list)
		.displayer(new FadeInBitmapDisplayer(300)).cacheInMemory()
		.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		
		adapter = new EmailContactAdapter(mActivity);
		list.setAdapter(adapter);
		
		TextView currentIndexChar = (TextView) v.findViewById(R.id.bookmark_txt_index);
		// Assumes every fullName is non-empty. Before layout the first visible position is 0.
		if(ContactData.getInstance(mActivity).data != null && ContactData.getInstance(mActivity).data.size() != 0){
			char tempIndex = ContactData.getInstance(mActivity).data.get(list.getFirstVisiblePosition()).fullName.charAt(0);
			currentIndexChar.setText("" + tempIndex);
			currentIndexChar.setVisibility(View.VISIBLE);
			message_root.setVisibility(View.GONE);
		} else {
			currentIndexChar.setVisibility(View.GONE);
			message_root.setVisibility(View.VISIBLE);
		}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The click position indexes ContactData directly, so the list must have no header
				// views.
				Contact contact = ContactData.getInstance(mActivity).data.get(position);
				if (mMarkedContact == null) {
					return;
				}
				
				// Contacts that are already booked can't be toggled
				if (mBookedContact != null) {
					if(!mBookedContact.contains(contact.empId))
					{
						CheckBox ch = (CheckBox) view.findViewById(R.id.list_item_btn_add);
						if(ch.isEnabled()){
							// Toggling fires the checkbox listener set in getView, which updates
							// mMarkedContact. Disabled boxes (booked, or non-chat in a new group)
							// stay unchanged.
							ch.setChecked(ch.isChecked()?false:true);
						}
					}
				} else {
					CheckBox ch = (CheckBox) view.findViewById(R.id.list_item_btn_add);
					if(ch.isEnabled()){
						ch.setChecked(ch.isChecked()?false:true);
					}
				}
				
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll can also arrive with zero items, hence the same empty check as at
				// creation.
				if(ContactData.getInstance(mActivity).data != null && ContactData.getInstance(mActivity).data.size() != 0){
					char tempIndex = ContactData.getInstance(mActivity).data.get(firstVisibleItem).fullName.charAt(0);
					currentIndexChar.setText("" + tempIndex);
					currentIndexChar.setVisibility(View.VISIBLE);
					message_root.setVisibility(View.GONE);
				} else {
					currentIndexChar.setVisibility(View.GONE);
					message_root.setVisibility(View.VISIBLE);
				}
			}
		});
		
		return v;
	}
	
	/**
	 * Held by reference: checkbox changes add to and remove from this same Vector, and getContacts
	 * returns it.
	 */
	public void setMarkedContact(Vector<Contact> mc) {
		mMarkedContact = mc;
	}
	
	public void setBookedContact(ArrayList<String> bc){
		// Entries are compared with empId. Matching rows show as already added and can't be
		// checked.
		mBookedContact = bc;
	}
	
	public void setIsNewGroup(boolean flag){
		isNewGroup = flag;
	}
	
	public Vector<Contact> getContacts() {
		return mMarkedContact;
	}

	/**
	 * Reads the ContactData singleton on every call. Sections are built once here, so later data
	 * changes don't update them.
	 */
	class EmailContactAdapter extends BaseAdapter implements ListAdapter, SectionIndexer {

		private LayoutInflater	inflater;
		private AbsListView.LayoutParams params;
		private Context	mContext = null;
		
		private ArrayList<String> sections;
		
		public EmailContactAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			
			params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			
			// One section per distinct first letter of the full name
			sections = new ArrayList<>();
			for(Contact contact : ContactData.getInstance(mActivity).data){
				if(contact.fullName != null && contact.fullName.length() != 0){
					if(!(sections.contains(""+contact.fullName.charAt(0))))
						sections.add(""+contact.fullName.charAt(0));
				}
			}
		}
		
		/**
		 * Needs mMarkedContact set. Unlike the checkbox listener, this adds without a duplicate
		 * check.
		 */
		public void setSelected(boolean isSelected, Contact contact) {			
			if (isSelected) {
				mMarkedContact.add(contact);
			} else {
				mMarkedContact.removeElement(contact);
			}
		}
		
		@Override
		public int getCount() {
			return ContactData.getInstance(mActivity).data.size();
		}

		@Override
		public Object getItem(int position) {
			return ContactData.getInstance(mActivity).data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Contact contact = ContactData.getInstance(mActivity).data.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_search_contact, parent,false);
				
				holder.txt_name = (TextView) convertView.findViewById(R.id.list_item_name);
				holder.txt_crop = (TextView) convertView.findViewById(R.id.list_item_txt_crop);
				holder.txt_position = (TextView) convertView.findViewById(R.id.list_item_txt_position);
				holder.imv_profile = (ImageView) convertView.findViewById(R.id.list_item_imv_profile);
				
				holder.btn_add = (CheckBox) convertView.findViewById(R.id.list_item_btn_add);
				holder.txt_status = (TextView) convertView.findViewById(R.id.list_item_txt_status);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.txt_name.setText(contact.salutaion_en + " "+ contact.fullName);
			holder.txt_crop.setText(contact.company);
			holder.txt_position.setText(contact.position);
			holder.txt_status.setText(contact.statusText);
			holder.txt_status.setVisibility(View.GONE);
			
			// Replaced before the setChecked calls below. Otherwise a recycled row's old listener
			// would fire for its previous position. The contains check keeps that rebind from
			// adding twice.
			holder.btn_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (mMarkedContact == null) {
						return;
					}
					if(isChecked){
						if(!mMarkedContact.contains(ContactData.getInstance(mActivity).data.get(position)))
							mMarkedContact.add(ContactData.getInstance(mActivity).data.get(position));
					}else{
						mMarkedContact.removeElement(ContactData.getInstance(mActivity).data.get(position));
					}
				}
			});
			if (mMarkedContact != null) {
				if(mBookedContact != null)
				{
					if(!mBookedContact.contains(contact.empId))
					{
						holder.btn_add.setEnabled(true);
						holder.btn_add.setButtonDrawable(R.drawable.check_add);
						holder.btn_add.setChecked(mMarkedContact.contains(contact));
					}else
					{
						holder.btn_add.setButtonDrawable(R.drawable.ic_added2);
						holder.btn_add.setEnabled(false);
					}
				}else
				{
					holder.btn_add.setChecked(mMarkedContact.contains(contact));
				}
			}
			
			// Runs after the booked handling and overrides its enabled state: only contacts with
			// chat "YES" can be picked. contact.chat must be non-null.
			if(isNewGroup)
			{
				if(contact.chat.equalsIgnoreCase("YES"))
				{
					holder.btn_add.setEnabled(true);
					holder.btn_add.setVisibility(View.VISIBLE);
				}else
				{
					holder.btn_add.setEnabled(false);
					holder.btn_add.setVisibility(View.GONE);
				}
			}
			
			ImageLoader.getInstance().displayImage(contact.imageURL, holder.imv_profile, options);
			
			// Show the index letter only on the first row of each section
			if(getPositionForSection(getSectionForPosition(position)) == position){
				TextView txt_index = (TextView) convertView.findViewById(R.id.list_item_txt_index);
				txt_index.setVisibility(View.VISIBLE);
				txt_index.setText("" + ContactData.getInstance(mActivity).data.get(position).fullName.charAt(0));
				message_root.setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.list_item_txt_index).setVisibility(View.INVISIBLE);
				message_root.setVisibility(View.VISIBLE);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView	txt_name;
			TextView	txt_crop;
			TextView	txt_build;
			TextView	txt_position;
			ImageView	imv_profile;
			CheckBox	btn_add;
			TextView	txt_status;
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps section into range, then returns the first row starting with that letter, or
			// 0 if none. With sections [A, B], section 5 becomes 1 and returns the first "B" row.
			if (section >= sections.size()) 
				section = sections.size() - 1;
			else if (section < 0) 
				section = 0;

			int position = 0;
			char sectionChar = sections.get(section).charAt(0);
			for(int index = 0; index < ContactData.getInstance(mActivity).data.size(); index++){
				if(sectionChar == ContactData.getInstance(mActivity).data.get(index).fullName.charAt(0)){
					position = index;
					break;
				}
			}
			
			return position;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Clamps position into range. Returns -1 if the row's letter isn't among the sections
			// built at construction.
			if (position >= ContactData.getInstance(mActivity).data.size())
				position = ContactData.getInstance(mActivity).data.size() - 1;
			else if (position < 0)
				position = 0;

			return sections.indexOf("" + ContactData.getInstance(mActivity).data.get(position).fullName.charAt(0));
		}

		@Override
		public Object[] getSections() {
			return sections.toArray(new String[sections.size()]);
		}
		
		class HeaderViewHolder
		{
			TextView text;
		}
		
		/**
		 * Empties only the section index. The contact data is left as is.
		 */
		public void clearAll() {
			sections.clear();
		}
		
		/**
		 * Animates view's height; expand_id must name a descendant of view. With a start height of
		 * 100 and a target of 300, targetHeight holds 200. Expanding goes 100→300, collapsing goes
		 * 200→0.
		 */
		public class DropDownAnim extends Animation {
		    int targetHeight;
		    int main_height;
		    View view;
		    boolean down;
		    View expand_view;
		    int expand_id;

		    public DropDownAnim(View view, int targetHeight, boolean down, int expand_id) {
		        this.view = view;
		        this.expand_id = expand_id;
		        this.main_height = view.getHeight();
		        this.targetHeight = targetHeight-main_height;
		        this.down = down;
		        expand_view = view.findViewById(expand_id);
		    }

		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        int newHeight;
		        if (down) {
		            newHeight = (int) (main_height + targetHeight * interpolatedTime);
		            if(expand_view.getVisibility() == View.GONE)
		            {
		            	expand_view.setVisibility(View.VISIBLE);
		            }
		        } else {
		            newHeight = (int) (targetHeight * (1 - interpolatedTime));
		        }
		        view.getLayoutParams().height = newHeight;
		        view.requestLayout();
		    }

		    @Override
		    public void initialize(int width, int height, int parentWidth, int parentHeight) {
		        super.initialize(width, height, parentWidth, parentHeight);
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		}
	}
	
}
