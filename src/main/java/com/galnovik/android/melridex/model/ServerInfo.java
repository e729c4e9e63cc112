/*
 * Holds the settings of one server connection as mutable fields with plain get and set pairs, plus
 * a reSet method that puts most of them back to their starting values. Several feature switches
 * are ints rather than booleans and are stored as given, with no range check, so callers decide
 * what each number means.
 */
package com.galnovik.android.melridex.model;

import com.galnovik.android.melridex.bean.ServerBean;

public class ServerInfo {
	/**
	 * mainBean and mainName start null and reSet returns them to null, so callers must handle a
	 * missing value after a reset.
	 */
	private ServerBean mainBean=null;
	private String mainName=null;
	private String	url=null;  
	private long	size=0;
	private String	status=null;
	private	String  registUrl=null;
	private	String  passwordUrl=null;
	private int enableContacts = 0;
	private int enableSms=0;
	private int enableFullSearch=0;
	private int isSmart = 0;
	/**
	 * enableReg and enablePas start at 1 while the other int switches start at 0; reSet restores
	 * the same split.
	 */
	private int enableReg = 1;
	private int enablePas = 1;
	private String dataServer;
	private boolean isBreakPoint = false;
	private int hashData = 0;
	private boolean hashWhole = false;
	
	private int enableIworld = 0;
	
	/**
	 * Returns the object to the values its field declarations give, except enableSms,
	 * enableFullSearch and isSmart, which reSet does not touch and so keep whatever was last set
	 * across a reset.
	 */
	public void reSet(){
		mainBean=null;
		mainName=null;
		url=null;
		size=0;
		status=null;
		registUrl=null;
		passwordUrl=null;
		enableReg = 1;
		enablePas = 1;
		enableContacts = 0;
		dataServer = null;
		isBreakPoint = false;
		hashData = 0;
		hashWhole = false;
		enableIworld = 0;
	}
	
	
	public String getPasswordUrl() {
		return passwordUrl;
	}
	public void setPasswordUrl(String passwordUrl) {
		this.passwordUrl = passwordUrl;
	}
	public int getEnableContacts() {
		return enableContacts;
	}
	public void setEnableContacts(int enableContacts) {
		this.enableContacts = enableContacts;
	}
	public int getEnableSms() {
		return enableSms;
	}
	public void setEnableSms(int enableSms) {
		this.enableSms = enableSms;
	}
	public int getEnableFullSearch() {
		return enableFullSearch;
	}
	public void setEnableFullSearch(int enableFullSearch) {
		this.enableFullSearch = enableFullSearch;
	}
	public int getIsSmart() {
		return isSmart;
	}
	public void setIsSmart(int isSmart) {
		this.isSmart = isSmart;
	}
	
	public String getDataServer() {
		return dataServer;
	}
	public void setDataServer(String dataServer) {
		this.dataServer = dataServer;
	}
	public boolean getIsBreakPoint() {
		return isBreakPoint;
	}
	public void setIsBreakPoint(boolean isBreakPoint) {
		this.isBreakPoint = isBreakPoint;
	}
	public int getHashData() {
		return hashData;
	}
	public void setHashData(int hashData) {
		this.hashData = hashData;
	}
	public boolean isHashWhole() {
		return hashWhole;
	}
	public void setHashWhole(boolean hashWhole) {
		this.hashWhole = hashWhole;
	}
	public int getEnablePas() {
		return enablePas;
	}
	public void setEnablePas(int enablePas) {
		this.enablePas = enablePas;
	}
	public int getEnableReg() {
		return enableReg;
	}
	public void setEnableReg(int enableReg) {
		this.enableReg = enableReg;
	}
	public String getRegistUrl() {
		return registUrl;
	}
	public void setRegistUrl(String registUrl) {
		this.registUrl = registUrl;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMainName() {
		return mainName;
	}
	public void setMainName(String mainName) {
		this.mainName = mainName;
	}
	public ServerBean getMainBean() {
		return mainBean;
	}
	public void setMainBean(ServerBean mainBean) {
		this.mainBean = mainBean;
	}
	/**
	 * enableIworld is declared apart from the other switches, but reSet still clears it to 0.
	 */
	public int getEnableIworld() {
		return enableIworld;
	}
	public void setEnableIworld(int enableIworld) {
		this.enableIworld = enableIworld;
	}
}
