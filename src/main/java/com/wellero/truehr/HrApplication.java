/*
 * Sets up process-wide services once when the app starts: logging switches, the image loader and
 * its cache folder, a persistent device id, the log reporter, the chat layer's context and extra
 * resources. onCreate runs these steps in a fixed order. The device id must be stored before the
 * log reporter is built, because the reporter reads it back from preferences. getSaveMenuPath
 * gives callers a folder under internal storage for menu files.
 */
package com.wellero.truehr;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewConfiguration;

import com.dalrimex.tools.log.KarkLog;
import com.dalrimex.tools.util.KarkToolsUtils;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.cyneno.android.tool.Log;
import com.garvora.tool.extraresource.ExtraResource;
import com.lanrevia.ribbon.Ribbin;
import com.wellero.android.hrchat.ChatApp;
import com.wellero.truehr.data.TrueHrPreference;
import com.wellero.truehr.data.sqlite.TrueHrDatabase;

import java.io.File;
import java.lang.reflect.Field;

import wellero.lib.android.logreport.LogReport;

public class HrApplication extends Application {

	 public final static String SENDER_ID = "YOUR_SENDER_ID";
	
	//------------------------------- log report
	public static LogReport log_report;

	private static final String saveMenuPath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+"/data/com.wellero.truehr/menu/";
	
	/**
	 * Builds <files dir>/menu, creating it if absent, and returns it with a trailing slash so
	 * callers can append a file name directly.
	 */
	public static String getSaveMenuPath(Context context){
		File path = new File(context.getFilesDir().getAbsolutePath(), "menu");
		if(!path.exists()) path.mkdirs();
		Log.e("getSaveMenuPath:"+path.getAbsolutePath());
		return path.getAbsolutePath() + "/" ;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Both logging facilities are switched off at startup.
		KarkLog.setEnabled(false);
		KarkLog.setTag("Truehr");
		Log.enabled = false;
		
		setupImageLoader(getApplicationContext());
		
		//-------------------------------------------------------------------- prefs
		if (TrueHrPreference.getPrefsDeviceId(this) != null) {
			KarkLog.d( "Device Id is already");
		} else {
			// A device id is generated only when none is stored, so it stays the same across
			// launches.
			String device_id = KarkToolsUtils.getDeviceId(this);
			TrueHrPreference.setPrefsDeviceId(this, device_id);

			KarkLog.d( "Gen device id");
		}
		
		//-------------------------------------------------------------------- log report
		log_report = new LogReport(this, "516", getString(R.string.app_name),
				"1.5b", TrueHrPreference.getPrefsDeviceId(this),
        		"Not Login", "android");
		
		//--------------------------------------------------------------------- Chat
		ChatApp.setContext(this);

		//------------------------------------------------------------------------ Menu Key
		try {
		      ViewConfiguration config = ViewConfiguration.get(this);
		      // Setting the hidden sHasPermanentMenuKey flag to false makes the framework treat
		      // the device as having no hardware menu key, so the action bar shows its overflow
		      // menu. Any reflection failure, such as a missing field, is swallowed and startup
		      // continues.
		      Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		      if(menuKeyField != null)
		      {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		      }
		 } catch (Exception ex) {
		      // Ignore
		 }
		
		//------------------------------------------------------------------------ Extra resource
		ExtraResource.newInstance(this);
		
		Ribbin.getInstance(this).process(null);
	}

	/**
	 * Installs the global ImageLoader configuration, so it must run before any screen displays an
	 * image. Images are cached in memory and decoded as RGB_565, which uses 2 bytes per pixel
	 * instead of 4. They fade in over 200 ms and are loaded by 3 worker threads in
	 * first-in-first-out order. The memory cache holds 10*1024*1024 = 10,485,760 bytes and keeps
	 * one size per image.
	 */
	private void setupImageLoader(Context context) {
		//setting display image option 
		DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
		        .delayBeforeLoading(0)
				.displayer(new FadeInBitmapDisplayer(200))
				.showImageOnLoading(R.drawable.thumb_stub)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// check cache path
		File cacheDir = new File(TrueHrDatabase.imgPath);
		// mkdirs also creates any missing parent folders of the image path.
		if(!cacheDir.exists()) cacheDir.mkdirs();
		
		// new config image loader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(10*1024*1024))
				.memoryCacheSize(10*1024*1024)
				.defaultDisplayImageOptions(defaultDisplayImageOptions)
				.imageDownloader(new BaseImageDownloader(context))
				.build();
		//init
		ImageLoader.getInstance().init(config);
	}
	
	
	
}
