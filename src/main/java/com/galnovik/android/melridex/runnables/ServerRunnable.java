/*
 * Finds the server the app should talk to and fills the shared MelridexContext.mServerInfo and
 * deviceList with it. The first constructor starts from the server stored in ActionDB, or the
 * default from resources. It then either pings that server directly or sends a UDP query and
 * collects replies until the socket times out, and finally pings a chosen main server. The second
 * constructor only pings a given ServerBean.
 */
package com.galnovik.android.melridex.runnables;

import android.content.Context;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.GPBUtils;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.util.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRunnable {
    Context context;

    // 添加判断是否手动查看局域网服务器的标识
    boolean isTimeOut = false;
    String id;
    String name;
    String pc;
    int port;
    String ip;
    int status;
    /**
     * Ids this instance has already placed in MelridexContext.deviceList, used to skip repeated
     * UDP replies. Index 0 lines up with the first entry that setData adds.
     */
    List<String> idList;

    public ServerRunnable(Context context, boolean isTimeOut)
            throws IOException, JSONException {
        this.context = context;
        this.isTimeOut = isTimeOut;
        idList = new ArrayList<String>();
        runnable();
    }

    /**
     * Only pings the given bean, so idList is left unset; pingServer does not use it. A
     * MalformedURLException is printed and swallowed, while a JSONException reaches the caller.
     */
    public ServerRunnable(Context context, ServerBean serverbean)
            throws JSONException {
        this.context = context;
        try {
            pingServer(serverbean);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored server's id after registering that server through setData. When the
     * database has no row, it returns the id from getSpecial instead. runnable chooses its branch
     * from this value.
     */
    private String getDB() {
        String localid = "-1";
        HashMap local = ActionDB.getServers(context);
        if (null != local) {
            id = local.get("id").toString();
            name = local.get("name").toString();
            ip = local.get("ip").toString();
            pc = local.get("pc").toString();
            port = Integer.valueOf(local.get("port").toString());
            status = Integer.valueOf(local.get("status").toString());
            localid = id;
            ServerBean serverbean = new ServerBean(id, name, ip, pc, port,
                    status);
            try {
                setData(serverbean);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (null == local) { // 在数据库中没有找到，先获取默认的
            localid = getSpecial();
        }
        return localid;
    }

    /**
     * Builds the default server with id "0" from the ls_app_server resource, using that value for
     * both pc and ip, with port 0 and status 1. When the resource is empty it returns "0" without
     * registering anything, so mServerInfo keeps the null main bean that runnable set.
     */
    private String getSpecial() {
        id = "0";
        name = "..";
        pc = context.getString(R.string.ls_app_server);
        ip = context.getString(R.string.ls_app_server);
        if (ip.length() == 0) {
            return id;
        }
        ServerBean serverbean = new ServerBean();
        serverbean.setId(id);
        serverbean.setName(name);
        serverbean.setPc(pc);
        serverbean.setStatus(1);
        serverbean.setIp(ip);
        serverbean.setPort(0);
        try {
            setData(serverbean);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Makes the bean the main server and appends it to the shared deviceList, creating the list on
     * first use. idList receives the current id field, so callers must set id before calling.
     */
    private void setData(ServerBean serverbean) throws MalformedURLException {
        MelridexContext.mServerInfo.setMainName(serverbean.getPc());
        MelridexContext.mServerInfo.setMainBean(serverbean);
        MelridexContext.mServerInfo.setUrl(serverbean.getIp());

        idList.add(id);
        if (null == MelridexContext.deviceList) {
            MelridexContext.deviceList = new ArrayList<ServerBean>();
        }
        MelridexContext.deviceList.add(serverbean);
    }

    /**
     * Returns silently for a null bean or a null ip. If the last address fails with an exception,
     * a JSONException is raised; earlier failures and null responses move on to the next address.
     */
    private void pingServer(ServerBean serverbean) throws JSONException,
            MalformedURLException {
        if (null == serverbean) {
            return;
        }
        String ips = serverbean.getIp();
        if (null == ips) {
            return;
        }
        // A value without a dot is treated as a name to resolve rather than an address, and it is
        // replaced by getDnsServer's ';'-joined host list.
        if (ips.indexOf(".") < 0) {
            ips = getDnsServer(ips);
        }
        // ipSucc ends up as the address that answered, or else the last one tried, which becomes
        // the fallback URL after the loop.
        String ipSucc = context.getString(R.string.ls_app_server);
        String[] ipss = ips.split(";");
        for (String ip : ipss) {
            ipSucc = ip;
            MelridexContext.mSystemInfo.setNet(true);
            byte[] bql = null;
            try {
                GPBUtils gu = new GPBUtils(ip + MelridexConst.LOCAL_SERVER);
                bql = gu.getResultForPing();
            } catch (Exception e) {
                MelridexContext.mSystemInfo.setNet(false);
                if (ip == ipss[ipss.length - 1]) {
                    throw new JSONException("get info error");
                }
                continue;
            }
            if (null == bql) {
                continue;
            }
            String rs = new String(bql);
            JSONObject o_rs = new JSONObject(rs);
            MLog.d(this.getClass().getSimpleName(), rs);
            // A fresh ServerInfo drops every flag set by earlier pings, so keys missing from this
            // reply keep the new object's initial values.
            MelridexContext.mServerInfo = new ServerInfo();
            MelridexContext.mServerInfo.setMainBean(serverbean);
            MelridexContext.mServerInfo.setMainName(serverbean.getPc());
            // 获取注册地址
            if (o_rs.has("regurl")) {
                MelridexContext.mServerInfo.setRegistUrl(o_rs
                        .getString("regurl"));
            }
            // 获取在线状态
            if (o_rs.has("status")) {
                MelridexContext.mServerInfo.setStatus(o_rs.getString("status"));
            }
            // 获取默认空间大小
            if (o_rs.has("defaultsize")) {
                MelridexContext.mServerInfo
                        .setSize(o_rs.getLong("defaultsize"));
            }

            if (o_rs.has("enableReg")) {
                MelridexContext.mServerInfo.setEnableReg(o_rs
                        .getInt("enableReg"));
            }
            // Only the presence of the key is checked; its value is not read, and EnablePas is set
            // to 0 either way.
            if (o_rs.has("passwordProtected")) {
                MelridexContext.mServerInfo.setEnablePas(0);
            }

            if (o_rs.has("enableContacts")) {
                MelridexContext.mServerInfo.setEnableContacts(o_rs
                        .getInt("enableContacts"));
            }
            if (o_rs.has("enableFullSearch")) {
                MelridexContext.mServerInfo.setEnableFullSearch(o_rs
                        .getInt("enableFullSearch"));
            }
            if (o_rs.has("enableSms")) {
                MelridexContext.mServerInfo
                        .setEnableSms(o_rs.getInt("enableSms"));
            }
            if (o_rs.has("forgetPwUrl")) {
                MelridexContext.mServerInfo.setPasswordUrl(o_rs
                        .getString("forgetPwUrl"));
            }

            if (o_rs.has("dataMode")) {
                JSONObject json = o_rs.getJSONObject("dataMode");
                if (json.has("source")) {
                    String dataServer = json.getString("source");
                    MelridexContext.mServerInfo.setDataServer(dataServer);
                }
                if (json.has("isBreakpoint")) {
                    MelridexContext.mServerInfo.setIsBreakPoint(1 == json
                            .getInt("isBreakpoint"));
                }
                if (json.has("hash")) {
                    if ("md5".equals(json.getString("hash"))) {
                        MelridexContext.mServerInfo.setHashData(1);
                    }
                }
                if (json.has("hashWhole")) {
                    MelridexContext.mServerInfo
                            .setHashWhole(1 == json.getInt("hashWhole"));
                }
            }

            MLog.d("service response", ipSucc);
            MelridexContext.mServerInfo.setUrl(ipSucc);
            MelridexContext.mSystemInfo.setNet(true);
            break;
        }
        // When no address answered, mServerInfo is still the object from before this call, and its
        // URL is set only if it had none.
        if (null == MelridexContext.mServerInfo.getUrl()) {
            MelridexContext.mServerInfo.setUrl(ipSucc);
        }
    }

    /**
     * Branches on the id returned by getDB. Id "0" pings the default server unless isTimeOut is
     * set. A main name with an id shorter than three characters pings that server. Otherwise a UDP
     * query is sent: to all servers when isGetAll is set (id "-1", or "0" with isTimeOut), else
     * for that id alone.
     */
    private void runnable() throws IOException, JSONException {
        // Clearing the main server first lets the later getMainName checks tell whether getDB or a
        // UDP reply chose one.
        MelridexContext.mServerInfo.setMainBean(null);
        MelridexContext.mServerInfo.setMainName(null);

        String mLocalid = getDB();

        boolean isGetAll = false;
        boolean isStart = false;
        if ("-1".equals(mLocalid)) {// 服务器列表获取不到去掉用默认
            isGetAll = true;
        } else if ("0".equals(mLocalid)) {// 本地远程服务器
            isStart = true;
        } else if (mLocalid.length() < 3
                && MelridexContext.mServerInfo.getMainName() != null) {
            pingServer(MelridexContext.mServerInfo.getMainBean());
            return;
        }
        if (isStart) {
            if (!isTimeOut) {
                pingServer(MelridexContext.mServerInfo.getMainBean());
                return;
            } else {
                isGetAll = true;
            }
        }


        byte[] inByte = new byte[8192];
        DatagramPacket inPacket = new DatagramPacket(inByte, inByte.length);
        String send = "SERVER MELRIDEX";
        byte[] sendBytes = send.getBytes();
        // Narrows the query to a single server; for example, stored id 12345 gives the payload
        // "SERVER 12345".
        if (!isGetAll) {// 只扫描本地的服务器
            send = "SERVER id";
            send = send.replace("id", String.valueOf(mLocalid));
            sendBytes = send.getBytes();
        }

        DatagramSocket dataSocket = null;
        try {
            // 创建socket,申请一个可以用的端口
            dataSocket = new DatagramSocket();
            // 设置到时时间
            dataSocket.setSoTimeout(2000);
            // The probe goes to the host named by ls_server_probe_host on UDP port 2626 with a 2
            // second receive timeout. The loop below therefore ends only through
            // SocketTimeoutException or another exception.
            DatagramPacket sendPacket = new DatagramPacket(new byte[0], 0,
                    InetAddress.getByName(context.getString(R.string.ls_server_probe_host)),
                    2626);
            // 设置发送的数据
            sendPacket.setData(sendBytes);
            // 发送广播信息
            dataSocket.send(sendPacket);
            // 接受返回信息
            while (true) {
                dataSocket.receive(inPacket);
                // Only the received length is decoded, because inByte is reused across replies and
                // may still hold a longer earlier payload.
                String rs = new String(inByte, 0, inPacket.getLength());
                JSONObject o_rs = new JSONObject(rs);
                MLog.d(this.getClass().getSimpleName(), o_rs.toString());
                id = o_rs.getString("id").toString();
                if (isGetAll) {
                    name = o_rs.getString("server").toString();
                    pc = o_rs.getString("name").toString();
                    port = o_rs.getInt("port");
                    ip = o_rs.getString("ip").toString();
                    if (ip.contains(";")) {
                        ip = ip.replace(";", ":" + port + ";");
                    } else {
                        ip += ":" + port;
                    }
                    if (!idList.contains(id)) {
                        idList.add(id);
                        ServerBean serverbean = new ServerBean(id, name, ip, pc,
                                port, 0);
                        MelridexContext.deviceList.add(serverbean);
                    }
                } else {
                    // In single-id mode only the reply that matches the stored id is used, and it
                    // becomes the main server with status 1.
                    if (mLocalid.equals(id)) {
                        name = o_rs.getString("server").toString();
                        pc = o_rs.getString("name").toString();
                        port = o_rs.getInt("port");
                        ip = o_rs.getString("ip").toString();
                        if (ip.contains(";")) {
                            ip = ip.replace(";", ":" + port + ";");
                        } else {
                            ip += ":" + port;
                        }
                        ServerBean serverbean = new ServerBean(id, name, ip, pc,
                                port, 1);

                        MelridexContext.mServerInfo.setMainName(pc);
                        MelridexContext.mServerInfo.setMainBean(serverbean);

                        // Index 0 holds the entry that getDB registered for the stored id, so the
                        // old entry is replaced by the fresh one from the reply.
                        idList.remove(0); // 去除原来的数据
                        MelridexContext.deviceList.remove(0);
                        if (!idList.contains(id)) {
                            idList.add(id);
                            MelridexContext.deviceList.add(serverbean);
                        }
                    }
                }
            }
            // 超时就异常
        } catch (SocketTimeoutException e) {
            // With isTimeOut set and an API object present, the current main server is pinged, the
            // API session is pointed at the resulting URL, and the main bean is written back to
            // ActionDB.
            if (isTimeOut && MelridexContext.mApi != null) {
                ServerBean bean = MelridexContext.mServerInfo.getMainBean();
                pingServer(bean);
                MelridexContext.mApi.getSession().setAPISERVER(
                        MelridexContext.mServerInfo.getUrl());
                if (null != bean) {
                    ActionDB.updateServers(
                            context,
                            bean.getId(),
                            bean.getName(),
                            bean.getIp(),
                            bean.getPc(),
                            bean.getPort(),
                            bean.getStatus());
                }
                return;
            }
            // mainName 不为空说明已有记录,否则默认取第一个
            if (MelridexContext.mServerInfo.getMainName() != null) {
                pingServer(MelridexContext.mServerInfo.getMainBean());
                return;
            }
            // With no main server chosen, the first discovered device becomes the main server with
            // status 1. The one-item and many-item branches act alike, and an empty list ends
            // without a ping.
            if (MelridexContext.deviceList.size() == 1) {
                ServerBean bean = MelridexContext.deviceList.get(0);
                bean.setStatus(1);
                MelridexContext.mServerInfo.setMainBean(bean);
                MelridexContext.mServerInfo.setMainName(bean.getPc());
            } else if (MelridexContext.deviceList.size() == 0) {
                return;
            } else {
                ServerBean bean = MelridexContext.deviceList.get(0);
                bean.setStatus(1);
                MelridexContext.mServerInfo.setMainBean(bean);
                MelridexContext.mServerInfo.setMainName(bean.getPc());
            }
            pingServer(MelridexContext.mServerInfo.getMainBean());
        } finally {
            if (dataSocket != null) {
                dataSocket.close();
            }
        }
    }

    /**
     * Resolves a name through the ls_doorplate_server endpoint by appending the input minus its
     * first seven characters. Inputs shorter than seven characters therefore throw
     * StringIndexOutOfBoundsException. A fetch failure becomes a JSONException, and a null body or
     * a reply without "msg" returns the input unchanged.
     */
    private String getDnsServer(String sn_or_url) throws JSONException {
        String server = sn_or_url;
        String basePath = context.getString(R.string.ls_doorplate_server);
        basePath += server.substring(7);
        byte[] bql = null;
        try {
            GPBUtils gu = new GPBUtils(basePath);
            bql = gu.getResultForPing();
        } catch (Exception e) {
            throw new JSONException("get info error");
        }

        if (null != bql) {
            String rs = new String(bql);
            JSONObject o_rs = new JSONObject(rs);
            MLog.d(this.getClass().getSimpleName(), rs);
            if (o_rs.has("msg")) {
                JSONObject data = o_rs.getJSONObject("msg");
                if (data.has("host")) {
                    server = data.getString("host").replace(":0", "");
                }
                if (data.has("internet")) {
                    String server_i = data.getString("internet");
                    server = server + ";" + server_i.replace(":0", "");
                }
            }
        }

        return server;
    }

}
