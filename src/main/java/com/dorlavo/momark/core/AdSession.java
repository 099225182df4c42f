package com.dorlavo.momark.core;

import com.dorlavo.momark.model.AdConfig;
import com.dorlavo.momark.model.AdDisplay;
import com.dorlavo.momark.model.AdStat;

/**
 * 一次广告会话：解析器填写，视图和刷新线程读取
 */
public class AdSession {
	//广告配置
	public AdConfig adInfo = new AdConfig();
	//广告的视图和图片
	public AdViewHolder images = new AdViewHolder();
	//初始化得到的展示信息
	public AdDisplay config = new AdDisplay();
	//展示统计
	public AdStat statistics = new AdStat();
	//解析出新的广告后为false
	public boolean active = true;
}
