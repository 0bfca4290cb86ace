/*
 * Builds the RequestParams each endpoint expects and sends them through one AsyncHttpClient per
 * instance. Every builder except the login one starts from initUserParams, so those requests carry
 * token and myempid besides their own fields. get and its two named forms send a GET with the
 * client's current timeout. post first sets that timeout on the shared client, and postEmail moves
 * the send onto the main thread so the answers come back there.
 */
package com.wellero.truehr.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The HR server's REST API: absolute URLs, their parameters, and the calls made on them.
 */
public class TrueHrRestClient {

	/**
	 * Each API_ constant below is this prefix plus one path.
	 */
	private static final String API_HOST = "http://hr.example/home/api/";

	public static final String API_LOGIN = API_HOST + "login";
	public static final String API_SEARCH_CONTACT = API_HOST + "searchcontact";
	/** Adds the employees given as addid, or deletes the one given as delid. */
	public static final String API_ADD_BOOKMARK = API_HOST + "adddelemployee";
	public static final String API_GET_BOOKMARK = API_HOST + "getbookmark";
	public static final String API_SET_CACHE = API_HOST + "setcache";
	public static final String API_TEAM_REQUEST = API_HOST + "teamrequest";
	public static final String API_CHECK_NOTIFY = API_HOST + "checknotify";
	public static final String API_GET_EMAIL = API_HOST + "getemail";
	public static final String API_SEND_EMAIL = API_HOST + "sendemail";

	/**
	 * Shared by every call on this instance, so a timeout set by post also holds for later get and
	 * postEmail calls.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();

	public static String getUrlWithParams(String api, RequestParams params) {
		// The true argument URL-encodes the values; the params are appended to api as a query
		// string.
		return AsyncHttpClient.getUrlWithQueryString(true, api, params);
	}

	private static RequestParams initUserParams(String token, String myempid) {
		RequestParams params = new RequestParams();
		params.put("token", token);
		params.put("myempid", myempid);
		return params;
	}

	/**
	 * Login alone goes without token and myempid; deviceid and device are sent along with the
	 * credentials.
	 */
	public static RequestParams initLoginParams(String username, String password, String deviceid, String device) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("deviceid", deviceid);
		params.put("device", device);
		return params;
	}

	/**
	 * page and size are sent as the strings given; nothing here checks them.
	 */
	public static RequestParams initSearchContactParams(String token, String myempid, String keyword, String page, String size) {
		RequestParams params = initUserParams(token, myempid);
		params.put("keyword", keyword);
		params.put("page", page);
		params.put("size", size);
		return params;
	}

	/** ids: one employee id, or several joined with commas. */
	public static RequestParams initAddBookmarkParams(String token, String myempid, String ids) {
		RequestParams params = initUserParams(token, myempid);
		params.put("addid", ids);
		return params;
	}

	public static RequestParams initDeleteBookmarkParams(String token, String myempid, String empId) {
		RequestParams params = initUserParams(token, myempid);
		params.put("delid", empId);
		return params;
	}

	/**
	 * The bookmark list, cache and email list calls need nothing beyond the user's token and
	 * myempid.
	 */
	public static RequestParams initGetBookmarkParams(String token, String myempid) {
		return initUserParams(token, myempid);
	}

	public static RequestParams initCacheParams(String token, String myempid) {
		return initUserParams(token, myempid);
	}

	/**
	 * FragmentBeLate sends these to API_TEAM_REQUEST with the status id its activity chose.
	 */
	public static RequestParams initImStillGoToWorkParams(String token, String myempid, String fullname_en, String statusid, String reportto, String emplid) {
		RequestParams params = initUserParams(token, myempid);
		params.put("fullname_en", fullname_en);
		params.put("statusid", statusid);
		params.put("reportto", reportto);
		params.put("emplid", emplid);
		return params;
	}

	public static RequestParams initCheckNotifyParams(String token, String myempid, String emplid) {
		RequestParams params = initUserParams(token, myempid);
		params.put("emplid", emplid);
		return params;
	}

	public static RequestParams initGetEmailParams(String token, String myempid) {
		return initUserParams(token, myempid);
	}

	/** file may be null; a file that can't be read is left out. */
	public static RequestParams initSendEmailParams(String token, String myempid, String from, String to, String cc, String bcc,
			String subject, String body, String fileName, File file) {
		RequestParams params = initUserParams(token, myempid);
		params.put("email_from", from);
		params.put("mail_to", to);
		params.put("mail_cc", cc);
		params.put("mail_bcc", bcc);
		params.put("subject", subject);
		params.put("body", body);
		params.put("filename", fileName);
		if (file != null) {
			try {
				params.put("file", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	public void get(Context context, String url, RequestParams params, JsonHttpResponseHandler handler) {
		client.get(context, url, params, handler);
	}

	public void getLogin(Context context, String url, RequestParams params, JsonHttpResponseHandler handler) {
		get(context, url, params, handler);
	}

	public void getSearch(Context context, String url, RequestParams params, JsonHttpResponseHandler handler) {
		get(context, url, params, handler);
	}

	/**
	 * The timeout is in milliseconds and stays on the client after this call.
	 */
	public void post(Context context, String url, RequestParams params, JsonHttpResponseHandler handler, int timeout) {
		client.setTimeout(timeout);
		client.post(context, url, params, handler);
	}

	/**
	 * A multipart post when params hold a file. EmailCompose calls it from a worker thread, where
	 * its handler gets no looper to answer on: one made on the main thread hands the answer on.
	 */
	public void postEmail(final Context context, final String url, final RequestParams params, final JsonHttpResponseHandler handler) {
		// The wrapper handler is created inside this runnable, on the main thread, so its
		// callbacks run there and then call the caller's handler.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// No timeout is set here: the send uses whatever the client last had.
				client.post(context, url, params, new JsonHttpResponseHandler() {
					// Only the object success form and these two failure forms are passed on;
					// JSON-array answers stop at this wrapper.
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						handler.onSuccess(statusCode, headers, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						handler.onFailure(statusCode, headers, responseString, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// A JSON error body is passed on as its text through the string form; a
						// null body arrives as the text null.
						handler.onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
					}
				});
			}
		});
	}
}
