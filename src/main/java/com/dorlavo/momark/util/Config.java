/*
 * Holds process-wide settings as mutable static fields that other classes read directly, such as
 * the request-type keys HttpSender compares against and the URLs it posts to.
 */
package com.dorlavo.momark.util;

public class Config {
	/**
	 * ImageDownloader reads this as megabytes for its cache limit; fields without an initializer
	 * stay 0 or null until assigned.
	 */
	public static int cacheSizeMb;
	public static String cacheDir;
	public static String apiHost;
	public static String apiName;
	
	// Judge action type's fixed attribute
	public static String initPage = "init.php";
	public static String mePage = "me.php";
	public static String languagePage="zhongwen";
	public static String clientPage="client";
	public static String adPage="ad";
	public static String clickPage="click";
	public static String infoPage="info";
	public static String logsPage="logs";
	public static String messPage="mess";
	
	public static String version="1.2.0";
	public static int noValue=-1;
	
	public static String initUrl="http://open.adserver.example/init.php";
    public static String adUrl;
    public static String clickUrl;
    public static String logsUrl;
	public static String messUrl;
	public static String emptyString = "";
	public static int zero=0;

}
