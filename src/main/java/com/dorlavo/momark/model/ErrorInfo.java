/*
 * Records one error code together with the version text from Config and a local timestamp, both
 * fixed when the object is built; retries starts at 1.
 */
package com.dorlavo.momark.model;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.dorlavo.momark.util.Config;

public class ErrorInfo {

	//错误信息模型
	
	//状态码
	private int status;
	//错误码
	private int errorCode;
	//尝试次数
	private int retries;
	//时间戳
	private String timestamp;
	//版本信息
	private String message;
	
	public ErrorInfo(int errorCode) {
		this.status = status;
		//时间戳
		this.timestamp = formatTimestamp();
		//配置信息
		this.message = Config.version;
		//错误码
		this.errorCode = errorCode;
		//尝试次数
		this.retries = 1;
	}
	
	/**
	 * 格式化时间戳
	 * @return 时间戳（yyyy-MM-dd HH:mm:ss格式）
	 */
	private String formatTimestamp() {
		// The pattern ends in a space and a tab is appended, so the result is the date and time
		// followed by a space and a tab.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		String timestamp = sdf.format(new Date(System.currentTimeMillis()));
		return timestamp + "\t";
	}
	
	public int getStatus(){return status;}
	
	public String getTimestamp() {return timestamp;}
	
	public int getErrorCode() {return errorCode;}
	
	public int getRetries() {return retries;}
}
