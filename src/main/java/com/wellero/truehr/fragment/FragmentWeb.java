/*
 * Shows a web page from mUrl inside a pull-to-refresh wrapper and switches between a progress bar,
 * the page and a pull-to-refresh error view as loading proceeds. MyWebClient drives these
 * switches: onReceivedError sets the shared isError flag, and onPageFinished reads it to choose
 * between fading in the page and showing the error view. Pulling either view reloads mUrl. Links
 * that CustomURL recognises are routed by their action to the OnCustomUrlListener, the
 * token-expiry flow or dialogs, and mailto links open an email chooser. MyWebChromeClient stores
 * the page's upload callback and starts a file chooser whose result returns through
 * onActivityResult.
 */
package com.wellero.truehr.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.dalrimex.tools.log.KarkLog;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.wellero.truehr.BaseFragmentActivity;
import com.wellero.truehr.HomeActivity;
import com.wellero.truehr.PresentActivity;
import com.wellero.truehr.R;
import com.wellero.truehr.listener.OnCustomUrlListener;
import com.wellero.truehr.util.CustomURL;
import com.wellero.truehr.util.TrueHrUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

@SuppressLint("NewApi") 
public class FragmentWeb extends BaseFragment {
	
	/**
	 * The address loaded when the view is created and on every pull; setUrl must be called before
	 * onCreateView because the load starts there at once.
	 */
	private String mUrl;
	private PullToRefreshWebView mPullToRefreshWebView;
	/**
	 * Shown after a failed load; pulling it clears isError and reloads mUrl.
	 */
	private PullToRefreshScrollView mErrorView;
	private WebView mWebView;
	private ProgressBar mProgressView;
	private OnCustomUrlListener mWebFragmentListener = null;
	
	/**
	 * Screen size in pixels, captured in onAttach and passed to layout() on the web view, the
	 * error view and the wrapper so they have a size before the first measure pass.
	 */
	private int width;
	private int height;
	/**
	 * Request code shared by every chooser path; onActivityResult ignores results with any other
	 * code.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;  
	/**
	 * Pending upload callbacks: the openFileChooser overloads set mUploadMessage and
	 * onShowFileChooser sets mFilePathCallback. Both are cleared after a result is delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mFilePathCallback;
	private HomeActivity.OnRefreshListener mOnRefreshListener;
	/**
	 * Set by onReceivedError and cleared on view creation and on an error-view pull;
	 * onPageFinished reads it to pick the page or the error view.
	 */
	private boolean isError;
	private Activity mActivity;
	/**
	 * Read only in onStart, so a call to setEnabledPullToRefresh takes effect at the next onStart.
	 */
	private boolean enablePullToRefresh = true;
	
	public void setUrl( String url ) {
		mUrl = url;
	}
	
	public void setOnRefreshListener(HomeActivity.OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mActivity = activity;
		
		ActivityManager am = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
		// The running tasks are read only to log the activity count of the first entry.
		List<RunningTaskInfo> taskList = am.getRunningTasks(3);
		RunningTaskInfo taskInfo = taskList.get(0);
		KarkLog.d("parent:" + taskInfo.numActivities);

		// On a 1080x1920 screen, for example, the later layout calls become layout(0, 0, 1080,
		// 1920).
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height= dm.heightPixels;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reset so a recreated view does not keep a failure recorded by the earlier one.
		isError	= false;
		View layout = inflater.inflate( R.layout.fragment_web, container, false );
		
		mPullToRefreshWebView 	= (PullToRefreshWebView) layout.findViewById( R.id.web_view );
		// Stays hidden until the first successful onPageFinished fades it in through showWeb.
		mPullToRefreshWebView.setVisibility( View.GONE );
		// A pull reloads the current mUrl, and onPageFinished later ends the pull animation.
		mPullToRefreshWebView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<WebView>() {
			@Override public void onRefresh( PullToRefreshBase<WebView> refreshView ) {
				mWebView.loadUrl( mUrl );
			}
		});
		
