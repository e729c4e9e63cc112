package com.galtaria.webserver.plugin;

/**
 * 网关支付失败时由 PluginCheckUpdate 回调所在界面
 */
public interface IPayInterFace {
	void payFailFromGateway();

	void payFailFromGatewayNOToast();
}
