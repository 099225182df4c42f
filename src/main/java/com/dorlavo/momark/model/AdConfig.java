/*
 * Holds the parsed settings of one ad, filled by ResponseParser from the ad reply. "err" gives
 * level, "t" position, "nx" count, "id" type, "st" index and "s" title, while "link" and "z" give
 * the two URLs. The lists of texts, picture URLs and extra image URLs go to items, tags and
 * history.
 */
package com.dorlavo.momark.model;

import java.util.ArrayList;
import java.util.List;

public class AdConfig implements Cloneable {

	//广告配置

	private int level=1;
	private int position;
	private int count;
	private int type;
	private boolean wide;
	/**
	 * history starts as an empty list and level as 1, while tags and items stay null until set.
	 */
	private List history=new ArrayList();
	private int index;
	private String title;
	private String linkUrl;
	private String imageUrl;
	private List tags;
	private List items;

//设置广告等级信息
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
//设置广告位置信息
	public int getPosition() {
		return position;
	}
	public void setPosition(int t) {
		this.position = t;
	}
	//设置广告时间信息
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	//设置广告类型信息
	public int getType() {
		return type;
	}
	public void setType(int id) {
		this.type = id;
	}
	//设置广告大小信息
	public boolean isWide() {
		return wide;
	}
	public void setWide(boolean wide) {
		this.wide = wide;
	}
	//设置广告状态信息
	public void setHistory(List history) {
		this.history = history;
	}
	//设置广告索引信息
	public int getIndex() {
		return index;
	}
	public void setIndex(int st) {
		this.index = st;
	}
	//设置广告标识信息
	public String getTitle() {
		return title;
	}
	public void setTitle(String s) {
		this.title = s;
	}
	//设置广告链接地址
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	//获取图片链接地址
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String z) {
		this.imageUrl = z;
	}
	//设置广告标签
	public void setTags(List picUrl) {
		this.tags = picUrl;
	}
	//设置广告文字信息
	public List getItems() {
		return items;
	}
	public void setItems(List at) {
		this.items = at;
	}
	//复制对象
	@Override
	public Object clone() {
		AdConfig copy = null;
		try {
			// super.clone makes a shallow copy, so the copy shares the tags, items and history
			// lists with the original.
			copy = (AdConfig) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
	
}
