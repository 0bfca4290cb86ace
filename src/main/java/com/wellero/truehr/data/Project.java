/*
 * Plain record of a project's id and display name.
 */
package com.wellero.truehr.data;

public class Project {
	public String id;
	public String name;
}
