package com.dalrimex.tools.intent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentView {
 

	private static String imgType[] = { ".jpg", ".jpeg",".png",".gif",".bmp",};
	private static String vdoType[] = { ".mp4", ".avi"};
	

	public static void view(Activity activity,String filePath) {
		// Matches extensions anywhere in the file name, case-sensitively, so "a.jpg.txt" is
		// treated as an image.
		String typeName = filePath.substring(filePath.lastIndexOf("/")+1);
		// falls back to any type when no known extension matches
		String type = "*/*";
		boolean isFind = false;
		
		for (int i=0;i < imgType.length; i++) {
			if (typeName.indexOf(imgType[i]) != -1) {
				type = "image/*";
				isFind = true;
				break;
			}
		}
		
		// Image types are checked first; a name matching none of either list is viewed as any
		// type.
		if (!isFind) {
			for (int i=0;i < vdoType.length; i++) {
				if (typeName.indexOf(vdoType[i]) != -1) {
					type = "video/*";
					break;
				}
			}
		}
		
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
		activity.startActivity(intent);
	}

}
