/*
 * Loads ad images over HTTP through a lazily created singleton and caches them as files under
 * /sdcard/momark/cache/, named by the last path segment of the image URL. getBitmap decodes the
 * cached file when one exists. Otherwise it downloads the bytes, decodes them and hands the result
 * to saveBitmapToSd, which fetches the URL a second time and writes the file according to adtype.
 * getInputStream returns a raw stream for callers that read the data themselves. Every method
 * overwrites the shared url field, and failures are reported as ErrorInfo codes in the caller's
 * LogQueue.
 */
package com.dorlavo.momark.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.model.ErrorInfo;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 此类实现加载显示广告图片
 *
 */

public class ImageDownloader {
	private static ImageDownloader instance;
	private URL url = null;
	private InputStream is;	
	
	//单例加载实例
	public static ImageDownloader getInstance(){
		// The second null test inside the lock stops two threads that both saw null from each
		// creating an instance.
		if (instance == null) {
			synchronized(ImageDownloader.class) {
				if (instance == null) {
					instance = new ImageDownloader();
				}
			}
		}
		return instance;
	}
	/**
	 * 由url取得图像名称
	 * @param stringUrl
	 * @return url最后一段
	 */
	private String fileNameFromUrl(String stringUrl){
		String[] t =stringUrl.split("/");
		String name = t[t.length-1];
		return name;
	}
	/**
	 * 保存到SD卡
	 */
	private void saveBitmapToSd(Bitmap bmp, String stringUrl,int adtype,LogQueue errorLog) {
		OutputStream os = null;
		// A null bitmap, meaning the downloaded bytes did not decode, skips caching entirely.
		if(bmp != null){
			BufferedInputStream bis=null;
			InputStream stream=null;
			HttpURLConnection conn=null;
			try {
				//下载文件
				url = new URL(stringUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(5000);
				conn.connect();
				stream = conn.getInputStream();
				bis = new BufferedInputStream(stream);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Without mounted external storage, nothing is written and no error is recorded.
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))	{
				String fileName = this.fileNameFromUrl(stringUrl);
				// 缓存目录超过上限时删除,再重新创建
				File[] cached = new File("/sdcard/momark/cache/").listFiles();
				long cacheSize = 0;
				for (int i = 0; cached != null && i < cached.length; i++)
					cacheSize += cached[i].length();
				// The limit is cacheSizeMb MiB computed in int, e.g. 2 gives 2097152 bytes; once
				// the summed file sizes exceed it, every cached file and the directory are removed
				// and the directory is then recreated.
				if (cacheSize > Config.cacheSizeMb*1024*1024) {
					for (int i = 0; i < cached.length; i++)
						cached[i].delete();
					new File("/sdcard/momark/cache/").delete();
				}
				if (!new File("/sdcard/momark/cache/").exists()) {
					new File("/sdcard/momark/cache/").mkdirs();
				}
				// File collapses the doubled slash, so the path resolves to the cache directory
				// plus the file name.
				File file = new File("/sdcard/momark/cache/" +"/"+fileName);		
				try {
					// 7: text ad, nothing to save
					if (adtype!= 7){
						file.createNewFile();
						os = new FileOutputStream(file);
					}
					// 5: copy the raw download, 6: re-encode the decoded bitmap
					if (adtype == 5){
						// 下载失败时没有可复制的数据
						if (bis == null)
							throw new IOException("no download of " + stringUrl);
						// Copies the second response in 1024-byte chunks, so the cached file holds
						// the server's bytes unchanged.
						byte[] buffer = new byte[1024];
						int len =0;
							while((len=bis.read(buffer)) !=-1) {
								os.write(buffer, 0, len);
								os.flush();
							}
					}else if (adtype == 6){
						// Quality 100 re-encodes the decoded image as JPEG, whatever format was
						// downloaded.
						bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);	
					}
					// For types other than 5, 6 and 7 the file was created but nothing was
					// written, so it stays empty.
					if (os != null)
						os.close();
				} catch (FileNotFoundException e) {
					// Unlike the IOException branch, this leaves any created file in place.
					Logger.logException(" DownLoadBitmap.saveBmpToSd 40009:save picture do not find file.", e);
					ErrorInfo errorInfo = new ErrorInfo(40009);
					errorLog.addEntry(errorInfo);
					return;
				} catch (IOException e) {
					Logger.logException(" DownLoadBitmap.saveBmpToSd 40008:create picture cache dir error.", e);
					// 未写完的缓存文件不留
					file.delete();
					ErrorInfo errorInfo = new ErrorInfo(40008);
					errorLog.addEntry(errorInfo);
					return;
				}finally{
					// Runs on every exit, including the returns in the catch blocks, and releases
					// the second connection and its streams.
					if(os!=null)
					{
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(bis!=null)
					{
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(stream!=null)
					{
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(conn!=null)
					{
						conn.disconnect();
					}
				}
			}
		}
	}
	/**
	 * 从输入流[InputStream]中读取全部字节
	 * @param is
	 * @return byte类型数据
	 * @throws IOException
	 */
	private byte[] readBytes(InputStream is) throws IOException {		
		// Reads until read returns -1, so the result is never null and an empty stream gives a
		// zero-length array; the input stream is left open for the caller.
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while((len=is.read(buffer)) !=-1) {		
			outstream.write(buffer, 0, len);
			outstream.flush();
		}
		byte[] data = outstream.toByteArray();
		if(outstream!=null)
			outstream.close();		
		return data;
       }		
	
	/**
	 * GetBitmap method: Judge whether the local picture, the picture will get the local;
	 * If not, download to a local file.
	 * @param stringUrl
	 * @param adtype
	 * @param errorLog
	 * @return
	 * @throws IOException
	 */
	public Bitmap getBitmap(String stringUrl,int adtype,LogQueue errorLog) throws IOException{
		byte[] data=null;
		Bitmap bitmap = null;
		HttpURLConnection conn=null;
		String fileName;		
		fileName = "/sdcard/momark/cache/" + this.fileNameFromUrl(stringUrl);
		File f= new File(fileName);
		// decodeFile yields null for an empty or undecodable file, for example one created empty
		// for an adtype other than 5, 6 or 7.
		if (f.exists()){
			//从缓存中取
			bitmap = BitmapFactory.decodeFile(fileName);
		} else {
				// On a cache miss, URL and connection errors, MalformedURLException included, are
				// not caught here and propagate as the declared IOException.
				url = new URL(stringUrl);
				conn = (HttpURLConnection)url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(15000);
				conn.connect();

				if(conn==null)
				{
					Logger.log(" DownLoadBitmap.getBitmap 40015:conn image is null,can not get InputStream");
					ErrorInfo errorInfo = new ErrorInfo(40015);
					errorLog.addEntry(errorInfo);
					return bitmap;
				}
				data = this.readBytes(conn.getInputStream());
				if(data ==null)
				{
					Logger.log(" DownLoadBitmap.getBitmap 40023:getBytes return null");
					ErrorInfo errorInfo = new ErrorInfo(40023);
					errorLog.addEntry(errorInfo);
					return bitmap;
				}				
				// decodeByteArray returns null for bytes that are not an image; that null is
				// returned, and saveBitmapToSd then writes nothing.
				bitmap = BitmapFactory.decodeByteArray(data,0,data.length);
				saveBitmapToSd(bitmap, stringUrl,adtype,errorLog);//保存到SD卡缓存
		}
		
		if (is!= null)
			is.close();
		// Only the download path opened conn; a cache hit leaves it null.
		if(conn!=null)
			conn.disconnect();
		return bitmap;
	}
	
 	/**
 	 * Downloading view objects and parameters for the label
 	 */
	public InputStream getInputStream(String stringUrl,LogQueue errorLog){
		try {
			url = new URL(stringUrl);
			HttpURLConnection conn;
			conn = (HttpURLConnection)url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(15000);				
			conn.connect();
			// The caller owns the returned stream and must close it; the connection is not
			// disconnected here.
			return conn.getInputStream();
		} catch (MalformedURLException e) {
			Logger.logException(" DownLoadBitmap.getInputStream 40006:downloadbitmap malformedURLException.",e);
			ErrorInfo errorInfo = new ErrorInfo(40006);
			errorLog.addEntry(errorInfo);
		} catch (IOException e) {
			Logger.logException(" DownLoadBitmap.getInputStream 40004:downloadbitmap iOException.",e);
			ErrorInfo errorInfo = new ErrorInfo(40004);
			errorLog.addEntry(errorInfo);
		}			
		// Reached only after a failure has been logged and queued as 40006 or 40004.
		return null;
	}
}
