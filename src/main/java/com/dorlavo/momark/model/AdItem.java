/*
 * Plain holder for one ad entry's text fields; each setter stores its argument as is, and the date
 * is kept as the text given, not parsed.
 */
package com.dorlavo.momark.model;

public class AdItem {
	
	//广告名称信息
	private String name;
	private String title;
	private String author;
	private String content;
    private String tag;
    private String date;
    private String source;

    //广告名称
    public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
//广告标识
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	//广告作者
	public String getAuthor() {
		return author;
	}
//广告内容
	public void setContent(String content) {
		this.content = content;
	}
	public String getContent() {
		return content;
	}
	//广告日期
	public void setDate(String publishedDate) {
		this.date = publishedDate;
	}
	public String getDate() {
		return date;
	}
	//广告标签
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getTag() {
		return tag;
	}
	//获取广告链接地址
	public String getSource() {
		return source;
	}
	
}
