/*
 * Loads one ad's icon for a list row. Before the background work, the adapter's default icon is
 * cached for the row position and shown. The icon URL is then downloaded, written to icon.png in
 * the ad's folder on external storage, and decoded. On the UI thread a decoded bitmap replaces the
 * default in the adapter's iconCache and the list is refreshed; a failed load leaves the default
 * icon in place.
 */
package com.drararo.advideo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class IconLoadTask extends AsyncTask<Void, Void, Bitmap> {
    int position;
    AdInfo ad;
    ImageView imageView;
    final AdsListAdapter adapter;
	public IconLoadTask(AdsListAdapter adapter,int p,AdInfo info,ImageView image) {
		this.adapter=adapter;
		position=p;
		ad=info;
		this.imageView=image;
	}
	@Override
	protected Bitmap doInBackground(Void... params) {
		return loadIcon(params);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		onIconLoaded(result);
	}
	
	@Override
	protected void onPreExecute() {
		// The default icon is loaded once and kept on the adapter for all later tasks.
		if(adapter.defaultIcon==null){
			adapter.defaultIcon=AdsUtil.loadBitmap(adapter.context, "ralrorix_video_res/default_video_icon.png", true);
		}
		adapter.iconCache.put(position, adapter.defaultIcon);
		imageView.setImageBitmap(adapter.defaultIcon);
	}
	
	/**
	 * 加载图标，此方法默认运行在非UI线程中
	 */
	protected Bitmap loadIcon(Void...params){
		FileOutputStream fos=null;
		HttpURLConnection conn=null;
		InputStream is=null;
		ByteArrayOutputStream baos=null;
		File sDir=new File(Environment.getExternalStorageDirectory(), "/download/video");
		if (!sDir.exists()) {
			sDir.mkdirs();
		}
		File sAdcontentFile=new File(sDir, ad.id+"");
		// mkdirs also returns false when the ad's folder already exists, so this log line appears
		// on every later load for the same ad.
		if(sAdcontentFile.mkdirs()){
			
		}else{
			AdsUtil.log("创建目录失败");
		}
		File sdFile=new File(sAdcontentFile,"icon.png");
		try {
			conn=(HttpURLConnection)new URL(ad.iconUrl).openConnection();
			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);
			int code=conn.getResponseCode();
			// Any response other than 200 yields null, so the row keeps its default icon.
			if(code!=HttpURLConnection.HTTP_OK){
				return null;
			}
			is=conn.getInputStream();
			baos=new ByteArrayOutputStream();
			byte[] buffer=new byte[1024];
			int len=0,total=0;
			// The whole body is buffered in memory so the same bytes can be both saved to the file
			// and decoded.
			while((len=is.read(buffer))!=-1){
				baos.write(buffer, 0, len);
				total+=len;
				
			}
			byte data[]=baos.toByteArray();
			fos=new FileOutputStream(sdFile);
			fos.write(data);
			// decodeByteArray returns null for bytes it cannot decode, and onIconLoaded ignores a
			// null bitmap.
			Bitmap bitmap=BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap;
		} catch (IOException e) {
			AdsUtil.log("下载图标异常：  "+e.getMessage());
		}finally{
			if(baos!=null){
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(conn!=null){
				conn.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * 图标加载完成后运行在UI主线程中，
	 * 将该图标放入缓存Map中并刷新列表
	 */
	protected void onIconLoaded(Bitmap bitmap){
		AdsUtil.log("onPostExcuted -----------"+bitmap);
		if(bitmap!=null&&adapter.iconCache!=null){
			adapter.iconCache.put(position,bitmap);
			adapter.notifyDataSetChanged();
		}
	}
}
