/*
 * Turns a server response into ad state. parseResponse rejects empty or non-object text, parses
 * the rest as JSON and routes it by interface. The init reply fills the session's AdDisplay and
 * the global Config URLs. The ad reply is split by its "st" field into a text-with-pictures ad or
 * a picture ad, and fills the session's AdConfig and AdViewHolder. Images are fetched during
 * parsing through ImageDownloader, and each failure is logged and recorded in the LogQueue as an
 * ErrorInfo code instead of being thrown.
 */
package com.dorlavo.momark.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.core.AdViewHolder;
import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.model.AdConfig;
import com.dorlavo.momark.model.AdDisplay;
import com.dorlavo.momark.model.ErrorInfo;
import com.dorlavo.momark.util.Config;
import com.dorlavo.momark.util.ImageDownloader;
import com.dorlavo.momark.util.Logger;
import com.dorlavo.momark.view.view.GifImage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {
	

	//广告配置文件
	private static AdConfig adConfig;
	//广告列表
	private static AdViewHolder adList;

	//分析响应信息
	public static void parseResponse(Context context, String returnInfo, String interfaces, AdSession session, LogQueue errorLog) {
		// A null error log makes the whole call do nothing, so nothing is parsed.
		if(errorLog != null){
			JSONObject returnJson = null;
			try {
				// The text is encoded with the platform default charset and then decoded as UTF-8,
				// which leaves it unchanged when the default is UTF-8.
				String str = new String(returnInfo.getBytes(), "UTF-8");
				Logger.log("----------------ReturnInfoParser.parseReturnInfo---------"+str);
				// Only text starting with "{" reaches JSONObject; an empty body or a JSON array
				// such as "[]" is rejected here.
				if(!str.equals("") &&str.startsWith("{")){
					//可以转换为json对象
					returnJson = new JSONObject(str);
				}else{
					if(interfaces.equals(Config.initPage)){
						Logger.log(" ReturnInfoParser.parseReturnInfo "+interfaces+" 40014:init interface,back data is empty or not json format.");
					}
					if(interfaces.equals(Config.adPage)){
						Logger.log(" ReturnInfoParser.parseReturnInfo "+interfaces+" 40014:ad interface,back data is empty or not json format.");
						//empty or non-json response
						errorLog.addEntry(new ErrorInfo(40014));
					}
					// Returns after logging; only the ad interface records code 40014, and the
					// other interfaces leave just the log line.
					return;
				}
			} catch (UnsupportedEncodingException e) {
				Logger.logException(" ReturnInfoParser.parseReturnInfo 40002:Characters converter is not available.", e);
				//characters exception
				errorLog.addEntry(new ErrorInfo(40002));
			} catch (JSONException e) {
				// returnJson stays null after this or the encoding failure, so the dispatch below
				// is skipped.
				Logger.logException(" ReturnInfoParser.parseReturnInfo 40005:init interface data format error.", e);
				//json exception
				errorLog.addEntry(new ErrorInfo(40005));
			}
			//不为空
			if(returnJson != null && returnJson.toString().length()!=0){
				// Dispatch compares by reference, so interfaces must be the very String held in
				// the Config field, not just equal text; the equals checks above do not need this.
				if(interfaces == Config.initPage){
					//初始页面
					parseInitInfo(returnJson, context, session, errorLog);
				}else if(interfaces == Config.clientPage){
					//客户端信息
					parseInitData(returnJson);
				}else if(interfaces == Config.adPage){
					//广告页面
					parseAdInfo(returnJson,context,session,errorLog);
				}else if(interfaces == Config.clickPage){
					//广告数据
					parseAdData(returnJson);
				}else if(interfaces == Config.infoPage){
					//信息数据
					parsePicData(returnJson);
				}else if(interfaces == Config.logsPage){
					//日志数据
					parseTextPicData(returnJson);
				}
			}
		}
	}

	//文字图片广告
	private static void parseTextPicData(JSONObject returnJson) {
		
	}
	//文字图片广告信息
	private static void parseTextPicInfo(JSONObject fromJson, Context context,
			AdSession session, LogQueue errorLog) {
		// Both static fields are pointed at this session's objects, so the writes below land in
		// the session.
		adConfig = session.adInfo;
		adList = session.images;
		try {
			Logger.logPair("ReturnInfoParser.parseTextPic", "===========================================parseTextPic");
	
			JSONArray textArray = fromJson.getJSONArray("at");
			List textList = new ArrayList();
			// Only the first entry of "at" is read; its "a" and "b" values become items 0 and 1,
			// subtitle then title.
			String subtitleText = textArray.getJSONObject(0).getString("a");	//文字1
			String titleText = textArray.getJSONObject(0).getString("b");	//文字2
			textList.add(subtitleText);		
			textList.add(titleText);
		
			JSONArray picArray = fromJson.getJSONArray("pic");
			List picUrl = new ArrayList();
			String iconUrl = picArray.getJSONObject(0).getString("l");		//icon地址
			String largeUrl = picArray.getJSONObject(0).getString("r");		//全幅地址
			String bottomUrl = picArray.getJSONObject(0).getString("b");	//banner地址
		
			JSONArray extraArray = fromJson.getJSONArray("con");
			List extraList = new ArrayList();
			List extraListTmp = new ArrayList();
			Map extraMapView = new HashMap();
			
			int id = fromJson.getInt("id");
			// Each extra image is downloaded here one after another; if two entries share a URL,
			// the list keeps both views but the map keeps only the later one.
			for (int i = 0; i < extraArray.length(); i++) {
				String imgStr = extraArray.getJSONObject(i).getString("img");
				
				ImageView view = new ImageView(context);
				view.setImageBitmap(ImageDownloader.getInstance().getBitmap(imgStr, 6, errorLog));
	
				extraListTmp.add(imgStr);
				extraList.add(view);

				extraMapView.put(imgStr, view);
			}
			// Tags end up in the order icon, large, banner, that is [l, r, b] from pic[0].
			picUrl.add(iconUrl);
			picUrl.add(largeUrl);
			picUrl.add(bottomUrl);
	
			ImageView iconView = new ImageView(context);
			ImageView badgeView = new ImageView(context);
			ImageView bannerView = new ImageView(context);	
			adList.setIconView(iconView);
			adList.setBadgeView(badgeView);
			adList.setBannerView(bannerView);
	
			adList.setIconBitmap(new ImageDownloader().getBitmap(iconUrl, 7, errorLog));
			adList.setBannerBitmap(new ImageDownloader().getBitmap(bottomUrl, 6, errorLog));
			adList.setLargeBitmap(new ImageDownloader().getBitmap(largeUrl, 7, errorLog));		
	
			// The views and bitmaps above are already stored on adList, so a missing key from here
			// on leaves adList updated while adConfig keeps its earlier values.
			int level =  fromJson.getInt("err");
			int count = fromJson.getInt("nx");
			// This is the "st" value that parseAdInfo switched on, so index is always 0 for this
			// ad type.
			int index =  fromJson.getInt("st");
			int position =  fromJson.getInt("t");//位置
			String title =  fromJson.getString("s");//标题
			String linkUrl =  fromJson.getString("link");
			
			//设置图片链接地址
			if (!fromJson.isNull("z")) {
				// "z" is optional; when it is absent or JSON null, the earlier image URL stays.
				String imageLinkUrl = fromJson.getString("z");
				adConfig.setImageUrl(imageLinkUrl);
			}
		
			TextView subtitleTextView = new TextView(context);
			subtitleTextView.setText(textList.get(0).toString());
			
			TextView titleTextView = new TextView(context);
			titleTextView.setText(textList.get(1).toString());
	
			// Only reached when every key was present; it clears the session's active flag before
			// the config is written.
			session.active = false;
			adConfig.setLevel(level);
			adConfig.setType(id);
			adConfig.setCount(count); 
			adConfig.setIndex(index);  
			adConfig.setItems(textList);  
			adConfig.setTags(picUrl);  
			adConfig.setLinkUrl(linkUrl);
			adConfig.setPosition(position);
			adConfig.setTitle(title);
			adConfig.setHistory(extraListTmp);//设置
		
			adList.setSubtitleView(subtitleTextView);
			adList.setTitleView(titleTextView);
			adList.setItems(extraList);//用来设置附加图片
			adList.setExtras(extraMapView);
	
		}catch (Exception E) {
			Logger.logException(" ReturnInfoParser.parseTextPic 40007：advertise type is textpic, data parse error.", E); 
			//Textpic exception
			errorLog.addEntry(new ErrorInfo(40007));
		}
		
	}

	//图片广告信息
	private static void parsePicInfo(JSONObject fromJson, Context context,AdSession session, LogQueue errorLog) {
		try{
			adConfig = session.adInfo;
			adList = session.images;
			Logger.logPair("ReturnInfoParser.parsePic", "===========================================parsePic");
			JSONArray picArray = fromJson.getJSONArray("pic");
			String picUrlTmp = picArray.getJSONObject(0).getString("a");	

			// Takes the text after the last dot: "x/ad.GIF" gives "GIF", which marks the ad wide,
			// and a URL with no dot yields the whole string.
			String suffix =  picUrlTmp.substring(picUrlTmp.lastIndexOf(".")+1, picUrlTmp.length());
			int id = fromJson.getInt("id");
			if (suffix.equalsIgnoreCase("gif")) {
				session.adInfo.setWide(true);
			} else {
				session.adInfo.setWide(false);
			}
			List picUrl = new ArrayList();
			picUrl.add(picUrlTmp);
			
			JSONArray extraListArray = fromJson.getJSONArray("con");
			List extraList = new ArrayList();
			List extraListTmp = new ArrayList();
			Map extraMapView = new HashMap();
			for (int i = 0; i < extraListArray.length(); i++) {
				String imgStr = extraListArray.getJSONObject(i).getString("img");
	
				ImageView view = new ImageView(context);
				view.setImageBitmap(new ImageDownloader().getBitmap(imgStr, 6, errorLog));
				
				extraListTmp.add(imgStr);
				extraList.add(view);
				Logger.logPair("dorlavo.momark", "--------------------imgStr="+imgStr);
				extraMapView.put(imgStr, view);				
			}
			//空白视图列表
			List views = new ArrayList();
			for (int i = 0; i < extraListArray.length(); i++) {
				ImageView v = new ImageView(context);
				views.add(v);
			}
			
			ImageView bannerView = new ImageView(context);  
			adList.setBannerView(bannerView);
			
			GifImage gifImage = new GifImage(context, id);
			adList.setGifImage(gifImage);
			// A wide (GIF) ad is loaded through GifImage keyed by the ad id; otherwise the URL is
			// fetched as a single banner bitmap.
			if (!session.adInfo.isWide()) {
				adList.setBannerBitmap(new ImageDownloader().getBitmap(picUrl.get(0).toString(), 6, errorLog));
			} else {
				adList.getGifImage().loadGif(id, picUrl.get(0).toString(), errorLog);
			}
			int level =  fromJson.getInt("err");
			// Here index is always 1, the "st" value that selected this parser.
			int index =  fromJson.getInt("st");
			int count = fromJson.getInt("nx");
			int position =  fromJson.getInt("t");//位置
			String linkUrl =  fromJson.getString("link");
			String title =  fromJson.getString("s");//标题
			
			//设置图片地址信息
			if (!fromJson.isNull("z")) {
				String strImageUrl = fromJson.getString("z");
				adConfig.setImageUrl(strImageUrl);
			}
			
			session.active = false;
			adConfig.setLevel(level);
			adConfig.setType(id);
			adConfig.setIndex(index);
			adConfig.setCount(count);
			adConfig.setPosition(position);
			adConfig.setTitle(title);
			adConfig.setTags(picUrl);
			adConfig.setHistory(extraListTmp);
			adConfig.setLinkUrl(linkUrl);
	
			adList.setItems(extraList);
			adList.setExtras(extraMapView);
		} catch(Exception e){
			// Any failure is caught broadly and recorded as 40006, and updates made before the
			// failure stay in place.
			Logger.logException(" ReturnInfoParser.parsePic 40006:advertise type is pic, data parse error.",e);
			errorLog.addEntry(new ErrorInfo(40006));
		}
		
	}

	//广告数据
	private static void parseAdData(JSONObject returnJson) {
		
	}

	//广告信息
	private static void parseAdInfo(JSONObject fromJson, Context context,
			AdSession session, LogQueue errorLog){
		try {
			int type =  fromJson.getInt("st");
			// Only "st" values 0 and 1 are handled; any other value leaves the session unchanged
			// and records no error.
			switch(type){
			case 0:
				parseTextPicInfo(fromJson, context, session, errorLog);
				break;
			case 1:
				parsePicInfo(fromJson, context, session, errorLog);
				break;
			}
		} catch (JSONException e) {
			Logger.logException(" ReturnInfoParser.parseAdInfo 40005:init interface data format error.", e); 
			//json exception
			errorLog.addEntry(new ErrorInfo(40005));
		}
	}

	//图片数据
	private static void parsePicData(JSONObject returnJson) {
		
	}

	//新的客户端信息
	private static void parseInitData(JSONObject returnJson) {
		
	}

	//初始化信息
	private static void parseInitInfo(JSONObject fromJson, Context context, AdSession session, LogQueue errorLog) {
		AdDisplay ad = session.config;
		try {
			
			int type = fromJson.getInt("mt");
			int duration = fromJson.getInt("it");
			int interval = fromJson.getInt("iu");
			String url = fromJson.getString("rurl");
			String clickMonitor = fromJson.getString("burl");
			String logsMonitor = fromJson.getString("lurl");
			String messageMonitor = fromJson.getString("murl");
			// The four monitor URLs are written to Config before "bl", "err" and "cp" are read, so
			// a reply missing those keys still changes the global URLs.
			Config.adUrl = url;
			Config.clickUrl = clickMonitor;
			Config.logsUrl = logsMonitor;
			Config.messUrl = messageMonitor;
			String bannerUrl = fromJson.getString("bl");
			
			int mode = fromJson.getInt("err");
			int cacheNumber = fromJson.getInt("cp");
			Config.cacheSizeMb = cacheNumber;
			ad.setType(type);
			ad.setDuration(duration);
			//没有用到
			ad.setInterval(interval);
			//广告地址信息
			ad.setUrl(url);
			// AdDisplay's title, link and text fields carry the burl, lurl and murl URLs.
			ad.setTitle(clickMonitor);
			ad.setLink(logsMonitor);
			ad.setText(messageMonitor);
			ad.setMode(mode);
			// The "cp" value goes both to Config.cacheSizeMb and to the display's count, replacing
			// its default of 3.
			ad.setCount(cacheNumber);
			
			
			//获取ImageView的图片
			ImageView imageView = new ImageView(context);
			ad.setImageView(imageView);
			//获取Bitmap图片
			Bitmap bitmap = new ImageDownloader().getBitmap(bannerUrl, 7, errorLog);
			ad.setBitmap(bitmap);
		} catch (JSONException e) {
			Logger.logException(" ReturnInfoParser.parseInitInfo 40005:init interface data format error.", e);
			errorLog.addEntry(new ErrorInfo(40005));
		} catch (Exception e) {
			Logger.logException(" ReturnInfoParser.parseInitInfo 40005:init interface data format error.", e);
			errorLog.addEntry(new ErrorInfo(40005));
		}
		
	}

}
