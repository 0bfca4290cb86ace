/*
 * Lets the user search employee contacts page by page and tick new ones to add, then returns the
 * picks to the launching screen. Contacts already chosen, booked ones first and then marked ones,
 * come in through the intent and sit in tmpSelectedContacts. The adapter shows them above the
 * current search results, which are held in contacts. A search action requests page 1, and
 * scrolling to the end requests the next page while page is below totalpage. Each response fills
 * contacts, skipping any empId already selected. Ticking a row moves its map between the two
 * vectors, and doDone returns every selection after the booked prefix.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.dalrimex.tools.log.KarkLog;
import com.dalrimex.tools.util.KarkToolsUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is shared between the search callbacks, the scroll listener and the adapter.
 * isSearching is the only guard against overlapping page requests.
 */
public class GetContactActivity extends Activity {
    /**
     * Last page number known to the screen. It is incremented just before a load-more request,
     * then overwritten by the "page" field of each successful response.
     */
    private int page = 0;
    private int size = 20;
    /**
     * Page count from the last successful response. Zero means no search has run yet or the field
     * was cleared, and the scroll listener then drops the loading footer.
     */
    private int totalpage = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Static so another screen can request a refresh. onResume reads it and clears it.
     */
    public static boolean reloadprevious;

    public final static String MARKED_CONTACT = "marked_contact";
    public final static String BOOKED_CONTACT = "booked_contact";
    private ArrayList<HashMap<String, String>> mTopSelect;
    private ArrayList<HashMap<String, String>> mBookedContact;

    /**
     * Search results that are not already selected, in server order. Adapter positions reach this
     * vector only after subtracting tmpSelectedContacts.size().
     */
    private Vector<HashMap<String, String>> contacts;
    /**
     * Booked contacts first, then marked ones, then contacts ticked here in tick order. doDone
     * relies on the booked entries forming the leading prefix.
     */
    private Vector<HashMap<String, String>> tmpSelectedContacts;
    private SearchResultAdapter adapter;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    public ListView lst_contact;
    /**
     * The loading row at the bottom of the list. It may be re-inflated and replaced when it is
     * added again, so removals always use the current instance.
     */
    private View footer;
    public EditText edt_search;
    private ImageButton btn_delete;
    private String searchKeyword;
    private boolean isActive;
    private LinearLayout no_result_layout;
    public final static int REQ_CONTACT_ID = 130;
    /**
     * True while a search request is outstanding. It stops onScroll from starting another page
     * load and is cleared in every response path.
     */
    private boolean isSearching;

