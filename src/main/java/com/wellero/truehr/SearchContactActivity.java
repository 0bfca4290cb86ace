/*
 * Lets the user search employee contacts page by page and bookmark the ones they select. A
 * search-action key in edt_search calls searchContact for page 1; the response handler stores page
 * and totalpage, and parseJsonContacts replaces or appends rows in contacts, the Vector the
 * adapter renders. The scroll listener requests the next page when the last contact comes into
 * view. isSearching is set by searchContact and cleared by both response callbacks, which keeps
 * scroll events from sending overlapping page requests. doDone sends the ids held in tmpContacts
 * to the add-bookmark API, reloads the bookmark cache and finishes with RESULT_OK.
 */
package com.wellero.truehr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrimex.tools.log.KarkLog;
import com.dalrimex.tools.util.KarkToolsUtils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.truehr.adapter.SearchResultAdapter;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.Contact;
import com.wellero.truehr.data.ContactData;
import com.wellero.truehr.data.MyProfile;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.Vector;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchContactActivity extends Activity {

	public EditText edt_search;
	public ListView lst_contact;
	private ImageButton btn_delete;

	private Context mContext;
	private View footer;
	private ProgressDialog mProgressDialog;
	private LayoutInflater mLayoutInflater;

	/**
	 * Static, so another screen can set it before this one resumes; onResume then clears it,
	 * reruns the search from page 1 and reloads bookmarks.
	 */
	public static boolean reloadprevious;
	/**
	 * Last submitted query, kept so that load-more pages and onResume repeat the same search; it
	 * stays null until the first non-empty search action.
	 */
	private String searchText;
	/**
	 * page is the page last reported by the server, or 0 before any search. The scroll listener
	 * loads more only while page < totalpage, and totalpage 0 marks an empty or cleared result.
	 */
	private int page = 0;
	private int size = 20;
	private int totalpage = 0;
	/**
	 * The adapter gets this same contacts Vector in onCreate, so the list is always changed in
	 * place with clear or add, followed by notifyDataSetChanged, and never replaced.
	 */
	private SearchResultAdapter adapter;
	private Vector<Contact> contacts;

	/**
	 * Ids of selected contacts; the adapter receives the same Vector through setSelectedContact,
	 * and doDone reads whatever it holds at that moment.
	 */
	private Vector<String> tmpContacts;
	private boolean isSearching;

	public static final int REQ_SEARCH_CONTACT = 140;
	public static final int REQ_ADD_GROUP = 141;
	private LinearLayout no_result_layout;
	private boolean isActive;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_contact);
		reloadprevious = false;
		isSearching = false;
		tmpContacts = new Vector<String>();

		mContext = this;
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated here and inflated again wherever the list has none, so the field
		// always refers to the footer last added, which is the one removeFooterView is given.
		footer = mLayoutInflater.inflate(R.layout.list_footer_item, null);
		no_result_layout = (LinearLayout) findViewById(R.id.no_result_layout);
		contacts = new Vector<Contact>();

		// One dialog instance is shared by the search, add-bookmark and bookmark-reload requests
		// through showProgressDialog and hideProgressDialog.
		mProgressDialog = new ProgressDialog(mContext,
				R.style.CustomProgressDialog);
		mProgressDialog.setMessage(getString(R.string.dialog_please_wait));
		mProgressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		mProgressDialog.setCancelable(true);

		lst_contact = (ListView) findViewById(R.id.add_contact_lst_contact);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lst_contact.addFooterView(footer);
		btn_delete = (ImageButton) findViewById(R.id.add_contact_btn_delete);
		adapter = new SearchResultAdapter(getApplicationContext());
		adapter.setSearchContacts(contacts);
		adapter.setSelectedContact(tmpContacts);
		lst_contact.setAdapter(adapter);

		lst_contact.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				KarkLog.d("count:" + lst_contact.getFooterViewsCount());
				// Runs on every scroll callback. While pages remain, it makes sure a footer exists
				// and asks for the next page once the visible rows reach the end of contacts. For
				// example, on page 1 of 3 with 20 contacts, firstVisibleItem 13 plus
				// visibleItemCount 7 equals 20, so page becomes 2 and searchContact(searchText,
				// "2") is sent.
				if (page < totalpage) {
					if (lst_contact.getFooterViewsCount() == 0) {
						footer = mLayoutInflater.inflate(
								R.layout.list_footer_item, null);
						lst_contact.addFooterView(footer);
					}
					if ((firstVisibleItem + visibleItemCount) == contacts.size()) {
						// loadmore
						if (!isSearching) {
							// page is raised before the request goes out; the response later
							// overwrites it with the page value the server reports.
							page++;
							adapter.setIsLoadMore(true);
							searchContact(searchText, String.valueOf(page));
						}
					}
				} else {
					// No pages remain. With totalpage 0 the footer is removed at once; otherwise
					// it stays while a request is still running and is removed on a later scroll.
					if (totalpage == 0) {
						if (lst_contact.getFooterViewsCount() == 1) {
							lst_contact.removeFooterView(footer);
						}
					} else {
						if (!isSearching) {
							if (lst_contact.getFooterViewsCount() == 1) {
								lst_contact.removeFooterView(footer);
							}
						}
					}
				}
			}
		});

		lst_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				CheckBox btn_add = (CheckBox) view
						.findViewById(R.id.list_item_btn_add);
				// Toggling the row's checkbox is how a contact is selected; the click itself keeps
				// no state here. The loading footer has no checkbox.
				if (btn_add != null)
					btn_add.setChecked(!btn_add.isChecked());

			}
		});

		edt_search = (EditText) findViewById(R.id.add_contact_edt_search);
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// IME_NULL covers the hardware Enter key, which reports no action id.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_NULL) {

					searchText = edt_search.getText().toString();
					if (searchText.length() != 0) {
						// A new query adds the footer back if an earlier result removed it, then
						// always starts from page 1 with the dialog shown.
						if (lst_contact.getFooterViewsCount() == 0) {
							footer = mLayoutInflater.inflate(
									R.layout.list_footer_item, null);
							lst_contact.addFooterView(footer);
						}

						showProgressDialog(getString(R.string.dialog_please_wait));
						searchContact(searchText, "1");
					} else {

						// An empty query sets totalpage to 0 so the scroll listener stops paging,
						// clears the rows, and shows the txt_line_1 and txt_line_2 texts in place
						// of the no-result text.
						totalpage = 0;
						contacts.clear();
						lst_contact.removeFooterView(footer);
						adapter.notifyDataSetChanged();
						no_result_layout.setVisibility(View.VISIBLE);
						no_result_layout.findViewById(R.id.txt_line_1)
								.setVisibility(View.VISIBLE);
						no_result_layout.findViewById(R.id.txt_line_2)
								.setVisibility(View.VISIBLE);
						no_result_layout.findViewById(R.id.txt_noresult)
								.setVisibility(View.GONE);

					}

					KarkToolsUtils.hideKeyboard(SearchContactActivity.this);
					handled = true;
				}
				return handled;
			}
		});

		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only clears the text field; the current results stay until the next search
				// action.
				edt_search.setText("");
			}
		});

	}

	/**
	 * Joins the selected ids with commas and no trailing separator, so ["101", "205", "310"] gives
	 * "101,205,310". With nothing selected it only shows the please-select dialog and sends no
	 * request.
	 */
	public void doDone(View v) {
		String param_add_id = "";
		if (tmpContacts != null && tmpContacts.size() != 0) {
			int length = tmpContacts.size();
			for (int i = 0; i < length; i++) {
				String empId = tmpContacts.get(i);
				param_add_id += empId;
				if (i < length - 1)
					param_add_id += ",";
			}
			addContact(param_add_id);
		} else {
			TrueHrUtils.createDialog(this,
					getString(R.string.dialog_please_select), null);
		}

	}

	/**
	 * Posts the id list together with the stored token and the user's own employee id. The
	 * response counts as rejected only when a "response" object exists and statusCodeChecker
	 * refuses its status_code; a body without that object is handled as success. On success the
	 * screen does not finish yet: it first reloads the shared bookmark cache, and only the
	 * reload's onSuccess returns RESULT_OK, to the parent activity when this one is embedded. A
	 * failed reload shows the time-out dialog and leaves the screen open.
	 */
	private void addContact(String param) {
		showProgressDialog(getString(R.string.dialog_please_wait));
		RequestParams params = TrueHrRestClient.initAddBookmarkParams(
				TrueHrPreference.getToken(mContext),
				MyProfile.getInstance(getApplicationContext()).myempId, param);
		TrueHrRestClient client = new TrueHrRestClient();
		// This url string is used only for the failure report passed to TrueHrUtils.onFailure.
		final String url = TrueHrRestClient.getUrlWithParams(
				TrueHrRestClient.API_ADD_BOOKMARK, params);
		client.post(mContext, TrueHrRestClient.API_ADD_BOOKMARK, params,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject json) {
						super.onSuccess(statusCode, headers, json);

						// an error status shows the server's message, and nothing counts as added
						JSONObject jsonRes = json.optJSONObject("response");
						if (jsonRes != null && !TrueHrUtils.statusCodeChecker(jsonRes.optString("status_code"))) {
							hideProgressDialog();
							TrueHrUtils.createDialog(mContext, jsonRes.optString("status_txt"), null);
							return;
						}
						// load bookmark after add completed.
						ContactData.getInstance(getApplicationContext())
								.loadBookmark(getApplicationContext(),
										new ContactData.OnLoadBookmarkListener() {

											@Override
											public void onSuccess() {
												hideProgressDialog();
												Intent parent = getIntent();
												if (getParent() == null)
													setResult(RESULT_OK, parent);
												else
													getParent().setResult(
															RESULT_OK, parent);
												finish();
											}

											@Override
											public void onFailure(String message) {
												hideProgressDialog();
												TrueHrUtils
														.createDialog(
																mContext,
																getString(R.string.dialog_time_out),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
											}
										});
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						hideProgressDialog();

						TrueHrUtils.onFailure(SearchContactActivity.this,
								throwable, url, "E", responseString);
					}
				}, 60 * 1000);
	}

	/**
	 * Requests one page of 20 results, where spage is the 1-based page number as text. isSearching
	 * stays true until one of the callbacks runs; each callback then hides the dialog and clears
	 * the adapter's load-more flag.
	 */
	public void searchContact(String searchText, String spage) {
		isSearching = true;
		RequestParams params = TrueHrRestClient.initSearchContactParams(
				TrueHrPreference.getToken(mContext),
				MyProfile.getInstance(getApplicationContext()).myempId,
				searchText, spage, "20");
		TrueHrRestClient client = new TrueHrRestClient();
		final String url = TrueHrRestClient.getUrlWithParams(
				TrueHrRestClient.API_SEARCH_CONTACT, params);
		client.getSearch(getApplicationContext(),
				TrueHrRestClient.API_SEARCH_CONTACT, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject json) {
						super.onSuccess(statusCode, headers, json);

						JSONObject jsonRes;
						try {
							jsonRes = json.getJSONObject("response");
							String status_code = jsonRes
									.getString("status_code");
							String status_txt = jsonRes
									.getString("status_txt");
							// On success the server's page and totalpage replace the local
							// counters, so paging follows what the server reports. For example, a
							// response with page "2" and totalpage "3" appends its rows, and the
							// scroll listener may then ask for page 3. Page 1 replaces the list
							// instead.
							if (TrueHrUtils.statusCodeChecker(status_code)) {

								JSONObject jsonObject = json
										.getJSONObject("data");
								String sPage = jsonObject.getString("page");
								page = Integer.parseInt(sPage);
								String sTotalpage = jsonObject
										.getString("totalpage");
								totalpage = Integer.parseInt(sTotalpage);
								JSONArray jsonContacts = jsonObject
										.getJSONArray("contacts");
								if (page > 1) {
									parseJsonContacts(jsonContacts, true);
								} else {
									parseJsonContacts(jsonContacts, false);
								}

							} else if (status_code.equals("500")) {
								String log_notice = HrApplication.log_report
										.Log("C", status_code, "B", url,
												json.toString());
								TrueHrUtils.createDialog(mContext, status_txt
										+ "\n" + log_notice, null);
							} else if (status_code.equals("404")) {
								TrueHrUtils.createDialog(mContext, status_txt,
										null);
								lst_contact.smoothScrollToPosition(0);
								no_result_layout.setVisibility(View.VISIBLE);
								no_result_layout.findViewById(R.id.txt_line_1)
										.setVisibility(View.GONE);
								no_result_layout.findViewById(R.id.txt_line_2)
										.setVisibility(View.GONE);
								TextView txt_noresult = (TextView) no_result_layout
										.findViewById(R.id.txt_noresult);
								txt_noresult.setVisibility(View.VISIBLE);
								txt_noresult.setText("Showing 0 Result For \""
										+ edt_search.getText() + "\"");

								totalpage = 0;
								if (contacts != null && contacts.size() != 0)
									contacts.clear();
								adapter.notifyDataSetChanged();
								adapter.setIsLoadMore(false);
								setNoResult();
							} else {
								String log_notice = HrApplication.log_report
										.Log("C", status_code, "B", url,
												json.toString());
								TrueHrUtils.createDialog(mContext, status_txt
										+ "\n" + log_notice,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent parent = getIntent();
												if (getParent() == null)
													setResult(
															HomeActivity.TOKEN_EXPIRE,
															parent);
												else
													getParent()
															.setResult(
																	HomeActivity.TOKEN_EXPIRE,
																	parent);
												finish();
												dialog.dismiss();
											}
										});
							}

						} catch (Exception e) {
							if (lst_contact.getFooterViewsCount() == 1) {
								lst_contact.removeFooterView(footer);
							}
							adapter.setIsLoadMore(false);
							adapter.notifyDataSetChanged();
							e.printStackTrace();
						}

						isSearching = false;
						hideProgressDialog();

						adapter.setIsLoadMore(false);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						isSearching = false;
						hideProgressDialog();

						if (lst_contact.getFooterViewsCount() == 1) {
							lst_contact.removeFooterView(footer);
						}
						adapter.setIsLoadMore(false);
						adapter.notifyDataSetChanged();
						TrueHrUtils.onFailure(SearchContactActivity.this,
								throwable, url, "C", responseString);
					}
				});

	}

	/**
	 * When add is false (page 1), it empties contacts, scrolls to the top, and shows or hides the
	 * no-result layout depending on whether the page is empty; when add is true, existing rows are
	 * kept. Each entry is parsed by TrueHrUtils.parseJsonContact, and its "added" value is copied
	 * onto the contact. A JSONException from a malformed entry goes up to searchContact's catch
	 * and leaves the rows added before it in the list.
	 */
	private void parseJsonContacts(JSONArray jsonContacts, boolean add)
			throws JSONException {
		adapter.setIsLoadMore(add);
		if (!add) {
			if (contacts != null && contacts.size() != 0)
				contacts.clear();
			lst_contact.smoothScrollToPosition(0);
			if (jsonContacts.length() == 0) {
				no_result_layout.setVisibility(View.VISIBLE);
				no_result_layout.findViewById(R.id.txt_line_1).setVisibility(
						View.GONE);
				no_result_layout.findViewById(R.id.txt_line_2).setVisibility(
						View.GONE);
				TextView txt_noresult = (TextView) no_result_layout
						.findViewById(R.id.txt_noresult);
				txt_noresult.setVisibility(View.VISIBLE);
				txt_noresult.setText("Showing 0 Result For \"" + searchText
						+ "\"");
			} else
				no_result_layout.setVisibility(View.GONE);
		} else {
			no_result_layout.setVisibility(View.GONE);
		}

		for (int i = 0; i < jsonContacts.length(); i++) {
			JSONObject jsonContact = jsonContacts.getJSONObject(i);
			Contact contact = TrueHrUtils.parseJsonContact(jsonContact);
			contact.added = TrueHrUtils.getJsonValue(jsonContact, "added");
			contacts.add(contact);
		}

		// An empty page removes the footer through setNoResult; a page with exactly one entry
		// removes it only if it is present.
		if (jsonContacts.length() == 0)
			setNoResult();
		else if (jsonContacts.length() == 1) {
			if (lst_contact.getFooterViewsCount() == 1) {
				lst_contact.removeFooterView(footer);
			}
		}
	}

	private void setNoResult() {
		lst_contact.removeFooterView(footer);
	}

	/**
	 * Reuses the single dialog. If it is already showing, the dialog is dismissed and the method
	 * calls itself once more, which then shows it with the new message.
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
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);
	}

	protected void onResume() {
		super.onResume();
		// The resume that finds the flag set clears it and reruns the last search, if there was
		// one; the second showProgressDialog call re-shows the same dialog for the bookmark load.
		if (reloadprevious) {
			reloadprevious = false;
			showProgressDialog(getString(R.string.dialog_please_wait));
			if (searchText != null)
				searchContact(searchText, "1");
			showProgressDialog(getString(R.string.dialog_please_wait));
			ContactData.getInstance(getApplicationContext()).loadBookmark(
					getApplicationContext(), new ContactData.OnLoadBookmarkListener() {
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
		isActive = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.scale_from_center, R.anim.slide_out_right_t);
	}

}
