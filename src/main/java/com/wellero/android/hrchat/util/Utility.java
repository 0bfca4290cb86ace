/*
 * Static helpers for a chat client: reading the device ID, checking for a live mobile or Wi-Fi
 * link, formatting millisecond timestamps for list and chat views, scaling and decoding images
 * from files or videos, and converting bitmaps to PNG bytes and strings to MD5 hex. The methods
 * hold no shared state and are called independently, except that getTime delegates its formatting
 * to getTimeFormat. getIMEI takes its context from AgentChat rather than from a parameter.
 */
package com.wellero.android.hrchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cyneno.android.tool.utils.BitmapUtils;
import com.wellero.android.hrchat.AgentChat;
import com.wellero.android.hrchat.data.ChatResource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utility {
	
	public static void log(String tag, String msg){
		Log.w(tag, msg);
	}
	
	public static String getIMEI(){
		String IMEI = "";
		try{
			TelephonyManager mTelephonyMgr = (TelephonyManager)AgentChat.getContext().getSystemService(Context.TELEPHONY_SERVICE);
			// Spaces are stripped from the ID. Any exception, such as a null device ID or a
			// refused permission, leaves the result as the empty string.
			IMEI = mTelephonyMgr.getDeviceId().replaceAll(" ", "");
		}catch(Exception e){
		}
	    return IMEI;
	}
	
	public static boolean checkNetworkConnect(Context ctx) {
		ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// String.valueOf turns a null type name into "null", so that entry simply
					// fails the match. A network counts only if its type is mobile or Wi-Fi and
					// its state is CONNECTED.
					if ((String.valueOf(info[i].getTypeName()).equalsIgnoreCase("MOBILE") || String.valueOf(info[i].getTypeName()).equalsIgnoreCase("WIFI"))
							&& (info[i].getState() == NetworkInfo.State.CONNECTED)) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public static String getStreamTime(long time){//millisecond
		long curTime = System.currentTimeMillis();
		long hr24 = 24*3600*1000L;/*24 hours*/
		SimpleDateFormat simpleD = null;
		Date d = new Date(time);
		// The window is a rolling 24 hours, not a calendar day. A message from 23 hours ago shows
		// "HH:mm" even if it was sent yesterday, while one from 25 hours ago shows "dd/MM/yyyy".
		if((curTime - time) < hr24){
			//HH converts hour in 24 hours format (0-23), 
			simpleD = new SimpleDateFormat("HH:mm");
		}else{
			simpleD = new SimpleDateFormat("dd/MM/yyyy");
		}
		return simpleD.format(d);
	}
	
	public static String getChatTime(long time){//millisecond
		long curTime = System.currentTimeMillis();
		String str_time = null;
		Date d = new Date(time);
		SimpleDateFormat simpleMin = new SimpleDateFormat("HH:mm");
		SimpleDateFormat simpleDay = new SimpleDateFormat("dd/MM/yyyy");
		
		Date old_date = new Date(time);
		// The cutoff is 23:59:59 local time on the message's own day. A message sent today at
		// 10:00 gives "10:00". One sent yesterday at 10:00 gives "dd/MM/yyyy, 10:00".
		old_date.setHours(23);
		old_date.setMinutes(59);
		old_date.setSeconds(59);
		long time_24 = old_date.getTime();
		Date cur_date = new Date(curTime);
		if(curTime <= time_24){
			str_time = simpleMin.format(d);
		}else{
			str_time = simpleDay.format(d) + ", " + simpleMin.format(d);
		}
		
		return str_time;
	}

	public static String getTime(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Date date = cal.getTime();
		int mHour = date.getHours();
		int mMinute = date.getMinutes();
		int mSec = date.getSeconds();
		return getTimeFormat(mHour, mMinute, mSec);
	}
	
	public static String getTimeFormat(int hour, int minute, int sec){
		String sHour, sMinute, sSec;
		
		if(hour < 10)
			sHour = "0"+hour;
		else
			sHour = String.valueOf(hour);
		
		if(minute < 10)
			sMinute = "0"+minute;
		else
			sMinute = String.valueOf(minute);
		
		if(sec < 10)	
			sSec = "0"+sec;
		else
			sSec = String.valueOf(sec);
		
		// Only hours and minutes are returned, so (9, 5, 7) gives "09:05".
		return sHour+":"+sMinute;
	}
	
	public static Bitmap reImage(Bitmap img, int newWidthHeight){
		int width = img.getWidth();
		int height = img.getHeight();
		
		int newWidth = 0;
		int newHeight = 0;
		// The longer side becomes newWidthHeight and the other side keeps the aspect ratio, using
		// integer division. For example, 800x600 with 200 gives 200x150. A smaller source is
		// scaled up.
		if(width > height){
			newWidth = newWidthHeight;
			newHeight = (newWidth*height)/width;
		}else if(width < height){
			newHeight = newWidthHeight;
			newWidth = (newHeight*width)/height;
		}else{
			newWidth = newHeight = newWidthHeight;
		}
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(img, 0, 0, width, height, matrix,
				true);
	}
	
	public static Bitmap reScalingImage(String file_path, int sampleSize){
		Bitmap bitmapOrg = null;
		try{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			bitmapOrg = BitmapFactory.decodeFile(file_path,options);
			File imgFile = new  File(file_path);
			if(imgFile.exists()){
			    // When the path exists, this second decode with the same sample size replaces the
			    // first result. An inSampleSize of 4 yields about a quarter of each dimension. An
			    // undecodable file gives null.
			    bitmapOrg = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);  		    
			}
		}catch (Exception e) {
			e.printStackTrace();
			bitmapOrg = null;
		}
		return bitmapOrg;
	}
	
	public static Bitmap reSize(String file_path, int size){
		Bitmap bitmap = null;
		File imgFile = new  File(file_path);
		try {
			// The size argument has no effect here. Both bounds come from ChatResource.IMG_SERVER.
			// If the file is missing, the exception is printed and null is returned.
			bitmap = BitmapUtils.decodeSampledBitmapFromResource(new FileInputStream(imgFile), ChatResource.IMG_SERVER, ChatResource.IMG_SERVER);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    return bitmap;
	}
	
	/**
	 * This method converts dp unit to equivalent device specific value in pixels. 
	 * 
	 * @param context			Context to get resources and device specific display metrics
	 * @param padding_in_dp		A value in dp (Device independent pixels, unit to use in defining component size).
	 * @return					An int value to represent px equivalent to dp depending on device density
	 */
	public static int getDpiToPixel(Context context, int padding_in_dp){
		final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the cast rounds to the nearest pixel. For example, 3dp at density 1.5
	    // gives 4.5 + 0.5 = 5.
	    return (int) (padding_in_dp * scale + 0.5f);

	}
	
	public static Bitmap getVideoFrame(String uri){
		Bitmap bmp = null;
		try{
			// MICRO_KIND asks for the smallest thumbnail size. Null is returned if no frame can be
			// extracted or the call throws.
			bmp = ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Video.Thumbnails.MICRO_KIND);
		}catch(Exception e){
		}
		return bmp;
	}
	
	public static String encodeMD5(String input){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(input.getBytes());
			byte[] messageDigest = md.digest();
			StringBuffer hexString = new StringBuffer();
	        for (int i=0; i<messageDigest.length; i++) {
	        	// Each byte is masked to 0–255 and printed as two lowercase hex digits, so the
	        	// 16-byte digest becomes 32 characters. The input bytes use the platform default
	        	// charset.
	        	hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
	        }
	        return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public static byte[] BitmapToBytearray(Bitmap bmp){
		byte[] bs = null;
		if(bmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value of 100 has no effect. A null bitmap yields a
			// null array.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			bs = stream.toByteArray();
		}
		return bs;
	}
	
	public static Bitmap FileToBitmap(FileInputStream in){
		byte[] bImage = IOUtils.readByteArrayFromInputStream(in);
		// The whole stream is held in memory before decoding. BitmapFactory returns null if the
		// bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(bImage , 0, bImage.length);
	}
}
