/*
 * Keeps app-wide runtime state in one mutable object: identifiers for company, department and
 * project, thread limits, file paths, login and network flags, sync timestamps, a row cursor,
 * block sizes and device details. The constructor and reSet share a small set of starting values,
 * while reSet also clears session fields such as login state, sync times and the three IDs. Fields
 * reSet leaves alone, like paths, versions, device details and isFirst, keep their values across a
 * reset. Boolean state is read through has-prefixed methods rather than is or get.
 */
package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.common.MelridexConst;

public class SystemInfo {
	/**
	 * The three IDs have no initializer, so they start at 0, the same value reSet writes back.
	 */
	private int	companyID;
	private int	departmentID;
	private int	projectID;
	private int maxThread;
	private int actionThread;
	private String tmpFilePath;
	
	private String appName;
	private String version;
	private String userSdPath;
	private String sdPath;
	private int dbVersion;

	/**
	 * Fields with an initializer here get that value once at construction; reSet rewrites most of
	 * them but not isFirst, isSdcard or netStatus.
	 */
	private boolean autoLogin=true;
	private boolean autoUpgrade=true;
	private boolean autoNotify = false;
	private boolean offLine =false;
	private boolean isFirst=false;
	private boolean isUpdate=false;
	private boolean isNet = false;
	private boolean isSdcard = false;
	private int netStatus;
	private boolean refresh = true;
	private int optionRefre = 1;
	private boolean isLogin = false;
	
	
	/**
	 * time backs getLastTime and setLastTime and is not cleared by reSet, unlike the sync and sign
	 * times that follow it.
	 */
	private long time;
	private long syncContactsTime;
	private long signTime;
	private long syncNewsTime;
	
	/**
	 * -1 is the cursor's starting value; the constructor, reSet and reSetCurRowNum all put it back
	 * to -1, so a reader sees -1 until setCurRowNum stores a row.
	 */
	private int curRowNum=-1;
	/**
	 * authorize has no initializer and would default to false, but the constructor and reSet both
	 * set it to true.
	 */
	private boolean authorize;
	
	private int display=0;
	
	private long maxBlock;
	private long blockSize;
	
	/**
	 * Device fields start as the string unknown rather than null, and reSet does not change them,
	 * so getters return that placeholder until a setter runs.
	 */
	private String sdkVer = "unknown";
	private String deviceName = "unknown";
	private String MEID = "unknown";
	private String deviceInfo = "unknown";
	private int phoneType = 0;
	private int loginFromType;
	
	/**
	 * Repeats the optionRefre and curRowNum values the field declarations already give, and adds
	 * authorize and the login source, which have no declared initializer.
	 */
	public SystemInfo(){
		optionRefre = 1;
		curRowNum=-1;
		authorize = true;
		loginFromType = MelridexConst.LOGIN_FROM_SMART;
	}
	/**
	 * Clears session state: login and network flags, refresh options, sync and sign times, the row
	 * cursor and the three IDs go back to their first values, and loginFromType returns to
	 * LOGIN_FROM_SMART as in the constructor.
	 */
	public void reSet(){
		autoLogin=true;
		autoUpgrade=true;
		autoNotify = false;
		offLine = false;
		isUpdate=false;
		isNet = false;
		refresh = true;
		optionRefre = 1;
		curRowNum = -1;
		isLogin=false;
		syncContactsTime=0;
		signTime=0;
		syncNewsTime = 0;
		departmentID=0;
		projectID=0;
		companyID=0;
		authorize = true;
		loginFromType = MelridexConst.LOGIN_FROM_SMART;
	}

	public boolean isAuthorize() {
		return authorize;
	}
	public void setAuthorize(boolean authorize) {
		this.authorize = authorize;
	}
	public int getCompanyID() {
		return companyID;
	}
	public void setCompanyID(int companyID) {
		this.companyID = companyID;
	}
	public int getDepartmentID() {
		return departmentID;
	}
	public void setDepartmentID(int departmentID) {
		this.departmentID = departmentID;
	}
	public int getProjectID() {
		return projectID;
	}
	public void setProjectID(int projectID) {
		this.projectID = projectID;
	}
	public int getMaxThread() {
		return maxThread;
	}
	public void setMaxThread(int maxThread) {
		this.maxThread = maxThread;
	}
	public int getActionThread() {
		return actionThread;
	}
	public void setActionThread(int actionThread) {
		this.actionThread = actionThread;
	}
	
