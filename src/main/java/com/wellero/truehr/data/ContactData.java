/*
 * Keeps an in-memory list of bookmarked contacts as a static singleton and keeps it in step with a
 * local database and a bookmark web API. Construction fills the list from the database.
 * loadBookmark fetches the server list, replaces the stored contacts and rebuilds the list.
 * updateBookmark only rewrites the stored rows on a background thread and leaves the in-memory
 * list unchanged. isInBookmark and getContactByEmpId read the singleton's list, not the calling
 * instance's. Callers learn each outcome through OnLoadBookmarkListener.
 */
package com.wellero.truehr.data;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.dalrimex.tools.log.KarkLog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wellero.truehr.HrApplication;
import com.wellero.truehr.connection.TrueHrRestClient;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;
import com.wellero.truehr.util.TrueHrUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactData {

	public ArrayList<Contact> data;

	/**
	 * Current singleton; newInstance replaces it and deleteAll clears it, after which getInstance
	 * builds and loads a fresh one.
	 */
	private static ContactData self;
	/**
	 * Always builds a new instance, which reloads contacts from the database, and makes it the
	 * singleton.
	 */
	public static ContactData newInstance(Context context) {
		self = new ContactData(context);
		return self;
	}

	public static ContactData getInstance(Context context) {
		// Reuses the singleton if one exists, otherwise creates and loads it.
		return (self != null) ? self : newInstance(context);
	}

	public static synchronized void parseJSON(JSONArray jsonArr) {}

	public static void deleteAll() {
		// Drops only the singleton reference; this method does not touch stored database rows.
		self = null;
	}

	public ContactData(Context context) {
		data = new ArrayList<Contact>();
		// The list is assigned before loading, so it stays a non-null empty list if the database
		// read throws.
		initData(context);
	}

	private synchronized void initData(Context context) {
		// Passes no listener, so the load outcome is not reported during construction.
		loadBookmarkFromDB(context, null);
	}
	
	// ---------------------------------------------------
	// Load Finish
	// ---------------------------------------------------
	public static interface OnLoadBookmarkListener {
		public void onSuccess();
		/**
		 * Receives the log report's notice text, or an empty string where no notice is produced.
		 */
		public void onFailure(String welleRoLog);
	}

	/**
	 * Replaces the list with the contacts read from the database. Success is reported only when at
	 * least one contact is loaded, so an empty table reaches onFailure with an empty message. On
	 * any exception the listener hears a failure and the database is closed.
	 */
	public void loadBookmarkFromDB(final Context context,
			final OnLoadBookmarkListener listener) {
		try {
			if (data != null && data.size() != 0) {
				// Empties the old list object as well, so any code still holding that reference
				// sees no contacts.
				data.clear();
			}
			data = TrueHrDatabase.getInstance(context).getContacts();
			if (listener != null) {
				if(data!=null && data.size()>0){
					listener.onSuccess();
				}else{
					listener.onFailure("");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure("");
			}
			try {
				// getInstance is called first, then the static closeDatabase; a failure in either
				// is only printed.
				TrueHrDatabase.getInstance(context);
				TrueHrDatabase.closeDatabase();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Fetches the bookmark list from the server and, on a success status, replaces the stored
	 * contacts and the in-memory list with it. When no token is saved, no request is made and the
	 * listener is never called.
	 */
	public void loadBookmark(final Context context,
			final OnLoadBookmarkListener listener) {
		String token = TrueHrPreference.getToken(context);
		if (token != null) {
			RequestParams params = TrueHrRestClient
					.initGetBookmarkParams(token,MyProfile.getInstance(context).myempId);
			TrueHrRestClient client = new TrueHrRestClient();
			// The full URL is built only for the log report entries written on failure.
			final String url = TrueHrRestClient.getUrlWithParams(
					TrueHrRestClient.API_GET_BOOKMARK, params);
			client.get(context, TrueHrRestClient.API_GET_BOOKMARK, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								JSONObject jsonRes = response.getJSONObject("response");
								// Reading status_txt throws if the field is absent, which sends
								// the response to the parser-error branch below; the value itself
								// is unused.
								String status_code = jsonRes.getString("status_code");
								jsonRes.getString("status_txt");
								if (TrueHrUtils.statusCodeChecker(status_code)) {
									response = response.getJSONObject("data");
									JSONArray jsonArr = response.getJSONArray("contacts");
									// Stored contacts are deleted only when every entry has an
									// empId. Example: ids ["E1", ""] make isEmptyData true, so the
									// old rows stay, yet the loop below still writes the new rows
									// and rebuilds the list.
									if(!isEmptyData(jsonArr)){
										TrueHrDatabase.getInstance(context).deleteAllContacts();
									}
									try {
										// The in-memory list is emptied whether or not the stored
										// rows were deleted.
										if (data != null && data.size() != 0) {
											data.clear();
										}

										int length = jsonArr.length();
										for (int i = 0; i < length; i++) {
											
											// Each entry is parsed, written to the database keyed
											// by its empId, and appended to the list in server
											// order.
											Contact contact = TrueHrUtils.parseJsonContact(jsonArr.getJSONObject(i));
											ContentValues c = new ContentValues();
											c.put("empId", contact.empId);
											c.put("fullName", contact.fullName);
											c.put("position", contact.position);
											c.put("company", contact.company);
											c.put("telNumber", contact.telNumber);
											c.put("imageURL", contact.imageURL);
											c.put("email", contact.email);
											c.put("statusId", contact.statusId);
											c.put("statusText", contact.statusText);
											c.put("salutaion_en", contact.salutaion_en);
											c.put("chat", contact.chat);
											TrueHrDatabase.getInstance(context).addOrSetContact(c, contact.empId);
											data.add(contact);
										}
										// Success is reported after every entry has been stored,
										// including when the array is empty.
										if (listener != null) {
											listener.onSuccess();
										}
									} catch (Exception e) {
										// A failure partway leaves the entries processed so far
										// stored and listed. Because response now refers to the
										// data object, the log records only that part.
										String log_notice = HrApplication.log_report.Log(LogReportData.LOG_BOOKMARK,LogReportData.CODE_PARSER_ERROR,LogReportData.LOG_LOGIN, url, response.toString());
										if (listener != null) {
											listener.onFailure(log_notice);
										}
										e.printStackTrace();
									}
								} else {
									// On a non-success status, the server's own status code is
									// logged under the bookmark tag.
									String log_notice = HrApplication.log_report.Log(LogReportData.LOG_BOOKMARK,status_code, "B", url, response.toString());
									KarkLog.d("log_notice = " + log_notice);
									if (listener != null) {
										listener.onFailure(log_notice);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// This catch also covers missing response fields; if the failure
								// came after the reassignment above, response already points at
								// the data object.
								String log_notice = HrApplication.log_report.Log(LogReportData.LOG_BOOKMARK,LogReportData.CODE_PARSER_ERROR,LogReportData.LOG_LOGIN, url, response.toString());
								if (listener != null) {
									listener.onFailure(log_notice);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							// HTTP failures give the listener an empty message; the details go to
							// TrueHrUtils.onFailure instead.
							if (listener != null) {
								listener.onFailure("");
							}
							TrueHrUtils.onFailure(context, throwable, url,LogReportData.LOG_BOOKMARK, responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							// JSON error bodies are turned into text, which is the string "null"
							// when the body is absent, and then handled by the string overload.
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}
					});
		}
	}

	/**
	 * Sends the same request as loadBookmark, but the response only rewrites the stored contacts
	 * on a background thread. The in-memory list is left as it was, so callers must reload from
	 * the database to see the change. The listener hears success on the main thread after all rows
	 * are written.
	 */
	public void updateBookmark(final Context context,
			final OnLoadBookmarkListener listener) {
		String token = TrueHrPreference.getToken(context);
		if (token != null) {
			RequestParams params = TrueHrRestClient
					.initGetBookmarkParams(token,MyProfile.getInstance(context).myempId);
			TrueHrRestClient client = new TrueHrRestClient();
			final String url = TrueHrRestClient.getUrlWithParams(
					TrueHrRestClient.API_GET_BOOKMARK, params);
			client.get(context, TrueHrRestClient.API_GET_BOOKMARK, params,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								JSONObject jsonRes = response.getJSONObject("response");
								String status_code = jsonRes.getString("status_code");
								jsonRes.getString("status_txt");
								if (TrueHrUtils.statusCodeChecker(status_code)) {
									response = response.getJSONObject("data");
									final JSONArray jsonArr = response.getJSONArray("contacts");
									// Unlike loadBookmark, nothing is stored and the listener gets
									// no callback when any entry lacks an empId.
									if(!isEmptyData(jsonArr)){
										TrueHrDatabase.getInstance(context).deleteAllContacts();
										// Deletion runs on the callback thread before the writer
										// thread starts, so the table stays empty while rows are
										// being re-added.
										Thread thread = new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													int length = jsonArr.length();
													for (int i = 0; i < length; i++) {
														
														Contact contact = TrueHrUtils.parseJsonContact(jsonArr.getJSONObject(i));
															
														ContentValues c = new ContentValues();
														c.put("empId", contact.empId);
														c.put("fullName", contact.fullName);
														c.put("position", contact.position);
														c.put("company", contact.company);
														c.put("telNumber", contact.telNumber);
														c.put("imageURL", contact.imageURL);
														c.put("email", contact.email);
														c.put("statusId", contact.statusId);
														c.put("statusText", contact.statusText);
														c.put("salutaion_en", contact.salutaion_en);
														c.put("chat", contact.chat);
														TrueHrDatabase.getInstance(context).addOrSetContact(c, contact.empId);
													}
													// The success callback is posted to the main looper,
													// so it runs on the UI thread after the loop
													// finishes.
													new Handler(context.getMainLooper()).post(new Runnable() {

																@Override
																public void run() {
																	if (listener != null) {
																		listener.onSuccess();
																	}
																}
															});
												} catch (Exception e) {
													// A failure in the loop is only printed: the
													// listener gets neither callback, and rows written
													// so far remain.
													e.printStackTrace();
												}
											}
										});
										thread.start();
									}
								} else {
									String log_notice = HrApplication.log_report.Log(LogReportData.LOG_BOOKMARK,status_code, "B", url, response.toString());
									if (listener != null) {
										listener.onFailure(log_notice);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								String log_notice = HrApplication.log_report.Log(LogReportData.LOG_BOOKMARK,LogReportData.CODE_PARSER_ERROR,LogReportData.LOG_LOGIN, url, response.toString());
								if (listener != null) {
									listener.onFailure(log_notice);
								}
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers,
									responseString, throwable);
							if (listener != null) {
								listener.onFailure("");
							}
							TrueHrUtils.onFailure(context, throwable, url,LogReportData.LOG_BOOKMARK, responseString);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
						}
					});
		}
	}
	
	/**
	 * Returns true as soon as any entry parses to a contact with a null or empty empId. Entries
	 * that fail to parse are skipped, and an empty array gives false. Example: ids ["E1", ""]
	 * return true at index 1.
	 */
	private boolean isEmptyData(JSONArray jsonArray){
		int length = jsonArray.length();
		for (int i = 0; i < length; i++) {
			try {
				Contact contact = TrueHrUtils.parseJsonContact(jsonArray.getJSONObject(i));
				
				if(contact.empId==null || contact.empId.length()==0){
					return true;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Does a linear, case-insensitive match of empId against the singleton's list. A null argument
	 * never matches, because equalsIgnoreCase returns false for null.
	 */
	public boolean isInBookmark(String empId) {
		boolean cond = false;
		int length = self.data.size();
		for (int i = 0; i < length; i++) {
			String bEmpId = self.data.get(i).empId;
			if (bEmpId.equalsIgnoreCase(empId)) {
				cond = true;
				break;
			}
		}
		return cond;
	}

	/**
	 * Returns the first contact whose empId matches ignoring case, converted to a map, or null
	 * when none matches.
	 */
	public HashMap<String, String> getContactByEmpId(String empId) {
		int length = self.data.size();
		for (int i = 0; i < length; i++) {
			Contact tmpContact = self.data.get(i);
			if (tmpContact.empId.equalsIgnoreCase(empId)) {
				return TrueHrUtils.convertContact2HashMap(tmpContact);
			}
		}
		return null;
	}

}
