package com.galtaria.webserver.server;

import java.net.Socket;

/**
 * 请求处理器，新起线程处理单个请求<br> 
 */
public interface HttpRequestHandler extends Runnable{
    /**
     * 验证　token
     */
	boolean verifyRequest(String token);
	/**
	 * 设置token
	 */
	void setToken(String token);
	/**
	 * 设置socket
	 */
	void setSocket(Socket socket);
	/**
	 * 设置服务名称
	 */
	void setServerName(String name);

    /**
     * 处理post请求
     */
    void doPost() throws Exception;

    /**
     * 处理get请求
     */
    void doGet() throws Exception;
}