	public String getTmpFilePath() {
		return tmpFilePath;
	}
	public void setTmpFilePath(String tmpFilePath) {
		this.tmpFilePath = tmpFilePath;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setAppName(String appName) {
		this.appName=appName;
	}
	public String getAppName() {
		return this.appName;
	}
	public void setUserSdPath(String sdPath) {
		this.userSdPath=sdPath;
	}
	public String getUserSdPath() {
		return this.userSdPath;
	}
	public void setSdPath(String sdPath) {
		this.sdPath=sdPath;
	}
	public String getSdPath() {
		return this.sdPath;
	}
	public int getDBVersion() {
		return this.dbVersion;
	}
	public void setDBVersion(int dbVersion) {
		this.dbVersion=dbVersion;
	}
	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin=autoLogin;
	}
	public boolean hasAutoLogin() {
		return this.autoLogin;
	}
	public void setAutoUpgrade(boolean autoUpgrade) {
		this.autoUpgrade=autoUpgrade;
	}
	public boolean hasAutoUpgrade() {
		return this.autoUpgrade;
	}
	public void setNotify(boolean autoNotify) {
		this.autoNotify=autoNotify;
	}
	public boolean hasNotify() {
		return this.autoNotify;
	}
	public void setFirst(boolean isFirst) {
		this.isFirst=isFirst;
	}
	public boolean hasFirst() {
		return this.isFirst;
	}
	public void setUpdate(boolean isUpdate) {
		this.isUpdate=isUpdate;
	}
	public boolean hasUpdate() {
		return this.isUpdate;
	}
	public void setLogin(boolean isLogin) {
		this.isLogin=isLogin;
	}
	public boolean hasLogin() {
		return this.isLogin;
	}
	public void setSdcard(boolean isSdcard) {
		this.isSdcard=isSdcard;
	}
	public boolean hasSdcard() {
		return this.isSdcard;
	}
	public void setNet(boolean isNet) {
		this.isNet=isNet;
	}
	public boolean hasNet() {
		return this.isNet;
	}
	
	/**
	 * The parameter is named connected but any int is stored unchanged; nothing here ties it to
	 * the boolean isNet.
	 */
	public void setNetStatus(int connected) {
		this.netStatus=connected;
	}
	public int getNetStatus() {
		return this.netStatus;
	}
	public void setOffLine(boolean offLine) {
		this.offLine=offLine;
	}
	public boolean hasOffLine() {
		return this.offLine;
	}
	public void setRefresh(boolean refresh) {
		this.refresh=refresh;
	}
	public boolean hasRefresh() {
		return this.refresh;
	}
	public void setOptionRefre(int optionRefre) {
		this.optionRefre=optionRefre;
	}
	public int getOptionRefre() {
		return this.optionRefre;
	}
	
	public void setLastTime(long time) {
		this.time=time;
	}
	public long getLastTime() {
		return this.time;
	}
	public void setSyncContactsTime(long time){
		this.syncContactsTime = time;
	}
	public long getSyncContactsTime(){
		return syncContactsTime;
	}
	
	public void setSyncNewsTime(long syncNewsTime){
		this.syncNewsTime = syncNewsTime;
	}
	public long getSyncNewsTime(){
		return syncNewsTime;
	}
	
	public void setSignTime(long time){
		this.signTime = time;
	}
	public long getSignTime(){
		return signTime;
	}
	
	public int getCurRowNum() {
		return curRowNum;
	}
	public void setCurRowNum(int curRowNum) {
		this.curRowNum = curRowNum;
	}
	public void reSetCurRowNum(){
		this.curRowNum = -1;
	}
	public void setDisplay(int display){
		this.display = display;
	}
	public int getDisplay(){
		return this.display;
	}
	
	public long getMaxBlock() {
		return maxBlock;
	}
	public void setMaxBlock(long maxBlock) {
		this.maxBlock = maxBlock;
	}
	
	public long getBlockSize() {
		return blockSize;
	}
	public void setBlockSize(long blockSize) {
		this.blockSize = blockSize;
	}
	
	public String getSdkVer() {
		return sdkVer;
	}
	
	public void setSdkVer(String sdkVer) {
		this.sdkVer = sdkVer;
	}
	
	public String getMEID() {
		return MEID;
	}
	public void setMEID(String mEID) {
		MEID = mEID;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public String getDeviceInfo() {
		return deviceInfo;
	}
	public void setDeviceInfo(String deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
	
	public int getPhoneType() {
		return phoneType;
	}
	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}
	
	public int getLoginFromType() {
		return loginFromType;
	}
	public void setLoginFromType(int loginFromType) {
		this.loginFromType = loginFromType;
	}
	
	
}
