/*
 * Pings the server held in the bundle's ServerBean and rebuilds the shared
 * MelridexContext.mServerInfo from the JSON it returns. The constructor captures the bean.
 * handleOperation then calls pingServer, which first expands an address with no dot into a
 * ';'-separated list via getDnsServer, then tries each address in turn and stops at the first one
 * that returns bytes. The success message carries only the text "success" and no payload, so the
 * results live in MelridexContext. getDB and getSpecial build a ServerBean from the local database
 * or from a built-in resource, and register it through setData(ServerBean).
 */
package com.galnovik.android.melridex.runnables.info;

import android.content.Context;
import android.os.Bundle;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.util.MLog;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Operation 72 pings the server given by the "serverBean" bundle entry. It then fills
 * MelridexContext.mServerInfo from the JSON reply.
 */
public class ServerInfoRunnable extends AbstractOperation {

    /**
     * Application context taken from MelridexContext.cxt at construction; used for string
     * resources and the database lookup.
     */
    Context context;
    /**
     * Filled by getDB or getSpecial just before they build a ServerBean; setData(ServerBean)
     * appends the current id to idList.
     */
    String id, name, ip, pc;
    int port, status;
    /**
     * Gets the id field each time setData(ServerBean) runs; as a plain list it keeps duplicates.
     */
    List<String> idList = new ArrayList<String>();
    /**
     * Target of the ping, read from the bundle's "serverBean" entry; when it is null, pingServer
     * returns at once.
     */
    ServerBean serverBean;

    /**
     * Registers as operation 72 and reads the bean straight away; if the bundle has no
     * "serverBean" entry, the bean stays null and the ping is skipped.
     */
    public ServerInfoRunnable(Bundle bundle, OperationListener listener) {
        super(72, bundle, listener);
        context = MelridexContext.cxt;
        setData(bundle);
    }

    public void setData(Bundle bd) {
        serverBean=(ServerBean)bd.getSerializable("serverBean");
    }

    /**
     * Points the current mServerInfo at this bean (name from pc, URL from ip) and adds the bean to
     * the shared deviceList, creating that list on first use. It writes into whichever ServerInfo
     * is current, and a successful pingServer later replaces that object.
     */
    public void setData(ServerBean serverBean) throws MalformedURLException {
        MelridexContext.mServerInfo.setMainName(serverBean.getPc());
        MelridexContext.mServerInfo.setMainBean(serverBean);
        MelridexContext.mServerInfo.setUrl(serverBean.getIp());
        idList.add(id);
        if (MelridexContext.deviceList == null) {
            MelridexContext.deviceList = new ArrayList<ServerBean>();
        }
        MelridexContext.deviceList.add(serverBean);
    }

    @Override
    public void handleOperation() {
        // Any exception from pingServer ends here with the info-error text, including a JSON parse
        // error or the JSONException raised when the last address fails. An early return for a
        // null bean or null address still reports success.
        try {
            MLog.d(getClass().getSimpleName(), "## start api info");
                pingServer(serverBean);
    		 MLog.d(getClass().getSimpleName(), "end api info ");
            sendSuccessMsg("success", null);
        } catch (Exception e) {
            sendExceptionMsg(e, mService.getString(R.string.ls_lw_info_error));
        }
    }

