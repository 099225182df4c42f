/*
 * Holds the values from the init reply, which ResponseParser.parseInitInfo writes into the
 * session's config; only some fields have getters.
 */
package com.dorlavo.momark.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class AdDisplay implements Cloneable {

	//广告展示信息
	
	//广告ID标识
	private int type;
	private ImageView imageView;
	//链接地址
	private String url;
	//标题
	private String title;
	//链接
	private String link;
	//广告文字信息
	private String text;
	//广告位图对象
	private Bitmap bitmap;	
	//广告持续时间
	private int duration;
	//广告展示时间间隔
	private int interval;
	//广告模式
	private int mode=1;
	//广告统计次数
	private int count=3;
	
	/**
	 * mode starts at 1 and count at 3, and these defaults last until an init reply supplies "err"
	 * and "cp".
	 */
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap=bitmap;
	}
	public void setImageView(ImageView imageView) {
		this.imageView=imageView;
	}
	//广告展示链接地址
	public void setUrl(String url) {
		this.url = url;
	}
	//拷贝对象
	@Override
	public Object clone() {
		AdDisplay copy = null;
		try {
			// The copy is shallow, so it shares the same Bitmap and ImageView objects as the
			// original.
			copy = (AdDisplay) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return copy;
	}
	//广告持续时间
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	//广告标识
	public void setTitle(String title) {
		this.title = title;
	}
	public int getMode() {
		return mode;
	}
	public void setInterval(int interval) {
		this.interval = interval;
	}
	//链接
	public void setLink(String link) {
		this.link = link;
	}
	/**
	 * Returns the empty ImageView created during init parsing; the bitmap is kept in its own field
	 * and is not attached to it here.
	 */
	public ImageView getImageView() {
		return imageView;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	//文字信息
	public void setText(String text) {
		this.text = text;
	}

	//广告图片
	public Bitmap getBitmap() {
		return bitmap;
	}
	//广告统计数量
	public void setCount(int count) {
		this.count = count;
	}
}
