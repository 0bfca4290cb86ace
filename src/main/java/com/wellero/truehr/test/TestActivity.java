/*
 * Manual test screen that parses three sample custom URLs with CustomURL and shows the app name,
 * action, page, title and URL it extracts in five text views. Each of custom1, custom2 and custom3
 * parses one sample and fills the same views, so the last one called decides what is shown.
 */
package com.wellero.truehr.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.wellero.truehr.R;
import com.wellero.truehr.util.CustomURL;

public class TestActivity extends Activity {

	private TextView txt_appname,txt_action,txt_page,txt_param1,txt_param2;
	
	/**
	 * The first sample names a push action, the second has no action segment before the page, and
	 * the third uses none with only a url parameter.
	 */
	private String custom_url1 = "truehrapp://push/mainwebview#titletext(PROFILE)|url(http://host/visitorprofile?token=xxxxx&myempid=1222&empid=1222&other=1222)";
	private String custom_url2 = "truehrapp://mainwebview#titletext(PROFILE)|url(http://host/myprofile?token=xxxxx&myempid=1222)";
	private String custom_url3 = "truehrapp://none/adddelemployee#url(http://host/adddeemployee?token=xxxx&myempid=1&addid=1220)";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		
		txt_appname = (TextView) findViewById(R.id.test_txt_appname);
		txt_action = (TextView) findViewById(R.id.test_txt_action);
		txt_page = (TextView) findViewById(R.id.test_txt_page);
		txt_param1 = (TextView) findViewById(R.id.test_txt_param1);
		txt_param2 = (TextView) findViewById(R.id.test_txt_param2);
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.test, menu);
		return true;
	}

	public void custom1(View v){
		
		CustomURL custom = new CustomURL(custom_url1);
		// Prefixing with "" makes a null getter result show as the text "null" rather than passing
		// null.
		txt_appname.setText("" + custom.getAppname());
		txt_action.setText("" + custom.getAction());
		txt_page.setText("" + custom.getPage());
		// The first parameter view shows the title and the second shows the URL.
		txt_param1.setText("" + custom.getTitle());
		txt_param2.setText("" + custom.getUrl());
		
	}
	
	public void custom2(View v){
		
		CustomURL custom = new CustomURL(custom_url2);
		txt_appname.setText("" + custom.getAppname());
		txt_action.setText("" + custom.getAction());
		txt_page.setText("" + custom.getPage());
		txt_param1.setText("" + custom.getTitle());
		txt_param2.setText("" + custom.getUrl());
		
	}
	
	public void custom3(View v){
		
		CustomURL custom = new CustomURL(custom_url3);
		txt_appname.setText("" + custom.getAppname());
		txt_action.setText("" + custom.getAction());
		txt_page.setText("" + custom.getPage());
		txt_param1.setText("" + custom.getTitle());
		txt_param2.setText("" + custom.getUrl());
		
	}
	
	
}