    /**
     * Loads the saved server from ActionDB. With a row, it rebuilds the bean from the map's string
     * values, registers it and returns its id; otherwise it falls back to getSpecial. A
     * non-numeric "port" or "status" throws NumberFormatException, which is not caught here.
     */
    private String getDB() {
        String pd = "-1";
        HashMap hp = ActionDB.getServers(context);
        if (hp != null) {
            id = hp.get("id").toString();
            name = hp.get("name").toString();
            ip = hp.get("ip").toString();
            pc = hp.get("pc").toString();
            port = Integer.valueOf(hp.get("port").toString());
            status = Integer.valueOf(hp.get("status").toString());
            ServerBean serverBean = new ServerBean(id, name, ip, pc, port, status);
            pd = id;
            try {
                setData(serverBean);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return hp == null ? getSpecial() : pd;
    }

    /**
     * Builds a fallback bean from the built-in server resource, using that text as both ip and pc,
     * with status 1 and port 0, and returns id "0".
     */
    private String getSpecial() {
        id = "0";
        name = "..";
        ip = context.getString(R.string.ls_app_server);
        pc = context.getString(R.string.ls_app_server);
        // An empty resource string means there is no built-in server, so "0" is returned without
        // registering anything.
        if (ip.length() == 0)
            return id;
        ServerBean serverBean = new ServerBean();
        serverBean.setId(id);
        serverBean.setName(name);
        serverBean.setPc(pc);
        serverBean.setStatus(1);
        serverBean.setIp(ip);
        serverBean.setPort(0);
        try {
            setData(serverBean);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Returns quietly when the bean or its address is null. On success it replaces mServerInfo and
     * records the answering address as its URL.
     */
    private void pingServer(ServerBean serverBean) throws JSONException, MalformedURLException {
        if (serverBean == null) {
            return;
        }
        String mIp = serverBean.getIp();
		if (mIp == null)
		{
			return;
		}
        if (mIp.indexOf(".") < 0) {
            // no dotted address: resolve it through the doorplate service
        	mIp = getDnsServer(mIp);
        }
        // Reassigned on every pass, so after the loop it holds the last address tried; it is used
        // only if no address succeeded and mServerInfo still has no URL.
        String ipContent = "";
        ipContent = context.getString(R.string.ls_app_server);
        String[] ips = mIp.split(";");
        // try each address until one of them answers
        for (String ipStr : ips) {
            ipContent = ipStr;
            String result;
            // The network flag is set to true before each try. It drops to false only when a
            // request throws; a null reply leaves it as it is.
            MelridexContext.mSystemInfo.setNet(true);
            try {
                GPBUtils hu = new GPBUtils(new StringBuilder(ipStr)
                        .append(MelridexConst.LOCAL_SERVER).toString());
                byte[] baResult = hu.getResultForPing();
                if (baResult != null) {
                    result = new String(baResult);
                } else {
                    // A null reply moves on to the next address without counting as a failure, so
                    // if every reply is null the loop ends without an exception.
                    continue;
                }
            } catch (Exception e) {
                // A failure moves on to the next address; only a failure on the last one is
                // reported.
                MelridexContext.mSystemInfo.setNet(false);
                // Reference comparison works because ipStr comes from this same array; it is true
                // only for the final element.
                if (ipStr == ips[ips.length - 1]) {
                    throw new JSONException("get info error");
                }
                continue;
            }
            // Parsing sits outside the per-address try, so malformed JSON aborts the loop and goes
            // up to handleOperation instead of trying the next address.
            JSONObject json = new JSONObject(result);
            MLog.d(getClass().getSimpleName(), result);
                // A fresh ServerInfo replaces the shared one, so values set by an earlier ping or
                // by setData are discarded before the reply's fields are applied.
                MelridexContext.mServerInfo = new ServerInfo();
            MelridexContext.mServerInfo.setMainBean(serverBean);
            MelridexContext.mServerInfo.setMainName(serverBean.getPc());
                if (json.has("regurl")) {
                    MelridexContext.mServerInfo.setRegistUrl(json.getString("regurl"));
                }
                if (json.has("status")) {
                    MelridexContext.mServerInfo.setStatus(json.getString("status"));
                }
                if (json.has("defaultsize")){
                    MelridexContext.mServerInfo.setSize(json.getLong("defaultsize"));
                }
                if (json.has("enableReg")) {
                    MelridexContext.mServerInfo.setEnableReg(json.getInt("enableReg"));
                }
                // The key's presence alone sets the flag to 0; its value is not read.
                if (json.has("passwordProtected")) {
                    MelridexContext.mServerInfo.setEnablePas(0);
                }
                if(json.has("enableContacts")){
                    new StringBuilder(" enableContacts   ").append(json.getInt("enableContacts"));
                    MelridexContext.mServerInfo.setEnableContacts(json.getInt("enableContacts"));
                }
                new StringBuilder(" json   ").append(json.toString());
                new StringBuilder(" enableFullSearch   ").append(json.has("enableFullSearch"));
                if(json.has("enableFullSearch")){
                    new StringBuilder(" enableFullSearch   ").append(json.getInt("enableFullSearch"));
                    MelridexContext.mServerInfo.setEnableFullSearch(json.getInt("enableFullSearch"));
                }
                if (json.has("enableSms")) {
                    MelridexContext.mServerInfo.setEnableSms(json.getInt("enableSms"));
                }
                if (json.has("forgetPwUrl")) {
                    MelridexContext.mServerInfo.setPasswordUrl(json.getString("forgetPwUrl"));
                }
                // dataMode is a nested object; each of its entries is optional and read only when
                // present.
                if (json.has("dataMode")) {
                    JSONObject jsonObject = json.getJSONObject("dataMode");
                    if (jsonObject.has("source")) {
                        MelridexContext.mServerInfo.setDataServer(jsonObject.getString("source"));
                    }
                    if (jsonObject.has("isBreakpoint")) {
                        // Only the integer 1 maps to true; any other number gives false.
                        MelridexContext.mServerInfo.setIsBreakPoint(jsonObject.getInt("isBreakpoint") == 1);
                    }
                    // Only the exact lowercase "md5" sets hash data to 1; any other value leaves
                    // it unchanged.
                    if (jsonObject.has("hash") && "md5".equals(jsonObject.getString("hash"))) {
                        MelridexContext.mServerInfo.setHashData(1); // md5
                    }
                    if (jsonObject.has("hashWhole")) {
                        MelridexContext.mServerInfo.setHashWhole(jsonObject.getInt("hashWhole") == 1);
                    }
                }
            MLog.d("service response", ipStr);
            // The answering address, without the LOCAL_SERVER suffix, becomes the server URL
            // before the loop stops.
            MelridexContext.mServerInfo.setUrl(ipStr);
            MelridexContext.mSystemInfo.setNet(true);
            break;
        }
        // Reached after the loop; when no address answered and the current ServerInfo has no URL,
        // the last address tried is used.
        if (MelridexContext.mServerInfo.getUrl() == null)
            MelridexContext.mServerInfo.setUrl(ipContent);

    }

    /**
     * Asks the doorplate service for the host and internet addresses of this name and returns them
     * joined by ';'. The request goes to the resource URL followed by url minus its first seven
     * characters. Any failure of the request, including a url shorter than seven characters,
     * becomes a JSONException. A null reply, or one without "msg", returns url unchanged.
     */
    private String getDnsServer(String url) throws JSONException {
    	String mainStr = url;
        byte[] baResult;
        try {
            GPBUtils hu = new GPBUtils(new StringBuilder(context.getString(R.string.ls_doorplate_server))
                    .append(url.substring(7)).toString());
            baResult = hu.getResultForPing();
        } catch (Exception e) {
            throw new JSONException("get info error");
        }
        if (baResult != null) {
            String result = new String(baResult);
            JSONObject json = new JSONObject(result);
            MLog.d(getClass().getSimpleName(), result);
            if(json.has("msg")){
            	JSONObject mJsonObject = json.getJSONObject("msg");
            	if (mJsonObject.has("host"))
            	{
            		mainStr = mJsonObject.getString("host").replace(":0", "");
            	}
            	
            	if (mJsonObject.has("internet"))
            	{
            		// The internet address goes after a ';', so pingServer tries host first and
            		// internet second. With no host, the original url leads the list.
            		mainStr += ";" + mJsonObject.getString("internet").replace(":0", "");
            	}
            }
        }
        
        return mainStr;
    }
}
