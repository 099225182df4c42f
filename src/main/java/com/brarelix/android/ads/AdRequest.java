package com.brarelix.android.ads;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class AdRequest {
	private final static String TAG=AdRequest.class.getSimpleName();
	private String version,publisherId;
	private int width,height;
	private String adType,adPositionId,deviceName,deviceOs,deviceId,deviceUa,userInfo,userLocation,keyword,fsadFlag,testMode;

	public AdRequest(String version,String publisherId,int width,int height){
		this.version=version;
		this.publisherId=publisherId;
		this.width=width;
		this.height=height;
		adType="";
		adPositionId="";
		deviceName="";
		deviceOs="";
		deviceId="";
		deviceUa="";
		userInfo="";
		userLocation="";
		keyword="";
		fsadFlag="";
		testMode="";
	}
	
	public static String getRequestUrl(){
		return "https://server.example/ftad/appadreq";
	}
	
	public final String getRequestParams(){
		AdLog.logInfo(TAG,"getRequestParams");
		String params="version="+encode(version)+"&publisherid="+encode(publisherId)+"&width="+width+"&adheight="+height;
		
		if(adType!=null&&adType.length()>0){
			params+="&adtype="+encode(adType);
		}
		if(adPositionId!=null&&adPositionId.length()>0){
			params+="&adpositionid="+encode(adPositionId);
		}
		if(deviceName!=null&&deviceName.length()>0){
			params+="&devicename="+encode(deviceName);
		}
		if(deviceOs!=null&&deviceOs.length()>0){
			params+="&deviceos="+encode(deviceOs);
		}
		if(deviceId!=null&&deviceId.length()>0){
			params+="&deviceid="+encode(deviceId);
		}
		if(deviceUa!=null&&deviceUa.length()>0){
			params+="&deviceua="+encode(deviceUa);
		}
		
		params+="&userid="+encode(DeviceInfo.phoneNumber);
		
		if(userInfo!=null&&userInfo.length()>0){
			params+="&userinfo="+encode(userInfo);
		}
		if(userLocation!=null&&userLocation.length()>0){
			params+="&userlocation="+encode(userLocation);
		}
		if(keyword!=null&&keyword.length()>0){
			params+="&keyword="+encode(keyword);
		}
		if(fsadFlag!=null&&fsadFlag.length()>0){
			// no full-screen ad after five; a set flag is sent only once
			if (DeviceInfo.getFullScreenAdCount()>=5) {
				fsadFlag="0";
			}
			params+="&fsadflag="+encode(fsadFlag);
			if (fsadFlag.equals("1")) {
				fsadFlag="0";
			}
		}
		if(testMode!=null&&testMode.length()>0){
			params+="&testmode="+encode(testMode);
		}
		if(DeviceInfo.latLng!=null&&DeviceInfo.latLng.length()>0){
			params+="&userlocation="+encode(DeviceInfo.latLng);
		}
		if(DeviceInfo.macAddress!=null&&DeviceInfo.macAddress.length()>0){
			params+="&mac="+encode(DeviceInfo.macAddress);
		}
		if(DeviceInfo.subscriberId!=null&&DeviceInfo.subscriberId.length()>0){
			params+="&imsi="+encode(DeviceInfo.subscriberId);
		}
		if(DeviceInfo.simSerial!=null&&DeviceInfo.simSerial.length()>0){
			params+="&iccid="+encode(DeviceInfo.simSerial);
		}
		
		if(DeviceInfo.cellId!=0){
			params+="&cellid="+DeviceInfo.cellId;
		}
		if(DeviceInfo.lac!=0){
			params+="&celllac="+DeviceInfo.lac;
		}	
		if(DeviceInfo.fullAddress!=null&&DeviceInfo.fullAddress.length()>0){
			params+="&locationdesc="+encode(DeviceInfo.fullAddress);
		}
		
		return params;
	}

	// each value is URL-encoded, so that spaces, & and = stay inside it
	private static String encode(String value){
		try {
			return URLEncoder.encode(String.valueOf(value),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final void setDeviceOs(String deviceOs) {
		this.deviceOs = deviceOs;
	}

	public final void setDeviceUa(String deviceUa) {
		this.deviceUa = deviceUa;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final void doNothing(String userInfo){
		
	}
	
	public final void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}
	
	public final void setFsadFlag(String fsadFlag) {
		this.fsadFlag = fsadFlag;
	}

	public final void setTestMode(String testMode) {
		this.testMode = testMode;
	}
	

}
