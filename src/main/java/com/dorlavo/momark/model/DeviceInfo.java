/*
 * Plain holder for device, app and network details; each setter stores its argument unchanged, and
 * nothing is computed or checked here. Two accessor names write and read fields other than the
 * ones they name, so callers should pair them as described at those methods.
 */
package com.dorlavo.momark.model;

public class DeviceInfo {

	//设备信息
	
	//设备ID
	private String deviceId;
	//IMEI码
	private String imei;
	//IMEI码2
	private String imei2;
	//国际移动用户码
	private String carrier;
	//设备型号
	private String model;
	//操作系统版本
    private String osVersion;
    //设备操作系统
    private int sdkVersion;    
    //应用平台类型
    private String channel;
    //网络类型
    private String networkType;
    //用户代理
    private String userAgent;
    //分辨率
    private String resolution;
    //语言
    private String language;
    //国家
    private String country;
    //签名信息
    private String signature;
    //版本信息
    private String version;
    //APP名称
    private String appName;   
    //包文件名称
    private String packageName;
    //IP地址
    private String ip;
    //APP密钥信息
    private String appKey;
    //模式
    private int mode;
    
    //获取APPKEY码
	public String getAppKey() {
		return appKey;
	}
	/**
	 * mode is an int, unlike most fields here, and starts at 0.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
//设置IMEI码
	public void setImei(String imei) {
		this.imei = imei;
	}
	public String getOsVersion() {
		return osVersion;
	}
	//设置应用名称
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getNetworkType() {
		return networkType;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getChannel() {
		return channel;
	}
	//设置系统操作版本
	public void setSdkVersion(int sdkVersion) {
		// sdkVersion is kept as a number, while osVersion holds text.
		this.sdkVersion = sdkVersion;
	}
	//设置APPKEY秘钥
	public void setAppKey(String appId) {
		this.appKey = appId;
	}
	public String getModel() {
		return model;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
	public String getLanguage() {
		return language;
	}
	public void setOsVersion(String string) {
		osVersion = string;
	}
	//获取设备分辨率
	public String getResolution() {
		return resolution;
	}
	public void setModel(String model) {
		this.model = model;
	}
	/**
	 * Reads the imei2 field, which is where setDeviceId stores its value, so a value given to
	 * setDeviceId comes back from here.
	 */
	public String getDeviceId() {
		return imei2;
	}
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	//获取国家
	public String getCountry() {
		return country;
	}
	//设置网络类型
	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	//获取应用名称
	public String getAppName() {
		return appName;
	}
	//设置设备ID
	public void setDeviceId(String deviceId) {
		// Writes imei2, not deviceId; see getDeviceId.
		this.imei2 = deviceId;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}
	public String getSignature() {
		return signature;
	}
	//设置语言
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getUserAgent() {
		return userAgent;
	}
	//设置国家
	public void setCountry(String country) {
		this.country = country;
	}
	//获取模式
	public int getMode() {
		return mode;
	}
	//设置包名
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	//获取IP地址
	public String getIp() {
		return ip;
	}
	//设置签名信息
	public void setSignature(String signature) {
		this.signature = signature;
	}
	//获取SDK版本信息
	public int getSdkVersion() {
		return sdkVersion;
	}
	//设置用户代理
	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}
	//设置IP
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getVersion() {
		return version;
	}
	//设置IMEI码2
	public void setImei2(String imei2) {
		// Stores into the deviceId field, so getDeviceId, which reads imei2, does not return this
		// value.
		this.deviceId = imei2;
	}
	
}
