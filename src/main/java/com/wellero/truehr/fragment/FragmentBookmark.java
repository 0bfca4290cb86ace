/*
 * Shows the user's bookmarked contacts in an indexed, fast-scrolling list whose contents come from
 * the shared ContactData instance. An empty-state panel appears whenever that list is null or
 * empty. Tapping a row slides its action panel open or shut, and tmpView keeps at most one panel
 * open at a time. The panel's buttons route through mOnMenuBookmarkClickListener, which opens web
 * pages or sends command strings to mOnCustomUrlListener, or starts a chat. A long press asks for
 * confirmation and sends a delete request; on success the row shrinks away, is removed from the
 * adapter, and mNotifyDataSetChange is told.
 */
package com.wellero.truehr.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.truehr.BaseFragmentActivity;
import com.wellero.truehr.ChatActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.adapter.BookmarkContactAdapter;
import com.wellero.truehr.adapter.BookmarkPagerAdapter;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.listener.OnCustomUrlListener;
import com.wellero.truehr.util.TrueHrUtils;
import com.wellero.truehr.widget.IndexableListView;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentBookmark extends BaseFragment {
	/**
	 * Set in onAttach and used as the Context for every lookup, dialog and request, so it is null
	 * until the fragment is attached.
	 */
	private Activity mActivity;
	private View root;
	private IndexableListView listView;
	private BookmarkContactAdapter adapter;
	private TextView currentIndexChar;
	private RelativeLayout message_root;
	private RelativeLayout tut_layout;
    /**
     * Length in milliseconds of the delete shrink animation, and also the delay before the row is
     * removed from the adapter, so removal happens once the shrink has finished.
     */
    private int delete_animate_time = 200;
	private String title;
    /**
     * Row whose action panel is currently open, or null when none is open; onResume skips its
     * refresh while this is set.
     */
    private View tmpView;
    private  int last_position;
    int last_height;
    private ImageButton btn_close_tut;
    /**
     * Receives profile and sticker page requests through onPresent and call, sms and email
     * commands through onNone.
     */
    private OnCustomUrlListener mOnCustomUrlListener;
    /**
     * Called after a successful delete so that whatever holds this listener can refresh too.
     */
    private BookmarkPagerAdapter.NotifyDataSetChange mNotifyDataSetChange;

    public void setOnCustomUrlListener(OnCustomUrlListener listener){
        this.mOnCustomUrlListener = listener;
    }

    public void setNotifyDataSetChange(BookmarkPagerAdapter.NotifyDataSetChange listener){
        this.mNotifyDataSetChange = listener;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates the layout, wires the adapter to the menu listener, and sets up the empty
		// message and the floating index letter before any scrolling happens.
		View v = inflater.inflate(R.layout.fragment_contacts, container, false);
        root = v;
		// message_root is the empty-state panel, filled here with the no-contact icon and text.
		message_root = (RelativeLayout)v.findViewById(R.id.message_root);
        ((ImageView) message_root.findViewById(R.id.message_imv_icon)).setImageResource(R.drawable.ic_nocontact_big);
        ((TextView) message_root.findViewById(R.id.message_txt_message)).setText(R.string.message_no_contact);
		last_position = 0;
    	listView = (IndexableListView) v.findViewById(R.id.list);
    	listView.setFastScrollEnabled(true);
    	listView.setItemsCanFocus(true);
        adapter = new BookmarkContactAdapter(mActivity);
        adapter.setOnMenuBookmarkClickListener(mOnMenuBookmarkClickListener);
    	listView.setAdapter(adapter);
    	currentIndexChar = (TextView)v.findViewById(R.id.bookmark_txt_index);

    	// With no contact data the index letter is hidden and the empty message shown instead.
    	if(ContactData.getInstance(mActivity).data == null || ContactData.getInstance(mActivity).data.size() == 0){
    		currentIndexChar.setVisibility(View.GONE);
    		message_root.setVisibility(View.VISIBLE);
    	}else{
    		// At creation the first visible position is 0, so the letter is the first character of
    		// the first contact's name, for example 'A' for "Anna"; a null or empty name gives a
    		// blank space.
    		String fullName = ContactData.getInstance(mActivity).data.get(listView.getFirstVisiblePosition()).fullName;
    		char tempIndex = ' ';

    		if(fullName != null && fullName.length() != 0){
    			tempIndex = fullName.charAt(0);
    		}
    		
    		currentIndexChar.setText(tempIndex+"");
    		currentIndexChar.setVisibility(View.VISIBLE);
    		message_root.setVisibility(View.GONE);
    	}
    	
    	// The adapter is given the same index view.
    	adapter.setIndexTextView(currentIndexChar);

    	// The empty check runs again on every scroll callback, so the panel and index letter
    	// follow changes in the data without a separate refresh.
    	listView.setOnScrollListener(new AbsListView.OnScrollListener() {
    		@Override public void onScrollStateChanged(AbsListView parent, int state) {}
            @Override public void onScroll(AbsListView absView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	if(ContactData.getInstance(mActivity).data != null && ContactData.getInstance(mActivity).data.size() != 0){
            		message_root.setVisibility(View.GONE);
            		currentIndexChar.setVisibility(View.VISIBLE);
            		String current = currentIndexChar.getText().toString();
            		String fullName = ContactData.getInstance(mActivity).data.get(listView.getFirstVisiblePosition()).fullName;
            		char tempIndex = ' ';
            		if(fullName != null && fullName.length() != 0){
            			tempIndex = fullName.charAt(0);
            		}

            		// The text is replaced only when the letter really changes, compared without
            		// case, so "a" showing while "A" is the new letter causes no update.
            		if(!current.equalsIgnoreCase(String.valueOf(tempIndex))){
            			currentIndexChar.setText(String.valueOf(tempIndex));
            		}
            	}else{
            		// Brought to the front so the message draws over the list rows.
            		message_root.bringToFront();
            		message_root.setVisibility(View.VISIBLE);
            		message_root.invalidate();
                    ((ImageView) message_root.findViewById(R.id.message_imv_icon)).setImageResource(R.drawable.ic_nocontact_big);
                    ((TextView) message_root.findViewById(R.id.message_txt_message)).setText(R.string.message_no_contact);
            		currentIndexChar.setVisibility(View.GONE);
            	}
            }
        });   

    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Any previously open panel is collapsed first, which keeps only one panel open.
                if (tmpView != null) {
                    collapse(tmpView.findViewById(R.id.expand_layout));
                    tmpView = null;
                }

                // GONE means this row's panel is closed, so it is opened and remembered. Tapping
                // the row that is already open takes the else branch, because its panel stays
                // visible until the collapse animation started above ends.
                if (view.findViewById(R.id.expand_layout).getVisibility() == View.GONE) {
                    tmpView = view;
                    expand(view.findViewById(R.id.expand_layout), position);
                } else {
                    collapse(view.findViewById(R.id.expand_layout));
                    tmpView = null;
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Returns false, so the long press is reported as not consumed.
                onCreateDialog(position, view).show();
                return false;
            }
        });
        
        return v;
	}

    /**
     * Dispatches on the id of the pressed control in a row's menu; each listener call is made only
     * when a listener is set.
     */
    private BookmarkContactAdapter.OnMenuBookmarkClickListener mOnMenuBookmarkClickListener = new BookmarkContactAdapter.OnMenuBookmarkClickListener(){
        @Override
        public void onMenuBookmarkClick(Contact contact, View v, int position, int view_id) {
            switch (view_id){
                case R.id.imv_profile:
                    // The profile page URL carries the saved token, the user's own employee id and
                    // the contact's id, and opens in "mainwebview" with a title command.
                    String url = "https://portal.example/home/webview/visitorprofile" + "?" +
                            "token=" + TrueHrPreference.getToken(mActivity) + "&" +
                            "myempid=" + MyProfile.getInstance(mActivity).myempId + "&" +
                            "other=" + contact.empId;
                    if(mOnCustomUrlListener!=null){
                        String[] method = {"titletext(PROFILE)"};
                        mOnCustomUrlListener.onPresent(url, "mainwebview", method);
                    }
                    break;
                // The add button opens the same profile page as the profile image.
                case R.id.menu_btn_add:
                    String url2 = "https://portal.example/home/webview/visitorprofile" + "?" +
                            "token=" + TrueHrPreference.getToken(mActivity) + "&" +
                            "myempid=" + MyProfile.getInstance(mActivity).myempId + "&" +
                            "other=" + contact.empId;
                    if(mOnCustomUrlListener!=null){
                        String[] method = {"titletext(PROFILE)"};
                        mOnCustomUrlListener.onPresent(url2, "mainwebview", method);
                    }
                    break;
                case R.id.menu_btn_tel:
                    if(mOnCustomUrlListener!=null){
                        // Commands are plain strings, such as "call(123)", passed with a null URL.
                        String[] method = {"call("+contact.telNumber+")"};
                        mOnCustomUrlListener.onNone(null, method);
                    }
                    break;
                case R.id.menu_btn_sms:
                    if(mOnCustomUrlListener!=null){
                        String[] method = {"sms("+contact.telNumber+")"};
                        mOnCustomUrlListener.onNone(null, method);
                    }
                    break;

                case R.id.menu_btn_email:
                    if(mOnCustomUrlListener!=null){
                        // Email command with the contact as recipient and the user's own employee
                        // email as cc.
                        String[] method = {"email(to="+contact.email+",cc="+MyProfile.getInstance(mActivity).email_emp+")"};
                        mOnCustomUrlListener.onNone(null, method);
                    }
                    break;
                case R.id.menu_btn_sticker:
                    if(mOnCustomUrlListener!=null){
                        // Also sends the root view's current pixel width and height, which are 0
                        // if the view has not been laid out.
                        String url_s = "https://portal.example/home/webview/stickerview" + "?" +
                        "token=" + TrueHrPreference.getToken(mActivity) + "&" +
                        "myempid=" + MyProfile.getInstance(mActivity).myempId + "&" +
                        "other=" + contact.empId + "&" +
                        "width=" + root.getWidth() + "&" +
                        "height=" + root.getHeight();

                        String[] method = {"titletext(SEND STICKER)",
                                "pulltorefresh(no)"};
                        mOnCustomUrlListener.onPresent(url_s, "mainwebview", method);
                    }
                    break;
                case 1011:
                    // Opens a chat with the contact
                    HashMap<String, String> chatData = new HashMap<String, String>();
                    chatData.put("id", contact.empId);
                    chatData.put("title", contact.fullName);
                    chatData.put("type", "chat");
                    Bundle bundle = new Bundle();
                    // The chat id constant tells ChatActivity where the chat was opened from; the
                    // map travels as a Serializable extra.
                    bundle.putInt("chat_id", ChatActivity.FROM_BOOKMARK);
                    bundle.putSerializable("chat_data", chatData);
                    Intent i =  new Intent(mActivity, ChatActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
                    // Called right after startActivity so the given enter and exit animations
                    // replace the default transition.
                    mActivity.overridePendingTransition(R.anim.slide_in_right_t, R.anim.scale_to_center);
                    break;
            }
        }
    };

    /**
     * Can be called before onCreateView, since adapter and message_root are checked for null; it
     * updates only the list and the empty message, not the index letter.
     */
    public void notifyDataSetChanged(){
        if(adapter!=null)
            adapter.notifyDataSetChanged();

        if(ContactData.getInstance(mActivity).data == null || ContactData.getInstance(mActivity).data.size() == 0){
            if(message_root!=null)
                message_root.setVisibility(View.VISIBLE);
        }else{
            if(message_root!=null)
                message_root.setVisibility(View.GONE);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

            // Refreshes only while no row is expanded; the adapter's delete-animation flag is
            // raised for the refresh and lowered 300 ms later on the main looper.
            if(adapter!=null && tmpView == null){
                adapter.setIsAnimatingDelete(true);
                adapter.notifyDataSetChanged();
                new Handler(mActivity.getMainLooper()).postDelayed(new Runnable(){
                    public void run(){
                        adapter.setIsAnimatingDelete(false);
                    }
                }, 300);
            }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

    /**
     * Shrinks a row from its measured height to 0 over delete_animate_time. Height falls linearly:
     * a 120 px row is 60 px at time 0.5 and 0 at time 1. The view stays visible and its layout
     * height is left at 0.
     */
    public void collapseDelete(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1){
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the animation changes the view's bounds.
                return true;
            }
        };

        a.setDuration(delete_animate_time);
        v.startAnimation(a);
    }

    /**
     * Opens a row's action panel by growing its height from 0 to its measured height over 200 ms,
     * scrolling the list when the panel runs past the list's bottom edge.
     */
    public void expand(final View v, final int position) {
        v.measure(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        final int[] listLocation = new int[2];
        listView.getLocationOnScreen(listLocation);
        // Bottom limit used for the scroll check: the list's screen y plus its bottom coordinate.
        final int list_bottom = listLocation[1]
                + listView.getBottom();

        // Height starts at 0 before the view is made visible, so the panel does not flash at full
        // size.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);

        // The buttons are made non-focusable because focusable children in a ListView row block
        // the row's item clicks.
        v.findViewById(R.id.menu_btn_tel).setFocusable(false);
        v.findViewById(R.id.menu_btn_sms).setFocusable(false);
        v.findViewById(R.id.menu_btn_email).setFocusable(false);
        v.findViewById(R.id.menu_btn_sticker).setFocusable(false);
        v.findViewById(R.id.menu_btn_add).setFocusable(false);

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Grows linearly, for example to 50 px at time 0.25 when the target is 200 px. At
                // the end the height becomes WRAP_CONTENT so the panel can size itself afterwards.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RelativeLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();

                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int bottom = location[1] + v.getHeight();
                // Checked on every frame: while the panel's bottom is past list_bottom, the list
                // smooth-scrolls by the panel's current height over 500 ms.
                if (bottom > list_bottom) {
                    listView.smoothScrollBy(v.getHeight(), 500);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    /**
     * Closes a panel by shrinking it from its measured height. On the last frame it is set to GONE
     * rather than height 0, and GONE is what onItemClick tests; expand resets the height to 0
     * before reopening.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(200);
        v.startAnimation(a);
    }

    boolean isOver = false;

    /**
     * Animates a whole row's height rather than only its panel. Going down, it grows from the
     * row's height at construction to the given total height; going up, it shrinks by the given
     * amount.
     */
    public class DropDownAnim extends Animation {
        int targetHeight;
        View view;
        View expand_view;
        int main_height;
        int expand_id;

        boolean down;

        public DropDownAnim(View view, int targetHeight, boolean down, int expand_id) {
            this.view = view;
            this.expand_id = expand_id;
            this.expand_view = view.findViewById(expand_id);
            this.main_height = view.getHeight();

            // Going down, targetHeight is stored as the difference. For a 100 px row and a 250 px
            // target it is 150, so at time 0.5 the height is 175.
            if(down)
                this.targetHeight = targetHeight - main_height;
            else
                this.targetHeight = targetHeight;

            this.down = down;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newHeight;

            if (down) {
                newHeight = (int) (main_height + (targetHeight * interpolatedTime));

                // On the first downward frame the panel is revealed and its buttons made
                // non-focusable, the same as in expand.
                if(expand_view.getVisibility() == View.GONE){
                    expand_view.setVisibility(View.VISIBLE);

                    expand_view.findViewById(R.id.menu_btn_tel).setFocusable(false);
                    expand_view.findViewById(R.id.menu_btn_sms).setFocusable(false);
                    expand_view.findViewById(R.id.menu_btn_email).setFocusable(false);
                    expand_view.findViewById(R.id.menu_btn_sticker).setFocusable(false);
                    expand_view.findViewById(R.id.menu_btn_add).setFocusable(false);
                }

            } else {
                // Going up, targetHeight is the amount removed, not a final height: a 250 px row
                // with 150 ends at 100 px.
                newHeight = (int) (main_height - (targetHeight * interpolatedTime));

            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();

        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Shows the bookmark tutorial dialog once, keyed by the "tut_bookmark" preference; otherwise
	 * tut_layout is hidden.
	 */
	private void initTuturial(View v){
		tut_layout = (RelativeLayout)v.findViewById(R.id.tut_layout);
		if(!TrueHrPreference.getTuturial(mActivity, "tut_bookmark")){
			final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.tut_bookmark_layout);
		    ImageButton btn_close_tut = (ImageButton)dialog.findViewById(R.id.btn_close_tut);
		    btn_close_tut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					TrueHrPreference.setTuturial(mActivity, "tut_bookmark", true);
				}
			});
			
			dialog.show();
			// The flag is saved right after show, so the tutorial will not appear again even if it
			// is dismissed without the close button.
			TrueHrPreference.setTuturial(mActivity, "tut_bookmark", true);
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					 // Only for managers: dismissing the first tutorial calls showTeamUpdate and
					 // then shows a second tutorial with its own image and its own "tut_manager"
					 // flag.
					 if(MyProfile.getInstance(mActivity).manager){
					        Activity a = getActivity();
					        if(a instanceof BaseFragmentActivity)
					            ((BaseFragmentActivity)a).showTeamUpdate();

							final Dialog dialogManager = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
							dialogManager.setContentView(R.layout.tut_bookmark_layout);
						    ImageButton btn_close_tutManager = (ImageButton)dialogManager.findViewById(R.id.btn_close_tut);
						    btn_close_tutManager.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dialogManager.dismiss();
									TrueHrPreference.setTuturial(mActivity, "tut_manager", true);
								}
							});
						    
						    ((ImageView)dialogManager.findViewById(R.id.imv_tut)).setImageResource(R.drawable.tut5);
						    
						    dialogManager.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface arg0) {
									// Closing the manager tutorial asks the hosting activity to
									// refresh its action bar notifications.
									Activity a = getActivity();
							        if(a instanceof BaseFragmentActivity)
							            ((BaseFragmentActivity)a).notifyActionbarNotification();
								}
							});
							
						    dialogManager.show();
						    TrueHrPreference.setTuturial(mActivity, "tut_manager", true);
					    } 
				}
			});
		}else{
			tut_layout.setVisibility(View.GONE);
		}
	}

    /**
     * Builds the delete-confirmation dialog for the row at position. The contact is read once
     * here, so the message and the request both use the contact at that position when the dialog
     * was created.
     */
    public Dialog onCreateDialog(final int position, final View view) {
        final Contact contact = ContactData.getInstance(mActivity).data.get(position);
        View mainView = LayoutInflater.from(mActivity).inflate(R.layout.confirm_dialog_layout, null);
        final Dialog dialog = TrueHrUtils.createDialog(mActivity, mainView, R.drawable.bg_popup_dark);

        TextView txt_message = ((TextView) mainView.findViewById(R.id.alert_dialog_txt_message));
        txt_message.setText(getString(R.string.dialog_confirm_delete) +" "+ contact.fullName + "?");

        Button btn_cancel = (Button) mainView.findViewById(R.id.alert_dialog_btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btn_ok = (Button) mainView.findViewById(R.id.alert_dialog_btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A progress dialog covers the request while it runs.
                showProgressDialog(getString(R.string.dialog_please_wait));
                TrueHrRestClient client = new TrueHrRestClient();
				RequestParams params = TrueHrRestClient.initDeleteBookmarkParams(TrueHrPreference.getToken(mActivity),
                        MyProfile.getInstance(mActivity).myempId, contact.empId );
				// This URL with its parameters is built only so a failure can be reported with it.
				final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_ADD_BOOKMARK, params);
                client.get(mActivity, TrueHrRestClient.API_ADD_BOOKMARK, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        // On success the row is shrunk first, and it is removed from the adapter
                        // at the same position after delete_animate_time.
                        collapseDelete(view);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setIsAnimatingDelete(true);
                                adapter.deleteContactPosition(position);
                                adapter.notifyDataSetChanged();
                                if (mNotifyDataSetChange != null)
                                    mNotifyDataSetChange.onNotifyDataSetChange();

                                // The empty message appears only when the data list exists and has
                                // become empty.
                                if(ContactData.getInstance(mActivity).data != null
                                        && ContactData.getInstance(mActivity).data.size() == 0){
                                    message_root.setVisibility(View.VISIBLE);
                                }
                            }
                        }, delete_animate_time);

                        // The progress dialog is hidden at once, before the delayed removal runs.
                        hideProgressDialog();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        hideProgressDialog();
						TrueHrUtils.onFailure(mActivity, throwable, url, "I", responseString);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // A JSON error is turned into a string, "null" when there is no body, and
                        // handled by the string overload.
                        onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
                    }
                });
            }
        });

        return dialog;
    }

    /**
     * Builds a picker listing the given numbers. The menu_btn_tel id gets the phone title and any
     * other id the SMS title.
     */
    public Dialog onCreateDialog(int viewId, final String[] telNumber) {
        final int viewId_ = viewId;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        if(viewId == R.id.menu_btn_tel)
            builder.setTitle(getString(R.string.dialog_select_phone_number));
        else
            builder.setTitle(getString(R.string.dialog_select_sms_number));

        builder.setItems(telNumber, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picking an entry sends a call or sms command with the chosen number; for any
                // other id a pick does nothing.
                if(viewId_ == R.id.menu_btn_tel){
                    String[] method = {"call("+telNumber[which]+")"};
                    mOnCustomUrlListener.onNone(null, method);
                }else if(viewId_ == R.id.menu_btn_sms){
                    String[] method = {"sms("+telNumber[which]+")"};
                    mOnCustomUrlListener.onNone(null, method);
                }
            }
        });


        return builder.create();
    }
}
