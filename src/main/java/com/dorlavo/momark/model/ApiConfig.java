/*
 * Holds an API version of 1 and the init endpoint URL; clone copies both values.
 */
package com.dorlavo.momark.model;

public class ApiConfig implements Cloneable{

	//api配置
	private int version=1;
	private String initUrl="http://api.adsdk.example/init.php";
	
	//复制对象
	@Override
	public Object clone() {
		ApiConfig copy = null;
		try {
			copy = (ApiConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
}
