/*
 * Static app-wide state: edition (FREE by default), distribution, app identity and the shared
 * DatabaseHelper.
 */
package com.raltavel;

public class Globals
{
	public enum VERSION {FREE, PRO};
	static public VERSION version = VERSION.FREE;
	public enum DISTRIBUTION {GOOGLE, AMAZON};
	static public DISTRIBUTION distribution = DISTRIBUTION.GOOGLE;
	static public String packageName;
	static public String appName;
	static public DatabaseHelper dbHelper;
}
