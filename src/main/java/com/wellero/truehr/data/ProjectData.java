/*
 * Singleton list of projects, filled at construction with ten generated entries whose ids run from
 * "0" to "9" and whose names run from "PROJECT NAME 0" to "PROJECT NAME 9".
 */
package com.wellero.truehr.data;

import java.util.Vector;

public class ProjectData {
	public Vector<Project> data;
	
	private static ProjectData self;
	
	public static void newInstance() {
		self = new ProjectData();
	}
	
	public static ProjectData getInstance() {
		if(self == null) {
			newInstance();
		}
		return self;
	}
	
	public ProjectData() {
		data = new Vector<Project>();
		initFakeData();
	}
	
	/**************************************************
	 * 
	 * FAKE DATA**/
	
	private void initFakeData() {
		int max = 10;
		for(int i = 0 ; i < max ; i++) {
			Project tmp = new Project();
			tmp.id = String.valueOf(i);
			tmp.name = "PROJECT NAME " + i;
			data.add(tmp);
		}
	}
}
