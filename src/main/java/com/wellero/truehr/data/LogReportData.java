/*
 * Short string codes used in log reports. The letters tag which feature a log entry came from, and
 * the numbered codes are status values, with a parser error reported as "200".
 */
package com.wellero.truehr.data;

public class LogReportData {
	public static final String LOG_LOGIN				= "A";
	public static final String LOG_BOOKMARK				= "B";
	public static final String LOG_SEARCH_EMPLOYEE		= "C";
	public static final String LOG_TEAM_UPDATE			= "D";
	public static final String LOG_ADD_EMPLOYEE			= "E";
	public static final String LOG_EMAIL				= "F";
	public static final String LOG_GET_EMAIL			= "G";
	public static final String LOG_CHECK_NOTIFY 		= "H";
	public static final String LOG_ADD_BOOKMARK 		= "I";
	public static final String LOG_ACTIVATE_CHAT 		= "J";

	public static final String CODE_500 				= "500";
	public static final String CODE_PARSER_ERROR		= "200";
	
	public static final String CODE_REQUEST_TIME_OUT	= "408";

}
