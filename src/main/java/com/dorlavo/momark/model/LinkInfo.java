package com.dorlavo.momark.model;

//链接信息
public class LinkInfo {

	//链接名称
	private String text;
	//链接地址
	private String url;
	
	//获取链接名称
	public String getText() {
		return text;
	}
	//设置链接名称
	public void setText(String text) {
		this.text = text;
	}
	//获取链接地址
	public String getUrl() {
		return url;
	}
	//设置链接地址
	public void setUrl(String url) {
		this.url = url;
	}	
}
