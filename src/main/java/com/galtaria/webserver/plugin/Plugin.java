package com.galtaria.webserver.plugin;

import android.content.Intent;
import android.os.Bundle;

import com.galtaria.webserver.app.DroidHtml5;

import org.json.JSONObject;

/**
 * JS 服务的基类：PluginManager 按服务名创建，context 为所在的 DroidHtml5
 */
public abstract class Plugin {

	protected DroidHtml5 context;

	public void setContext(DroidHtml5 context) {
		this.context = context;
	}

	public abstract PluginResult exec(String action, JSONObject args) throws ActionNotFoundException;

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
