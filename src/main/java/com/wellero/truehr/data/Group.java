/*
 * Pairs one group's string attributes with the contacts that belong to it; both start empty.
 */
package com.wellero.truehr.data;

import java.util.HashMap;
import java.util.Vector;

public class Group {
	
	public HashMap<String, String> data;
	public Vector<Contact> contact;
	
	public Group() {
		data = new HashMap<String, String>();
		contact = new Vector<Contact>();
	}

}