    /**
     * Fills the selection from the launching intent's extras, booked list before marked list. If a
     * key is absent its list stays null and adds nothing, so tmpSelectedContacts can be empty but
     * is never null.
     */
    private void initBundle(Intent intent) {
        mTopSelect = new ArrayList<HashMap<String, String>>();
        tmpSelectedContacts = new Vector<HashMap<String, String>>();
        if (intent != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // getting data from previous activity
                mTopSelect = (ArrayList<HashMap<String, String>>) bundle.getSerializable(MARKED_CONTACT);
                mBookedContact = (ArrayList<HashMap<String, String>>) bundle.getSerializable(BOOKED_CONTACT);
                if (mBookedContact != null)
                    tmpSelectedContacts.addAll(mBookedContact);
                if (mTopSelect != null)
                    tmpSelectedContacts.addAll(mTopSelect);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // Must run before the adapter is attached, because getCount reads tmpSelectedContacts.
        initBundle(getIntent());
        reloadprevious = false;
        isSearching = false;
        mContext = this;
        mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before setAdapter, since older platform versions reject footers
        // added after an adapter is set.
        footer = mLayoutInflater.inflate(R.layout.list_footer_item, null);
        no_result_layout = (LinearLayout) findViewById(R.id.no_result_layout);

        // Created before the adapter is set, because getCount reads its size as soon as the list
        // lays out.
        contacts = new Vector<HashMap<String, String>>();
        mProgressDialog = new ProgressDialog(mContext, R.style.CustomProgressDialog);
        mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
        mProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mProgressDialog.setCancelable(true);
        lst_contact = (ListView) findViewById(R.id.add_contact_lst_contact);
        lst_contact.addFooterView(footer);
        btn_delete = (ImageButton) findViewById(R.id.add_contact_btn_delete);
        adapter = new SearchResultAdapter(getApplicationContext());
        lst_contact.setAdapter(adapter);
        lst_contact.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // While more pages remain, the footer is kept in place. A load starts when the
                // last data row is the last visible row. Example: 20 rows and no selections, with
                // rows 12 to 19 visible, gives 12 + 8 = 20, which equals getCount(), so page goes
                // from 1 to 2 and that page is requested. With the footer visible the sum is one
                // higher and does not match.
                if (page < totalpage) {
                    if (lst_contact.getFooterViewsCount() == 0) {
                        footer = mLayoutInflater.inflate(R.layout.list_footer_item, null);

                        lst_contact.addFooterView(footer);
                    }
                    // load the next page once the end of the list is reached
                    if (firstVisibleItem + visibleItemCount == adapter.getCount()) {

                        // onScroll fires repeatedly during a fling, so this flag is what keeps a
                        // page from being requested more than once.
                        if (!isSearching) {
                            page++;
                            adapter.setIsLoadMore(true);
                            searchContact(searchKeyword, String.valueOf(page));
                        }
                    }
                } else if (totalpage == 0) {
                    if (lst_contact.getFooterViewsCount() == 1) {
                        lst_contact.removeFooterView(footer);
                    }
                } else if (!isSearching) {
                    if (lst_contact.getFooterViewsCount() == 1)
                        lst_contact.removeFooterView(footer);
                }
            }
        });

        lst_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A row tap toggles the box, which fires its change listener. Disabled boxes, and
                // the loading footer, which has none, are left alone.
                final CheckBox btn_add = (CheckBox) view.findViewById(R.id.list_item_btn_add);
                if (btn_add != null && btn_add.isEnabled()) {
                    btn_add.setChecked(!btn_add.isChecked());
                }

            }
        });
        edt_search = (EditText) findViewById(R.id.add_contact_edt_search);
        edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers the enter key on hardware keyboards.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    searchKeyword = edt_search.getText().toString();
                    // A non-empty keyword always restarts at page 1 behind the progress dialog. An
                    // empty one clears the results and footer and shows the two hint lines instead
                    // of the no-result text. Selected contacts stay listed because getCount still
                    // includes them.
                    if (searchKeyword.length() != 0) {
                        if (lst_contact.getFooterViewsCount() == 0) {
                            footer = mLayoutInflater.inflate(R.layout.list_footer_item, null);
                            lst_contact.addFooterView(footer);

                        }
                        showProgressDialog(getString(R.string.dialog_please_wait));
                        searchContact(searchKeyword, "1");
                    } else {

                        // Zeroing totalpage keeps onScroll from loading more pages for the cleared
                        // search.
                        totalpage = 0;
                        contacts.clear();
                        lst_contact.removeFooterView(footer);
                        adapter.notifyDataSetChanged();
                        no_result_layout.setVisibility(View.VISIBLE);
                        no_result_layout.findViewById(R.id.txt_line_1).setVisibility(View.VISIBLE);
                        no_result_layout.findViewById(R.id.txt_line_2).setVisibility(View.VISIBLE);
                        no_result_layout.findViewById(R.id.txt_noresult).setVisibility(View.GONE);
                    }
                    // The keyboard is hidden in both branches.
                    KarkToolsUtils.hideKeyboard(GetContactActivity.this);
                    handled = true;
                }
                return handled;
            }
        });

        btn_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only clears the field. The results stay until a search action is sent with the
                // empty field.
                edt_search.setText("");
            }
        });

        // The empty-state panel is hidden when there are preselected contacts to show.
        if (tmpSelectedContacts != null && tmpSelectedContacts.size() != 0) {
            no_result_layout.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns only the entries after the booked prefix, which are the marked contacts passed in
     * plus those ticked here. Example: 2 booked, 1 marked and 3 ticked give length 6 and start 2,
     * so 4 maps are returned.
     */
    public void doDone(View v) {
        ArrayList<HashMap<String, String>> contact = new ArrayList<HashMap<String, String>>();
        int length = tmpSelectedContacts.size();
        int start = 0;
        if (mBookedContact != null) {
            start = mBookedContact.size();
        }
        for (int i = start; i < length; i++) {
            contact.add(tmpSelectedContacts.get(i));
        }
        addContact(contact);

    }

    /**
     * Reuses the launching intent as the result, so whatever extras it already carried go back
     * too, with MARKED_CONTACT replaced by the given list. When the activity is embedded, the
     * result is set on the parent.
     */
    private void addContact(ArrayList<HashMap<String, String>> contacts) {
        Intent parent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MARKED_CONTACT, contacts);
        parent.putExtras(bundle);
        if (getParent() == null) {
            setResult(RESULT_OK, parent);
        } else {
            getParent().setResult(RESULT_OK, parent);
        }
        finish();
    }

    /**
     * Sends one page request with the stored token, the user's own empId, the keyword, the page
     * number as text and the page size. The url is built only for error logging. Results arrive
     * through the handler below, which updates page, totalpage and contacts.
     */
    public void searchContact(String keyword, String spage) {

        isSearching = true;
        RequestParams params = TrueHrRestClient.initSearchContactParams(TrueHrPreference.getToken(mContext),
                MyProfile.getInstance(getApplicationContext()).myempId, keyword, spage, String.valueOf(size));
        TrueHrRestClient client = new TrueHrRestClient();
        final String url = TrueHrRestClient.getUrlWithParams(TrueHrRestClient.API_SEARCH_CONTACT, params);
        client.getSearch(getApplicationContext(), TrueHrRestClient.API_SEARCH_CONTACT, params, new JsonHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject json) {
                        super.onSuccess(statusCode, headers, json);

                        try {
                            // The expected envelope is "response" holding status_code and
                            // status_txt, then "data" holding page, totalpage and contacts. A
                            // missing key or a non-numeric page throws into the catch below.
                            JSONObject jsonRes = json.getJSONObject("response");
                            String status_code = jsonRes.getString("status_code");
                            String status_txt = jsonRes.getString("status_txt");
                            boolean status = TrueHrUtils.statusCodeChecker(status_code);
                            if (status) {
                                json = json.getJSONObject("data");
                                String sPage = json.getString("page");
                                page = Integer.parseInt(sPage);
                                String sTotalpage = json.getString("totalpage");
                                totalpage = Integer.parseInt(sTotalpage);
                                JSONArray jsonContacts = json.getJSONArray("contacts");
                                // Page 1 replaces the result list. Any later page is appended to
                                // it.
                                if (page > 1) {
                                    parseJsonContacts(jsonContacts, true);
                                } else {
                                    parseJsonContacts(jsonContacts, false);
                                }
                            } else if (status_code.equals("500")) {


                                String log_notice = HrApplication.log_report.Log("C", status_code, "B", url, json.toString());
                                TrueHrUtils.createDialog(mContext, status_txt+"\n"+log_notice, null);


                            } else {


                                // Any other failing status code shows a dialog whose button closes
                                // the screen with HomeActivity.TOKEN_EXPIRE as the result code.
                                String log_notice = HrApplication.log_report.Log("C", status_code, "B", url, json.toString());

                                TrueHrUtils.createDialog(mContext, status_txt+"\n"+log_notice, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent parent = getIntent();
                                        if (getParent() == null) {
                                            setResult(HomeActivity.TOKEN_EXPIRE, parent);
                                        } else {
                                            getParent().setResult(HomeActivity.TOKEN_EXPIRE, parent);
                                        }
                                        finish();
                                        dialog.dismiss();
                                    }
                                });
                            }

                        } catch (Exception e) {
                            // A malformed response drops the footer and is logged. The shared
                            // cleanup below still runs afterwards.
                            if (lst_contact.getFooterViewsCount() == 1) {
                                lst_contact.removeFooterView(footer);
                            }
                            adapter.notifyDataSetChanged();
                            adapter.setIsLoadMore(false);
                            e.printStackTrace();

                            HrApplication.log_report.Log("C", "200", "A", url, json.toString());

                        }

                        // Reached after every outcome of onSuccess, so the busy flag is cleared,
                        // the dialog is hidden and the list is redrawn.
                        isSearching = false;
                        hideProgressDialog();
                        adapter.notifyDataSetChanged();
                        adapter.setIsLoadMore(false);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        isSearching = false;
                        hideProgressDialog();
                        if (lst_contact.getFooterViewsCount() == 1) {
                            lst_contact.removeFooterView(footer);
                        }
                        adapter.notifyDataSetChanged();
                        adapter.setIsLoadMore(false);
                        TrueHrUtils.onFailure(mContext, throwable, url, "C", responseString);

                    }
                }
        );
    }

    /**
     * add selects how avatars load and whether the list is extended or replaced. On replace,
     * results are cleared, the list scrolls to top and an empty page shows the zero-result text
     * with the keyword. Each JSON contact becomes a map with "added" and "chat" copied in
     * explicitly. It is skipped if its empId matches any selected entry ignoring case, so "A12"
     * already selected hides a returned "a12".
     */
    private void parseJsonContacts(JSONArray jsonContacts, boolean add) throws JSONException {
        adapter.setIsLoadMore(add);
        if (!add) {
            if (contacts != null && contacts.size() != 0) {
                contacts.clear();
            }
            lst_contact.smoothScrollToPosition(0);
            if (jsonContacts.length() == 0) {
                no_result_layout.setVisibility(View.VISIBLE);
                no_result_layout.findViewById(R.id.txt_line_1).setVisibility(View.GONE);
                no_result_layout.findViewById(R.id.txt_line_2).setVisibility(View.GONE);
                TextView txt_noresult = (TextView) no_result_layout.findViewById(R.id.txt_noresult);
                txt_noresult.setVisibility(View.VISIBLE);
                txt_noresult.setText("Showing 0 Result For \"" + searchKeyword + "\"");
            } else {
                no_result_layout.setVisibility(View.GONE);
            }
        } else {
            no_result_layout.setVisibility(View.GONE);
        }
        for (int i = 0; i < jsonContacts.length(); i++) {
            JSONObject jsonContact = jsonContacts.getJSONObject(i);
            Contact contact = TrueHrUtils.parseJsonContact(jsonContact);
            contact.added = TrueHrUtils.getJsonValue(jsonContact, "added");
            contact.chat = TrueHrUtils.getJsonValue(jsonContact, "chat");
            HashMap<String, String> tmp = TrueHrUtils.convertContact2HashMap(contact);
            // skip contacts that are already selected
            if (tmpSelectedContacts.size() != 0) {
                boolean isContain = false;
                for (int j = 0; j < tmpSelectedContacts.size(); j++) {
                    KarkLog.d("tmpId:" + tmpSelectedContacts.get(j).get("empId") + ", searchId:" + contact.empId);
                    if (tmpSelectedContacts.get(j).get("empId").equalsIgnoreCase(contact.empId)) {
                        isContain = true;
                        KarkLog.d("search:" + contact.fullName);

                        break;
                    }
                }
                if (!isContain) {

                    contacts.add(tmp);
                }
            } else {
                contacts.add(tmp);
            }

        }
        // An empty page means nothing more to show, so the footer goes.
        if (jsonContacts.length() == 0) {
            setNoResult();
        }
    }

    private void setNoResult() {
        lst_contact.removeFooterView(footer);
    }

    /**
     * When a dialog is already showing, it is dismissed and this method re-enters, so the new
     * message replaces the old by showing the dialog again.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        } else {
            mProgressDialog.dismiss();
            showProgressDialog(message);
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Positions below s = tmpSelectedContacts.size() show selected contacts, and the rest show
     * contacts[position - s]. Example: with s = 3, position 5 shows contacts[2].
     */
    class SearchResultAdapter extends BaseAdapter {
        private int width;
        private int height;
        private Context mContext;
        private LayoutInflater inflater;
        String[] contries;
        private DisplayImageOptions options;
        private DisplayImageOptions loadMoreOptions;

        public SearchResultAdapter(Context context) {
            super();
            mContext = context;
            contries = mContext.getResources().getStringArray(R.array.countries);
            inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
            // The thumbnail drawable's pixel size is read once and used to size every row's
            // profile image.
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_thumb);
            width = bmp.getWidth();
            height = bmp.getHeight();


        }

        /**
         * Chooses between the two image option sets. It is set per response and reset to false
         * after each request completes.
         */
        private boolean isLoadMore = false;

        public void setIsLoadMore(boolean val) {
            isLoadMore = val;
        }

        @Override
        public int getCount() {

            // The footer is not counted. ListView accounts for it separately.
            return tmpSelectedContacts.size() + contacts.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {

            HashMap<String, String> contact = null;
            if (position < tmpSelectedContacts.size()) {
                contact = tmpSelectedContacts.get(position);
            } else {
                contact = contacts.get(position - tmpSelectedContacts.size());
            }
            return contact;
        }

        /**
         * The index here addresses contacts directly, not an adapter position.
         */
        public void setItem(int position, HashMap<String, String> data) {
            contacts.set(position, data);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Caches each row's views on the row itself, so recycled rows skip the lookups.
         */
        class ViewHolder {
            public TextView txt_name;
            public TextView txt_position;
            public TextView txt_crop;
            public ImageView imv_profile;
            public CheckBox btn_add;
            public ImageView imv_added;
            public TextView txt_status;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            final HashMap<String, String> contact = getItem(position);
            // A row is inflated only when no recycled view is offered. Its image is sized and its
            // index label hidden once.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.list_item_search_contact,
                        viewGroup, false);
                ImageView imv_profile = (ImageView) convertView.findViewById(R.id.list_item_imv_profile);
                ViewGroup.LayoutParams params = imv_profile.getLayoutParams();
                params.height = height;
                params.width = width;

                imv_profile.setLayoutParams(params);
                View v = convertView.findViewById(R.id.list_item_txt_index);
                v.setVisibility(View.GONE);
                TextView txt_name = (TextView) convertView.findViewById(R.id.list_item_name);
                TextView txt_position = (TextView) convertView.findViewById(R.id.list_item_txt_position);
                TextView txt_crop = (TextView) convertView.findViewById(R.id.list_item_txt_crop);
                TextView txt_status = (TextView) convertView.findViewById(R.id.list_item_txt_status);
                CheckBox btn_add = (CheckBox) convertView.findViewById(R.id.list_item_btn_add);
                ImageView imv_added = (ImageView) convertView.findViewById(R.id.list_item_imv_added);
                holder.txt_name = txt_name;
                holder.txt_position = txt_position;
                holder.txt_crop = txt_crop;
                holder.txt_status = txt_status;
                holder.imv_profile = imv_profile;
                holder.btn_add = btn_add;
                holder.imv_added = imv_added;

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The key is "salutaion_en" as the map stores it. A JSON null arrives as the text
            // "null" and is treated as absent, so "Mr" with "John" shows "Mr John".
            String salutaion = contact.get("salutaion_en");
            if (salutaion != null && !salutaion.equalsIgnoreCase("null")) {
                salutaion += " ";
            } else {
                salutaion = "";
            }
            holder.txt_name.setText(salutaion + contact.get("fullName"));
            holder.txt_position.setText(contact.get("position"));
            holder.txt_crop.setText(contact.get("company"));

            // The listener is replaced on every bind before the setChecked calls below, so those
            // calls reach this contact's listener. The state checks turn them into no-ops, since
            // checking a NEW row or unchecking a NO row changes nothing.
            holder.btn_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // move the contact between the search results and the selected list
                    if (!contact.get("added").equalsIgnoreCase("YES")) {
                        if (isChecked) {

                            // Ticking a "NO" result marks it "NEW", removes it from contacts at
                            // position - s and appends it to the selection. Example: with s = 2,
                            // ticking position 4 removes contacts[2] and it becomes selected entry
                            // 2.
                            if (contact.get("added").equalsIgnoreCase("NO")) {
                                contact.put("added", "NEW");
                                if (tmpSelectedContacts.size() != 0) {
                                    contacts.removeElementAt(position - tmpSelectedContacts.size());
                                    tmpSelectedContacts.add(contact);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    contacts.removeElementAt(position - tmpSelectedContacts.size());
                                    tmpSelectedContacts.add(contact);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // Unticking a "NEW" row marks it "NO", puts it at the top of the
                            // results and removes it from the selection. That row sits in the
                            // selected part, so position indexes tmpSelectedContacts directly.
                            if (contact.get("added").equalsIgnoreCase("NEW")) {
                                KarkLog.d("new:" + contact.get("fullName"));
                                contact.put("added", "NO");
                                contacts.add(0, contact);
                                tmpSelectedContacts.removeElementAt(position);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            // The default drawable is reset on each bind, because a recycled row may still carry
            // the added drawable.
            holder.btn_add.setButtonDrawable(R.drawable.check_add);
            // "YES" rows get a disabled box with the added drawable. "NEW" rows are checked, and
            // all others unchecked.
            if (contact.get("added").equalsIgnoreCase("YES")) {
                holder.imv_added.setVisibility(View.GONE);
                holder.btn_add.setEnabled(false);
                holder.btn_add.setButtonDrawable(R.drawable.ic_added2);
            } else if (contact.get("added").equalsIgnoreCase("NEW")) {
                holder.btn_add.setEnabled(true);
                holder.imv_added.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.VISIBLE);
                holder.btn_add.setChecked(true);
            } else {
                holder.btn_add.setEnabled(true);

                holder.imv_added.setVisibility(View.GONE);
                holder.btn_add.setVisibility(View.VISIBLE);
                holder.btn_add.setChecked(false);
            }

            // The chat flag overrides the state above. Any value other than "YES" hides and
            // disables the box, even for selected rows.
            if (contact.get("chat").equalsIgnoreCase("YES")) {
                holder.btn_add.setEnabled(true);
                holder.btn_add.setVisibility(View.VISIBLE);


            } else {
                holder.btn_add.setEnabled(false);
                holder.btn_add.setVisibility(View.GONE);
            }
            if (isLoadMore) {

                ImageLoader.getInstance().displayImage(contact.get("imageURL"), holder.imv_profile, loadMoreOptions);
            } else {

                ImageLoader.getInstance().displayImage(contact.get("imageURL"), holder.imv_profile, options);
            }
            // Another person's avatar opens their profile page in PresentActivity as a web view,
            // passing the token and both ids in the query.
            if (!contact.get("empId").equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)
                    ) {
                holder.imv_profile.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String urlProfile = "https://hr.company.example/home/webview/visitorprofile?token=" + TrueHrPreference.getToken(mContext) + "&myempid=" + MyProfile.getInstance(mContext).myempId + "&other=" + contact.get("empId");
                        String[] method = {"titletext(PROFILE)"};
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode_sliding_menu", SlidingMenu.TOUCHMODE_NONE);
                        bundle.putString("page", "mainwebview");
                        bundle.putStringArray("method", method);
                        bundle.putString("url", urlProfile);
                        Intent intent = new Intent(mContext, PresentActivity.class);
                        intent.putExtras(bundle);
                        // mContext here is the application context the adapter was built with, and
                        // starting an activity from a non-activity context requires this flag.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                        KarkLog.d("profile:" + contact.get("empId"));
                    }
                });
            }
            // Keeps the image from taking focus, which would otherwise stop the list's item-click
            // handling for the row.
            holder.imv_profile.setFocusable(false);
            // The user's own row hides the box and drops any click listener a recycled view kept
            // from another contact.
            if (
                    contact.get("empId").equalsIgnoreCase(MyProfile.getInstance(mContext).myempId)
                    ) {
                holder.btn_add.setVisibility(View.GONE);
                holder.imv_profile.setOnClickListener(null);
            }

            return convertView;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // reloadprevious is a static flag that another screen can set. The resume that finds it
        // set clears it, reruns the search from page 1 when there was one, and reloads bookmarks.
        if (reloadprevious) {
            reloadprevious = false;

            showProgressDialog(getString(R.string.dialog_please_wait));
            if (searchKeyword != null)
                searchContact(searchKeyword, "1");
            // The second call dismisses and reshows the dialog, so whichever of the search or the
            // bookmark load finishes first hides it.
            showProgressDialog(getString(R.string.dialog_please_wait));

            ContactData.getInstance(getApplicationContext()).loadBookmark(getApplicationContext(), new ContactData.OnLoadBookmarkListener() {
                @Override
                public void onSuccess() {
                    hideProgressDialog();
                }

                @Override
                public void onFailure(String message) {
                    hideProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // isActive tracks visibility between onStart and onStop.
        isActive = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isActive = false;
    }

    /**
     * Every close, including the one after a result or a token failure, plays the custom exit
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);
    }


}
