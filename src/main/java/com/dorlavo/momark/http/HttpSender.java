/*
 * Sends one form-encoded POST per call to the URL mapped from a request type, and passes the body
 * of a 200 response to ResponseParser. sendCommand first checks the network. It then resolves the
 * URL through getUrlForType, applies the timeouts from createHttpParams and runs a fresh
 * DefaultHttpClient, which is shut down on every path. Failures are logged, and an ErrorInfo code
 * is queued in the caller's LogQueue only when the type is Config.adPage.
 */
package com.dorlavo.momark.http;

import android.content.Context;

import com.dorlavo.momark.core.AdSession;
import com.dorlavo.momark.core.LogQueue;
import com.dorlavo.momark.model.ErrorInfo;
import com.dorlavo.momark.util.Config;
import com.dorlavo.momark.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 此类实现向服务器发送请求的功能.
 */
public class HttpSender{
	
	/**
	 * 获得命令URL的方法.
	 * 
	 * @param type 请求类型
	 * @return 请求类型对应的URL, 未知类型返回空字符串
	 */
	private static String getUrlForType(String type, AdSession session){
		// Unknown types append nothing, so the method returns the empty string; for example type
		// "ad" (Config.adPage) yields whatever Config.adUrl holds at call time. A null type throws
		// NullPointerException at the first equals.
		StringBuffer urlBuf = new StringBuffer();	
		
		if(type.equals(Config.initPage)) { // 如果是初始化请求
			urlBuf.append(Config.initUrl);
		} else if (type.equals(Config.adPage)) {
			urlBuf.append(Config.adUrl);
		} else if (type.equals(Config.clickPage)) {
			urlBuf.append(Config.clickUrl);
		} else if (type.equals(Config.logsPage)) {
			urlBuf.append(Config.logsUrl);
		} else if (type.equals(Config.messPage)) {
			urlBuf.append(Config.messUrl);
		}
		return urlBuf.toString();
	}
	
	/**
	 * Http请求参数
	 * 
	 * @return 此HTTP请求参数
	 */
	public final static HttpParams createHttpParams() {
		final HttpParams params = new BasicHttpParams();

		// Pooled connections are not checked for staleness before reuse.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Both timeouts are 30 * 1000 = 30000 ms, one for connecting and one for waiting on data;
		// the socket buffer below is 40 * 1024 = 40960 bytes.
		HttpConnectionParams.setConnectionTimeout(params, 30*1000);
		HttpConnectionParams.setSoTimeout(params, 30*1000);
		HttpConnectionParams.setSocketBufferSize(params, 40 * 1024);

		return params;
	}
	/**
	 * @param productContext Application context.
	 * @param type 请求类型
	 * @param data 请求数据.
	 * @param session Ad session data.
	 * @param errorLog Receives error entries.
	 */
	public static void sendCommand(Context productContext, String type,
			String data, AdSession session, LogQueue errorLog) {
		// 检查网络连接状态
		if( !NetworkUtil.isNetworkAvailable(productContext)) {
			// Returns without queuing any ErrorInfo, so an offline ad request leaves no entry in
			// errorLog.
			Logger.log(" sendcommand.sendHttpCommand 40012:not wifi or net,send command to host.");
			return ;
		}
		Logger.log("----------------sendCommand.sendHttpCommand---------" + data);
		String strUrl = getUrlForType(type,session); //获得请求类型的URL
		HttpPost post = new HttpPost(strUrl);
		Logger.log("----------------sendCommand.sendHttpCommand---------" + strUrl);
		// 设置请求参数
		post.setParams(createHttpParams());
		
		List nameValuePairs = new ArrayList();
		// The whole payload travels in a single form field named d.
		nameValuePairs.add(new BasicNameValuePair("d", data)); // 向服务器请求数据传递的参数
		
		// A new client is built for each call; the finally block shuts its connection manager, so
		// no connection outlives the call.
		final HttpClient client = new DefaultHttpClient();
		try {
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8)); //指定字符编码
			final HttpResponse resp = client.execute(post);
			
			// Only status 200 is parsed; any other status, including other 2xx codes, takes the
			// 40010 branch.
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) { // 请求成功
				String body = EntityUtils.toString(resp.getEntity(), HTTP.UTF_8);
				ResponseParser.parseResponse(productContext, body, type, session, errorLog);
			} else {
				Logger.log(" sendcommand.sendHttpCommand 40010:request fail，state not 200.");
				if(type.equals(Config.adPage)){
					ErrorInfo errorInfo = new ErrorInfo(40010);
					errorLog.addEntry(errorInfo);
				}
			}
		} catch (UnsupportedEncodingException e) {
			// UnsupportedEncodingException and UnknownHostException are subclasses of IOException,
			// so their catches must stay ahead of the IOException catch or the build fails with
			// unreachable catch blocks.
			Logger.logException(" sendcommand.sendHttpCommand 40002:Characters converter is not available.",e);
			if(type.equals(Config.adPage)){
				ErrorInfo errorInfo = new ErrorInfo(40002);
				errorLog.addEntry(errorInfo);
			}
		} catch (UnknownHostException e) {
			Logger.logException(" sendcommand.sendHttpCommand 40001:host not find.",e);
			if(type.equals(Config.adPage)){
				ErrorInfo errorInfo = new ErrorInfo(40001);
				errorLog.addEntry(errorInfo);
			}
		} catch (ParseException e) {
			// This is HttpCore's unchecked ParseException, which EntityUtils.toString can raise;
			// other unchecked exceptions are not caught and propagate after the finally block
			// runs.
			Logger.logException(" sendcommand.sendHttpCommand 40003:Characters parse error.",e);
			if(type.equals(Config.adPage)){
				ErrorInfo errorInfo = new ErrorInfo(40003);
				errorLog.addEntry(errorInfo);
			}
		} catch (IOException e) {
			Logger.logException(" sendcommand.sendHttpCommand 40004:IOException.", e);
			if(type.equals(Config.adPage)){
				ErrorInfo errorInfo = new ErrorInfo(40004);
				errorLog.addEntry(errorInfo);
			}
		} finally {
			client.getConnectionManager().shutdown(); // 每次请求的客户端用完即关
		}		
	}
}
