/*
 * Holds one server entry and can be serialized. The ip is stored with an http or https scheme,
 * port defaults to 80 and status defaults to 0. Equality and hash code depend only on pc.
 */
package com.galnovik.android.melridex.bean;

import java.io.Serializable;

public class ServerBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	
	private String name;
	
	private String ip;
	
	private String pc;
	
	private int port = 80;//默认80端口

	private int status = 0;
	
	public ServerBean(){
		
	}
	
	/**
	 * Builds the placeholder entry whose id is the literal "add_devices".
	 */
	public ServerBean(String add_devices) {
		super();
		this.id = "add_devices";
		this.pc = add_devices;
	}

	/**
	 * Copies pc into name and ip as they are, with no scheme added.
	 */
	public ServerBean(String id, String pc) {
		super();
		this.id = id;
		this.pc = pc;
		this.name = pc;
		this.ip = pc;
	}
	
	

	public ServerBean(String id, String name, String ip, String pc, int port,
			int status) {
		super();
		this.id = id;
		this.name = name;
		//增加http前缀
		String protocol = "http://";
		if (ip.startsWith("http://") || ip.startsWith("https://")) {
			this.ip = ip;
		}
		else {
			this.ip = protocol + ip;
		}
		
		this.pc = pc;
		this.port = port;
		this.status = status;
		
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIp() {
		return ip;
	}

	/**
	 * Uses the same scheme rule as the full constructor.
	 */
	public void setIp(String ip) {
		String protocol = "http://";
		if (ip.startsWith("http://") || ip.startsWith("https://")) {
			this.ip = ip;
		}
		else {
			this.ip = protocol + ip;
		}
	}

	public String getPc() {
		return pc;
	}

	public void setPc(String pc) {
		this.pc = pc;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * Name, ip, port and status are ignored, so two entries with the same pc are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof ServerBean) {
			ServerBean sb = (ServerBean) o;
			if (sb.getPc() != null && sb.getPc().equals(this.pc))
				return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes pc alone so the result agrees with equals.
		return pc == null ? 0 : pc.hashCode();
	}

}
