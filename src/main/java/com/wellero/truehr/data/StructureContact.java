/*
 * Public contact fields shared by subclasses; MyProfile extends this class and fills most of these
 * fields from profile JSON.
 */
package com.wellero.truehr.data;

public class StructureContact {

	public String myempId;
	public String imageURL;
	public String salutaion_en; 	

	public String emplid;
	
	public String build;
	
	public String crop;
	public String fullname_en;
	public String fullname_th;
	public String position;
	public String email_emp;
	public String email_cc;
	public String phone_number; 
	
	public boolean added;
}
