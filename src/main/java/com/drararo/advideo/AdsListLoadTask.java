/*
 * Fetches the ad list off the UI thread. A new AdRequest is stored on the host and filled in by
 * setupPlayerSettings, then posted to the server and parsed into AdInfo items. On the UI thread, a
 * non-null list is stored in the host's ads manager and passed to handleAdsLoaded. A null result,
 * from a missing response, opens a dialog that offers to retry or exit.
 */
package com.drararo.advideo;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.io.InputStream;
import java.util.ArrayList;

class AdsListLoadTask extends AsyncTask<Void, Void, ArrayList<AdInfo>> {
    final AdsViewControl host;
	@Override
	protected ArrayList<AdInfo> doInBackground(Void... params) {
		return loadAds(params);
	}
	
	
	@Override
	protected void onPostExecute(ArrayList<AdInfo> result) {
		showResult(result);
	}

	AdsListLoadTask(AdsViewControl o) {
		host=o;
	}
	/**
	 * 加载广告列表
	 */
	protected ArrayList<AdInfo> loadAds(Void...params) {
		host.playerSettings=new AdRequest(host.context);
		host.setupPlayerSettings();
		InputStream is=null;
		try {
			// The request is serialised only to log its size; an exception here is printed and the
			// request is still sent.
			AdsUtil.log("----------byte length -==== "+(host.playerSettings).toBytes().length);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		is=AdsUtil.postRequest(host.playerSettings, host.context);
		if(is!=null){
			ArrayList<AdInfo> infos=AdsUtil.parseAdInfos(host.context, is);
			return infos;
		}else{
			return null;
		}
		
	}
	
	/**
	 * 根据result的内容显示信息，
	 * 如果result不为空，则交给host处理
	 * 否则显示加载失败，选择是否重新加载或者退出
	 */
	protected void showResult(final ArrayList<AdInfo>result) {
		if(result==null){
			AlertDialog dialog=new AlertDialog.Builder(host.context)
			.setTitle("提示").setMessage("加载失败，是否重新加载？")
			.setPositiveButton("确定", new RetryClickListener(this))
			.setNegativeButton("取消", new ExitClickListener(this))
			.create();
			dialog.setOnKeyListener(new BackKeyListener(this));
			dialog.show();
		}else{
			host.adsManager.setAdsVideoInfos(result);
			host.handleAdsLoaded(result);
		}
	}
}
