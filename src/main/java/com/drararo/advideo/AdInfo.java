/*
 * Holds one video ad's fields and fills them from a semicolon-separated line of key=value pairs,
 * and toString writes them back out in the same order. parse reads the fields by position, not by
 * key, so the order in the text must match the order of the assignments. The first pair decides
 * whether a version prefix is present. Equality and hashing use only the ad id, so two ads with
 * the same id count as one in hash-based collections.
 */
package com.drararo.advideo;

import java.io.Serializable;

public class AdInfo implements Serializable {
	
	protected String title; // 名称
	protected String description; // 描述信息
	protected String videoDownloadUrl; // 下载地址
	protected String iconUrl; // 图标地址
	protected int duration; // 视频时长
	protected int videoWidth; // 视频宽度
	protected int videoHeight; // 视频高度
	protected String webUrl; // 点击跳转的网页地址
	protected int size; // 安装包大小
	protected String brand; 
	/**
	 * Default id, kept until parse overwrites it; equals and hashCode depend only on this value.
	 */
	protected int id = 10001; // 广告ID
	

	protected int timeInterval = 0; // 广告提醒时间间隔
	protected int alert = 0; // 广告色情反动提醒 0无需提示1提示 默认0
	protected String alertMessage = ""; // 广告提醒信息
	protected String category; // 广告分类
	protected String approval = ""; // 广告去重标识
	protected int maxTimesOneDay = 100; // 单个广告一天最多显示次数限制
	protected String guideWords = "";// 引导下载语
	protected long date; // 广告投放时间
	protected String packages = ""; // 既存包名

	/** 当前广告对应的SDK版本。 */
	protected int sdkVersion = 107;
	/** 排序字段。 */
	protected int sortOrder = -1;
	protected int points = 0;

	protected int priority = 0; // 优先级
	int progress; // 播放进度
	int lastPosition; // 上次播放位置

	/**
	 * Returns the text after the first '=', with surrounding spaces trimmed, so " title = Foo "
	 * gives "Foo". With no '=', indexOf gives -1 and the whole trimmed string is returned; null
	 * yields an empty string.
	 */
	private String extractValue(String rawValue){
		if(rawValue == null)
			return "";
		int index = rawValue.indexOf("=") + 1;
		rawValue = rawValue.substring(index).trim();
		return rawValue;
	}
	
	/**
	 * Fills this object in place and returns it. It returns null for empty input, an unknown first
	 * key, too few fields (array index exception) or a non-numeric number (NumberFormatException);
	 * when it fails partway, fields already assigned keep their new values.
	 */
	AdInfo parse(String pattern) {
		if(pattern ==null || pattern.length()==0)
			return null;
		String[] value = pattern.split(";");
		try{
			int offset=0;
			String START = value[0];
			// With a version prefix the id is the second field: "sdk=106;id=5;..." sets sdkVersion
			// to 106 and offset to 1.
			if (START.startsWith("sdk")) {
				this.sdkVersion = Integer.valueOf(extractValue(START));
				offset++;
			} else if(START.startsWith("id")){
				// A line starting with id has no version field, so it is treated as version 105
				// and packages is not read.
				this.sdkVersion = 105;
			}else{
				return null;
			}
			this.id = Integer.valueOf(extractValue(value[offset++]));
			this.title = extractValue(value[offset++]);
			this.description = extractValue(value[offset++]);
			this.videoDownloadUrl = extractValue(value[offset++]);
			this.iconUrl = extractValue(value[offset++]);
			this.duration = Integer.valueOf(extractValue(value[offset++]));
			this.points = Integer.valueOf(extractValue(value[offset++]));
			this.webUrl = extractValue(value[offset++]);
			this.size = Integer.valueOf(extractValue(value[offset++]));
	
			this.videoWidth = Integer.valueOf(extractValue(value[offset++])); // 视频宽度
			this.videoHeight = Integer.valueOf(extractValue(value[offset++])); // 视频高度
			this.date = Long.valueOf(extractValue(value[offset++])); // 广告投放时间
			this.maxTimesOneDay = Integer.valueOf(extractValue(value[offset++])); 
			this.timeInterval = Integer.valueOf(extractValue(value[offset++]));
			this.alert = Integer.valueOf(extractValue(value[offset++]));	
			this.alertMessage = extractValue(value[offset++]);	
			this.approval = extractValue(value[offset++]);		
			this.guideWords = extractValue(value[offset++]);
			// Only versions 106 and up carry the trailing packages field; older lines end at
			// guideWords.
			if (this.sdkVersion >= 106) {
				this.packages = extractValue(value[offset++]);
			}
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
		return this;
	}
	
	@Override
	public boolean equals(Object object) {
		if (object instanceof AdInfo) {
			return ((AdInfo) object).id == id;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id;
	}

	@Override
	public String toString() {
		return "sdk_version="+sdkVersion+";id=" + id + ";title=" + title + ";description=" + description + ";videoDownloadUrl=" + videoDownloadUrl
				+ ";iconUrl=" + iconUrl + ";duration=" + duration + ";points=" + points + ";webUrl=" + webUrl + ";size=" + size + ";videowidth=" + videoWidth
				+ ";videoheight=" + videoHeight + ";date=" + date + ";maxTimesOneDay=" + maxTimesOneDay + ";timeInterval="
				+ timeInterval + ";alert=" + alert + ";alertMessage=" + alertMessage + ";approval=" + approval + ";guideWords=" + guideWords + ";packages=" + packages;
	}

}