		mWebView 		= (WebView) layout.findViewById( R.id.webview );
		mWebView.layout(0, 0, width, height);
		// Overview mode together with a wide viewport zooms the page out to fit the screen width.
		mWebView.getSettings().setLoadWithOverviewMode( true );
		mWebView.getSettings().setUseWideViewPort( true );
		// Installs MyWebClient before the first loadUrl, so the first page's start, finish and
		// error callbacks reach it.
		setWebViewSetting();
		
		mWebView.setWebChromeClient( new MyWebChromeClient() );
		Log.d("TRUEHR ", "url" + mUrl);
	    mWebView.loadUrl( mUrl );

	    
	    mProgressView	= (ProgressBar) layout.findViewById( R.id.progress_view );
	    
	    mErrorView 		= (PullToRefreshScrollView) layout.findViewById( R.id.error_view );
	    // Stays hidden until showError runs after a failed load.
	    mErrorView.setVisibility( View.GONE );
	    mErrorView.setOnRefreshListener( new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override  public void onRefresh( PullToRefreshBase<ScrollView> refreshView ) {
				// Cleared first, so the next onPageFinished treats the reload as a success unless
				// another error arrives.
				isError	= false;
				mWebView.loadUrl( mUrl );
			}
		});
	    
	    // The bar is later hidden by onPageFinished, by onReceivedError or by the 30-second timer
	    // started in onPageStarted.
	    showProgress();
	    
		return layout;
	}
	
	@Override
	public void onStart() {
		super.onStart();

		setDisablePullToRefresh();
	}
	
	public void setEnabledPullToRefresh(boolean isEnabled) {
		enablePullToRefresh	= isEnabled;
	}
	
	private void setDisablePullToRefresh() {
		// A PresentActivity host turns off touch opening of the sliding menu; any other host is
		// cast to BaseFragmentActivity and opens it from the margin.
		if (mActivity instanceof PresentActivity) {
			((PresentActivity) mActivity).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			((BaseFragmentActivity) mActivity).getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);			
		}
		
		// All three pull switches take the same flag, so pulling is either fully on or fully off.
		mPullToRefreshWebView.setEnabled(enablePullToRefresh);
		mPullToRefreshWebView.setPullToRefreshEnabled(enablePullToRefresh);
		mPullToRefreshWebView.setPullToRefreshOverScrollEnabled(enablePullToRefresh);
	}
	
	@SuppressLint("SetJavaScriptEnabled") @SuppressWarnings("unused")
	private void setWebViewSetting() {
		mWebView.getSettings().setJavaScriptEnabled( true );
		mWebView.setWebViewClient( new MyWebClient() );
		mWebView.getSettings().setAllowFileAccess( true );
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE );
		// Each setter is looked up by name and invoked by reflection. Any of the three exceptions
		// ends the sequence, so the setters after the failing one are not called.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR ) {
			  try {
			   Method m1 = WebSettings.class.getMethod( "setDomStorageEnabled", new Class[]{ Boolean.TYPE } );
			   m1.invoke( mWebView.getSettings(), Boolean.TRUE );
			   Method m2 = WebSettings.class.getMethod( "setDatabaseEnabled", new Class[]{ Boolean.TYPE } );
			   m2.invoke( mWebView.getSettings(), Boolean.TRUE );
			   Method m3 = WebSettings.class.getMethod( "setDatabasePath", new Class[]{ String.class } );
			   // Places the web database under the app's own data directory.
			   m3.invoke( mWebView.getSettings(), "/data/data/" + mActivity.getPackageName() + "/databases/" );
			   Method m4 = WebSettings.class.getMethod( "setAppCacheMaxSize", new Class[]{ Long.TYPE } );
			   // 1024*1024*4 is 4,194,304 bytes, or 4 MB. invoke unboxes the Integer and widens it
			   // to the long parameter.
			   m4.invoke( mWebView.getSettings(), 1024*1024*4 );
			   Method m5 = WebSettings.class.getMethod( "setAppCachePath", new Class[]{ String.class } );
			   m5.invoke( mWebView.getSettings(), "/data/data/" + mActivity.getPackageName() + "/cache/" );
			   Method m6 = WebSettings.class.getMethod( "setAppCacheEnabled", new Class[]{ Boolean.TYPE } );
			   m6.invoke( mWebView.getSettings(), Boolean.TRUE );
			  } catch( NoSuchMethodException e ) {
			   
			  } catch( InvocationTargetException e ) {
			   
			  } catch( IllegalAccessException e ) {
			   
			  }
		}
	}
	
	public void setOnWebFragmentListener( OnCustomUrlListener listener ) {
		mWebFragmentListener = listener;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Any load in progress is stopped before the cache is cleared; passing true to clearCache
		// also deletes cached files on disk.
		mWebView.loadUrl("");
		mWebView.stopLoading();
		
		
		// clear all cache
		mWebView.clearCache(true);
	}
	
	/**
	 * Hands the file picked in the chooser (none when cancelled) to the page's file input.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != FILECHOOSER_RESULTCODE)
			return;
		// The result is null when the chooser was cancelled or returned no intent, for example on
		// RESULT_CANCELED.
		Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
		if (mUploadMessage != null)
			mUploadMessage.onReceiveValue(result);
		// The newer callback expects an array, so one picked file becomes a one-element array and
		// no file becomes null.
		if (mFilePathCallback != null)
			mFilePathCallback.onReceiveValue(result == null ? null : new Uri[] { result });
		// Both callbacks are dropped, so a later result cannot be delivered to a stale callback.
		mUploadMessage = null;
		mFilePathCallback = null;
	}
	
	/**************************************
	 * 
	 * Public Method 
	 * 
	 **************************************/
		
	public void refresh() {
		
	}
	
	public void showError() {
		// Sized to the screen before it is shown, with no animation.
		mErrorView.layout(0, 0, width, height);
		mErrorView.setVisibility( View.VISIBLE );
	}
	
	public void hideError() {
		// Fades out only when visible, so repeated calls start no new animation. The pull
		// animation ends as the fade starts, and the view turns GONE when it ends.
		if ( mErrorView.getVisibility() == View.VISIBLE ) {
			Animation anim = AnimationUtils.loadAnimation( mActivity, android.R.anim.fade_out );
			anim.setAnimationListener( new Animation.AnimationListener() {

				@Override public void onAnimationStart( Animation animation ) {
					mErrorView.onRefreshComplete();
				}
				@Override
				public void onAnimationRepeat( Animation animation ) {
					
				}
				@Override
				public void onAnimationEnd( Animation animation ) {
					mErrorView.setVisibility( View.GONE );
				}
			});
			mErrorView.startAnimation(anim);
		}
	}
	
	public void showProgress() {
		mProgressView.setVisibility( View.VISIBLE );
	}
	
	public void hideProgress() {
		// Same fade-out pattern as hideError; the bar becomes GONE only when the animation ends.
		if ( mProgressView.getVisibility() == View.VISIBLE ) {
			Animation anim = AnimationUtils.loadAnimation( mActivity, android.R.anim.fade_out );
			anim.setAnimationListener( new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					mProgressView.setVisibility( View.GONE );
				}
			});
			mProgressView.startAnimation(anim);
		}
	}
	
	public void showWeb() {
		// Runs only while the wrapper is GONE, so later page loads do not replay the fade. The
		// wrapper is made visible and laid out when the animation starts.
		if ( mPullToRefreshWebView.getVisibility() == View.GONE ) {
			Animation anim = AnimationUtils.loadAnimation( mActivity, android.R.anim.fade_in );
			anim.setAnimationListener( new Animation.AnimationListener() {

				@Override public void onAnimationStart( Animation animation ) {
					
					mPullToRefreshWebView.setVisibility( View.VISIBLE );
					mPullToRefreshWebView.layout(0, 0, width, height);
				}
				@Override public void onAnimationRepeat( Animation animation ) {
					
				}

				@Override public void onAnimationEnd( Animation animation ) {
					
				}
			});
			mPullToRefreshWebView.startAnimation(anim);
		}
	}
	
	public void hideWeb() {
		// Hidden at once, without an animation.
		mPullToRefreshWebView.setVisibility( View.GONE );
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Replaces mUrl and shows a wait dialog, which onPageFinished or onReceivedError hides.
	 */
	private void onRefresh( String url ) {
		showProgressDialog( mActivity.getString(R.string.dialog_please_wait) );
		mUrl = url;
		mWebView.loadUrl( mUrl );
	}

	
	/**************************************
	 * 
	 * Private Class 
	 * 
	 **************************************/
	
	private class MyWebClient extends WebViewClient {
		
		/**
		 * Starts true and is cleared in onPageFinished; each 30-second timer reads it when it
		 * wakes.
		 */
		boolean timeout = true;
		
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			
			// Each page start runs a thread that sleeps 30000 ms and then hides the progress bar
			// on the UI thread if no finish has been recorded.
			new Thread( new Runnable() {
				public void run() {
					try {
						// 30 seconds timeout for no response.
						Thread.sleep( 30000 );
					} catch ( InterruptedException e ) {
						e.printStackTrace();
					}
					
					if ( timeout ) {
						// getActivity returns null once the fragment is detached, and then the
						// timer does nothing.
						Activity activity = getActivity();
						if ( activity != null ) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideProgress();
								}
							});
						}
					}
				}
			}).start();
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
		

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// Tells pending timers that loading finished, so they leave the progress bar alone.
			timeout = false;
			if ( !isError ) {
				hideProgress();
				hideProgressDialog();
				hideError();
				showWeb();
			} else {
				showError();
			}
			
			// Ends the pull animation on both views, whichever one started the reload.
			mPullToRefreshWebView.onRefreshComplete();
			mErrorView.onRefreshComplete();
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			KarkLog.d("load url:" + url);
			
			// True means the WebView does not load the link itself; a custom URL with an unknown
			// action is still consumed, with no other effect.
			boolean isShouldOverrideUrlLoading = false;
			CustomURL mCustomURL = new CustomURL( url );
			
			if ( mCustomURL.isCustomURL() ) {
				isShouldOverrideUrlLoading	= true;
				
				String action	= mCustomURL.getAction();
				String actionUrl = mCustomURL.getUrl();
				// For example, "…/stickerview?id=5" in a 360x640 view becomes
				// "…/stickerview?id=5&width=360&height=640". setUrl stores it, so later getUrl
				// calls return the longer address.
				if (actionUrl!= null && actionUrl.indexOf("/stickerview?") != -1) {
					// append width and height to url
					actionUrl	 = actionUrl + "&width=" + view.getWidth() + "&height=" + view.getHeight();
					
					mCustomURL.setUrl(actionUrl);
				}
				

				// Each method is checked by substring, in the order exptoken, notfound, error. A
				// match triggers re-login or a dialog showing the method's value, and only when
				// nothing matched are the page and methods forwarded to onNone.
				if ( action.equalsIgnoreCase( "none" ) ) {
					boolean errorMethod	= false;
					int methodsLen	= mCustomURL.getMethods().length;
					for (int i = 0; i < methodsLen; i++) {
						String value = mCustomURL.getMethods()[i];
						if (value.indexOf( "exptoken(" ) != -1 ) {
							errorMethod	= true;
							TrueHrUtils.tokenExpired( mActivity, new TrueHrUtils.OnLoginListener() {

								@Override
								public void onLoginSuccess() {
									// answered on the menu download's thread
									mActivity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The listener may be unset, so it is checked before
											// the reload request.
											if(mOnRefreshListener != null)
												mOnRefreshListener.onRefesh();
										}
									});
								}

								@Override
								public void onLoginFail(String status, String message) {	
								}
							});
						} else if (value.indexOf( "notfound(" ) != -1 ) {
							errorMethod	= true;
							TrueHrUtils.createDialog( mActivity, CustomURL.getMethodValue(value), null );
						} else if (value.indexOf( "error(" ) != -1 ) {
							errorMethod	= true;
							TrueHrUtils.createDialog( mActivity, CustomURL.getMethodValue(value), null );
						}
						
					}
					
					if ( errorMethod == false ) {
						// mWebFragmentListener is called here and in the branches below without a
						// check, so setOnWebFragmentListener must be called before such links
						// arrive.
						mWebFragmentListener.onNone( mCustomURL.getPage(), mCustomURL.getMethods() );							
					}
				} else if ( action.equalsIgnoreCase( "push" ) ) {
					mWebFragmentListener.onPush( mCustomURL.getUrl(), mCustomURL.getPage(), mCustomURL.getMethods() );
				} else if ( action.equalsIgnoreCase( "present" ) ) {
					// A present of the saveimage page goes to onNone, a present of the browser
					// page opens the external browser, and any other page goes to onPresent.
					if(mCustomURL.getPage().equalsIgnoreCase("saveimage")){
						   mWebFragmentListener.onNone( mCustomURL.getPage(), mCustomURL.getMethods() );	
					}
					else if(mCustomURL.getPage().equalsIgnoreCase("browser")){
					    TrueHrUtils.goToBrowser(mActivity, mCustomURL.getUrl());
					}
					else {
						mWebFragmentListener.onPresent( mCustomURL.getUrl(), mCustomURL.getPage(), mCustomURL.getMethods() );							
					}
				} else if ( action.equalsIgnoreCase( "replace" ) ) {
					mWebFragmentListener.onReplace( mCustomURL.getUrl(), mCustomURL.getPage(), mCustomURL.getMethods() );
				}
				
			} else if ( url.startsWith("mailto:") ) {
				isShouldOverrideUrlLoading = true;
				
				// email
				String[] arrays = url.split(":");
				// The recipient is the text after the first colon, up to any later colon, taken
				// from the split on ":".
				final Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND,
		        		Uri.fromParts( "mailto", arrays[1], null ) );
		        emailIntent.setType("text/plain");
		        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ arrays[1] });
		        startActivity( Intent.createChooser(emailIntent, "Send email...") );
			}
			
			// False leaves the choice to the superclass; true stops the WebView from loading the
			// link.
			if ( !isShouldOverrideUrlLoading ) {
				return super.shouldOverrideUrlLoading(view, url);
			} else {
				return true;
			}
		}
		
		@Override
		public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
			KarkLog.d("error:" + failingUrl);

			// Set before the views change, so a following onPageFinished shows the error view
			// rather than the page.
			isError	= true;
			
			super.onReceivedError( view, errorCode, description, failingUrl );
			
			hideProgress();
			hideProgressDialog();
			hideWeb();
			showError();
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient  {
		
		boolean timeout = true;
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		  Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		  i.addCategory(Intent.CATEGORY_OPENABLE);
		  i.setType("*/*");
		  // Every chooser uses FILECHOOSER_RESULTCODE; the callback is kept for onActivityResult.
		  mUploadMessage = uploadMsg;
		  startActivityForResult( Intent.createChooser( i, getString(R.string.title_file_browser) ), FILECHOOSER_RESULTCODE );
		}
		
		// For Android 3.0
		public void openFileChooser( ValueCallback uploadMsg, String acceptType ) {
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType(acceptType);
		    mUploadMessage = uploadMsg;
		    startActivityForResult( Intent.createChooser( i, getString(R.string.title_file_browser) ), FILECHOOSER_RESULTCODE );
		}
		
		
		//For Android 4.1
		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		    i.addCategory(Intent.CATEGORY_OPENABLE);
		    i.setType(acceptType);
		    mUploadMessage = uploadMsg;
		    startActivityForResult( Intent.createChooser( i, getString(R.string.title_file_browser) ), FILECHOOSER_RESULTCODE );
		}	
		
		//For Android 5.0+
		public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
		   
		    // createIntent builds the chooser intent from the page's accept types. The callback is
		    // stored only after the chooser has started.
		    Intent intent = fileChooserParams.createIntent();
		    try {
		        startActivityForResult(intent, FILECHOOSER_RESULTCODE);
		    } catch (ActivityNotFoundException e) {
		        Toast.makeText( getActivity(), getString(R.string.title_file_browser), Toast.LENGTH_LONG).show();
		        // Returning false leaves mFilePathCallback unset after the toast, and the WebView
		        // is not told to wait for a result.
		        return false;
		    }
		    mFilePathCallback = filePathCallback;
		    return true;
		}
	}
}
