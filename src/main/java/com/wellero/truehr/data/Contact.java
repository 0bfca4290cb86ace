/*
 * Public string fields for one contact; ContactData copies all but added into database columns of
 * the same names.
 */
package com.wellero.truehr.data;

public class Contact {
	public String empId;
	
	public String telNumber;
	public String fullName;
	public String company;
	
	public String imageURL;
	public String email;
	
	public String salutaion_en;
	
	public String position;
	public String statusId;
	public String statusText;
	
	/* extra */
	public String chat;
	public String added;
}
