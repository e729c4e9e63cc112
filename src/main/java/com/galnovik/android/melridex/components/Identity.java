/*
 * Creates or reuses the single shared API client in MelridexContext and handles login. It can
 * check for a stored account (isLogin) or query the server for account details (authenticate).
 * Both paths copy the stored account fields into a new DeviceInfo, publish it as
 * MelridexContext.mDevice, and set the per-user folder path from a hash of the server URL and user
 * name. authenticate ends in accountSuccess, which saves the server, config and account rows and
 * updates the login and refresh flags.
 */
package com.galnovik.android.melridex.components;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import com.galnovik.android.melridex.R;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.DevicesException;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Identity  {

	private AccessTokenPair tokenPair;
	private DeviceInfo user;
	private Context cxt;

	/**
	 * 以<u>tokenPair</u>构建会话：若mApi尚未初始化，则初始化mApi，并指定API服务器<br/>
	 * 
	 * @param context
	 *            上下文
	 * @param tokenPair
	 *            用户token对，可为空
	 */
	public Identity(Context context, AccessTokenPair tokenPair) {
		super();
		this.tokenPair = tokenPair;
		this.cxt = context;
		buildSession();
	}

	public Identity(Context context, String token, String secret) {
		super();
		this.tokenPair = new AccessTokenPair(token, secret);
		this.cxt = context;
		buildSession();
	}

	/**
	 * Does nothing once mApi exists, so a token pair given to a later Identity reaches the session
	 * only through setAPISession.
	 */
	private void buildSession() {
		if (MelridexContext.mApi == null) {
			AppKeyPair appKeys = new AppKeyPair("YOUR_APP_KEY",
					"YOUR_APP_SECRET");
			AuthSession authSession = null;
			if (tokenPair == null) {
				authSession = new AuthSession(appKeys,
						Session.AccessType.APP_FOLDER);
			} else {
				authSession = new AuthSession(appKeys,
						Session.AccessType.APP_FOLDER, tokenPair);
			}
			// A proxy is applied only when the network status is above 2. On HONEYCOMB and later
			// the proxy comes from the http.proxy* system properties, and the default port is used
			// when no port property is set.
			if(MelridexContext.mSystemInfo.getNetStatus()>2){
				int port;
				String hostIp;
				if (MelridexContext.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					String portProp = System.getProperty("http.proxyPort");
					port = portProp != null ? Integer.valueOf(portProp)
							: Proxy.getDefaultPort();
					hostIp = System.getProperty("http.proxyHost");
				} else {
					hostIp = Proxy.getDefaultHost();
					port = Proxy.getDefaultPort();
				}
				authSession.setProxyInfo(new Session.ProxyInfo(hostIp, port));
			}
			MelridexContext.mApi = new MelridexAPI<AuthSession>(authSession);
			// The API server is the configured server URL when one is set, and otherwise the
			// ls_app_server string resource.
			if (MelridexContext.mServerInfo.getUrl() == null) {
				MelridexContext.mApi.getSession().setAPISERVER(
						cxt.getString(R.string.ls_app_server));
			} else {
				MelridexContext.mApi.getSession().setAPISERVER(
						MelridexContext.mServerInfo.getUrl());
			}
			
		}
	}

	/**
	 * Needs mApi to hold a session with an access token pair, because the token and secret are
	 * copied from it before the account call. Throws DevicesException when the license allows
	 * fewer devices than this device's number.
	 */
	public boolean authenticate(String userName) throws DevicesException,
			MelridexException {
		HashMap<String, Object> dbMap = ActionDB.getAccounts(cxt);
		if (dbMap != null) {
			user = new DeviceInfo();
			user.setTeamName(dbMap.get("teamName") != null ? dbMap
					.get("teamName").toString() : null);
			user.setUserName(dbMap.get("userName") != null ? dbMap.get(
					"userName").toString() : null);
			user.setUserUuid(dbMap.get("userUuid") != null ? dbMap
					.get("userUuid").toString() : null);
			user.setPassWord(null);
			user.setNick(dbMap.get("nick") != null ? dbMap.get("nick")
					.toString() : null);
			user.setToken(dbMap.get("token") != null ? dbMap.get("token")
					.toString() : null);
			user.setSecret(dbMap.get("secret") != null ? dbMap.get("secret")
					.toString() : null);
			user.setEmail(dbMap.get("email") != null ? dbMap.get("email")
					.toString() : null);
			user.setObjectPath(dbMap.get("objectPath") != null ? dbMap
					.get("objectPath").toString() : null);
			user.setSiteID(dbMap.get("siteID") != null ? dbMap.get("siteID")
					.toString() : null);
			user.setCurrentSize((Double) dbMap.get("currentSize"));
			user.setSpaceSize((Double) dbMap.get("spaceSize"));
			user.setIsAdmin((Integer) dbMap.get("isAdmin"));
			user.setCode(6);
			MelridexContext.mDevice = user;
			// If the stored user has the same name but a different token from this Identity's
			// pair, the login and refresh flags are left as they are. Otherwise both are set.
			if (userName.equalsIgnoreCase(user.getUserName())
					&& !tokenPair.key.equalsIgnoreCase(MelridexContext.mDevice
							.getToken())) {

			} else {
				MelridexContext.mSystemInfo.setRefresh(true);
				MelridexContext.mSystemInfo.setLogin(true);
			}
		}
		MelridexContext.mDevice.setToken(MelridexContext.mApi.getSession()
				.getAccessTokenPair().key);
		MelridexContext.mDevice.setSecret(MelridexContext.mApi.getSession()
				.getAccessTokenPair().secret);
		MelridexContext.mDevice.setTeamName("");
		MelridexContext.mDevice.setUserName(userName);
		long start = System.currentTimeMillis();
		MelridexAPI.Account account = MelridexContext.mApi.accountInfo();
		long end = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		// Elapsed time of the account call, read back through a Calendar as minute, second and
		// millisecond fields.
		calendar.setTimeInMillis(end - start);
		String result = calendar.get(Calendar.MINUTE) + "分 "
				+ calendar.get(Calendar.SECOND) + "秒 "
				+ calendar.get(Calendar.MILLISECOND) + " 毫秒";
		int devicesCount = getDevicesCount(account.licenseInfo);
		// A count of 0 or less skips the check. With the default of 30, a deviceID of 31 throws,
		// and a deviceID of 30 passes.
		if ((devicesCount > 0) && account.deviceID > devicesCount) {
			MLog.w(getClass().getSimpleName(), " ## login wrong: device number lost");
			throw new DevicesException(getClass().getSimpleName()+ "The maximum number of devices exception");
		}
		MelridexContext.mDevice.setNick(account.displayName);
		MelridexContext.mDevice.setUserUuid(account.uid);
		MelridexContext.mDevice.setDeviceUuid(account.did);
		MelridexContext.mDevice.setEmail(account.email);
		MelridexContext.mDevice.setPhone(account.phone);
		MelridexContext.mDevice.setSpaceSize(account.space);
		MelridexContext.mDevice.setCurrentSize(account.usedSpace);
		MelridexContext.mDevice.setObjectPath(account.objectPath);
		MelridexContext.mDevice.setSuccess(true);
		MelridexContext.mDevice.setPassWord(null);
		MelridexContext.mDevice.setCode(6);
		MelridexContext.mDevice.setSiteID(account.siteID);
		user = MelridexContext.mDevice;
		// The server reports the block size in KB. For example, 512 becomes 524288 bytes and is
		// kept. Values of 0 or below, or of 4096 KB and above, fall back to 4 MiB (4194304).
		long blockSize = account.blockSize * 1024L;
		if (blockSize > 0 && blockSize < 1024 * 1024 * 4) {
			MelridexContext.mSystemInfo.setBlockSize(blockSize);
		}else {
			MelridexContext.mSystemInfo.setBlockSize(1024 * 1024 * 4);
		}
		accountSuccess();
		return true;
	}

	private void accountSuccess() {
		ServerBean serverBean = MelridexContext.mServerInfo.getMainBean();
		if (serverBean != null) {
			ActionDB.updateServers(cxt, serverBean.getId(),
					serverBean.getName(), serverBean.getIp(),
					serverBean.getPc(), serverBean.getPort(),
					serverBean.getStatus());
			if (MelridexContext.deviceList != null) {
				MelridexContext.deviceList.clear();
				MelridexContext.deviceList = null;
			}
		}
		// The user folder is sdPath/<ls_app_name_en>-<hash>. The hash is Utils.get12Char of
		// Utils.getMd5 of the server URL plus the user name, so each server and user pair gets its
		// own folder.
		String filePath = Utils.get12Char(Utils.getMd5(MelridexContext.mServerInfo
				.getUrl() + MelridexContext.mDevice.getUserName()));
		String sdAppPath = MelridexContext.mSystemInfo.getSdPath()
				+ File.separator
				+ MelridexContext.cxt.getString(R.string.ls_app_name_en) + "-"
				+ filePath;
		File fileCenter = new File(sdAppPath);
		String appMainPath = fileCenter.getPath();
		Utils.setUserPath(appMainPath);
		// Online logins record the current time in epoch seconds with the block size, save the
		// account and mark the network as up. Offline logins store only the auto-login and offline
		// flags.
		if (!MelridexContext.mSystemInfo.hasOffLine()) {
			Date date = new Date();
			long currentTime = date.getTime() / 1000;
			ActionDB.updateConfigs(cxt, currentTime,
					MelridexContext.mSystemInfo.hasAutoLogin(),
					MelridexContext.mSystemInfo.getBlockSize());
			ActionDB.addAccounts(cxt, MelridexContext.mDevice);
			MelridexContext.mSystemInfo.setNet(true);
		} else {
			ActionDB.updateConfigs(cxt,
					MelridexContext.mSystemInfo.hasAutoLogin(),
					MelridexContext.mSystemInfo.hasOffLine());
		}
		if (MelridexContext.logout
				|| MelridexContext.mSystemInfo.getNetStatus() == 1) {
			upDevices();
		}
		// The account is saved again only when no login was recorded yet. On a true result, the
		// stored details are reset and a refresh is requested.
		if (!MelridexContext.mSystemInfo.hasLogin()) {
			boolean res = ActionDB.addAccounts(cxt, MelridexContext.mDevice);
			if (res) {
				ActionDB.reSetDetails(cxt);
				MelridexContext.mSystemInfo.setRefresh(true);
				MelridexContext.mSystemInfo.setLogin(true);
			}
		}
	}

	private void upDevices() {
	}

	/**
	 * Returns 30 when Utils.encryptRSA throws for the license string.
	 */
	private int getDevicesCount(String licenseInfo) {
		int count = 30;
		try {
			count = Utils.encryptRSA(licenseInfo);
		} catch (Exception e) {

		}
		return count;
	}

	public AccessTokenPair getTokenPair() {
		return tokenPair;
	}

	public void setTokenPair(AccessTokenPair tokenPair) {
		this.tokenPair = tokenPair;
	}

	public DeviceInfo getUser() {
		return user;
	}

	public void setUser(DeviceInfo user) {
		this.user = user;
	}

	/**
	 * Makes sure the shared client exists, then puts this Identity's token pair on its session.
	 */
	public void setAPISession() {
		buildSession();
		MelridexContext.mApi.getSession().setAccessTokenPair(tokenPair);
		if (!Utils.hasNoNet(MelridexContext.cxt)) {
			return;
		}
	}


	/**
	 * <p>
	 * 检查数据库中是否存在用户，如果存在，则以用户<u>token</u>和<u>secret</u>
	 * 设置mApi的会话，以所登录用户名确定用户目录 <br/>
	 * 如果用户token或用户secret不存在，或数据库中为其他用户，则清空本地数据
	 * </p>
	 * <h1>如果没有找到相应账户，则返回未登录状态的<u>Identity</u></h1>
	 * 
	 * @param userName
	 *            用来查找某用户在数据库中是否存在
	 * @return 当前用户的<u>Identity</u>
	 */
	public static Identity isLogin(String userName) {
		// Building identityTemp with a null token pair also creates mApi if it is missing, so the
		// returned Identity always has a client to work with.
		HashMap<String, Object> dbMap = ActionDB.getAccounts(MelridexContext.cxt);
		Identity identityTemp = new Identity(MelridexContext.cxt, null);
		if (dbMap != null && userName != null && !"".equalsIgnoreCase(userName)) {
			String tokenTmp = dbMap.get("token") != null ? dbMap.get("token")
					.toString() : null;
			String secretTmp = dbMap.get("secret") != null ? dbMap
					.get("secret").toString() : null;
			String userNameTmp = dbMap.get("userName") != null ? dbMap.get(
					"userName").toString() : null;
			// Compares the names without regard to case. A stored name of null falls to the
			// else-if branch and clears local data. An empty stored name matches neither branch
			// and leaves the data alone.
			if (!"".equalsIgnoreCase(userNameTmp)
					&& userName.equalsIgnoreCase(userNameTmp)) {
				DeviceInfo user = new DeviceInfo();
				user.setTeamName(dbMap.get("teamName") != null ? dbMap
						.get("teamName").toString() : null);
				user.setUserName(dbMap.get("userName") != null ? dbMap.get(
						"userName").toString() : null);
				user.setUserUuid(dbMap.get("userUuid") != null ? dbMap
						.get("userUuid").toString() : null);
				user.setPassWord(null);
				user.setNick(dbMap.get("nick") != null ? dbMap.get("nick")
						.toString() : null);
				user.setToken(dbMap.get("token") != null ? dbMap.get("token")
						.toString() : null);
				user.setSecret(dbMap.get("secret") != null ? dbMap.get("secret")
						.toString() : null);
				user.setEmail(dbMap.get("email") != null ? dbMap.get("email")
						.toString() : null);
				user.setPhone(dbMap.get("phone") != null ? dbMap.get("phone")
						.toString() : null);
				user.setObjectPath(dbMap.get("objectPath") != null ? dbMap
						.get("objectPath").toString() : null);
				user.setSiteID(dbMap.get("siteID") != null ? dbMap.get("siteID")
						.toString() : null);
				user.setCurrentSize((Double) dbMap.get("currentSize"));
				user.setSpaceSize((Double) dbMap.get("spaceSize"));
				user.setIsAdmin((Integer) dbMap.get("isAdmin"));
				user.setCode(6);
				// Both token and secret must be stored to restore the session. If either is
				// missing, local data is wiped and an Identity without a token is returned.
				if (tokenTmp != null && secretTmp != null) {
					MelridexContext.mSystemInfo.setLogin(true);
					MelridexContext.mSystemInfo.setOffLine(false);
					identityTemp.setTokenPair(new AccessTokenPair(tokenTmp, secretTmp));
					identityTemp.setAPISession();
					identityTemp.setUser(user);
					MelridexContext.mDevice = user;
					String filePath = Utils.get12Char(Utils.getMd5(MelridexContext.mServerInfo
							.getUrl() + MelridexContext.mDevice.getUserName()));
					String sdAppPath = MelridexContext.mSystemInfo.getSdPath()
							+ File.separator
							+ MelridexContext.cxt.getString(R.string.ls_app_name_en) + "-"
							+ filePath;
					File fileCenter = new File(sdAppPath);
					String appMainPath = fileCenter.getPath();
					Utils.setUserPath(appMainPath);
				} else {
					MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
					ActionDB.clearAllTables(MelridexContext.cxt);
					ActionDB.reSetCongfigs(MelridexContext.cxt);
					return identityTemp;
				}
			} else if (!"".equalsIgnoreCase(userNameTmp)
					&& !userName.equalsIgnoreCase(userNameTmp)) {
				MLog.i(Identity.class.getName(), "切换账户，清空本地数据");
				ActionDB.clearAllTables(MelridexContext.cxt);
				ActionDB.reSetCongfigs(MelridexContext.cxt);
			}
		}
		return identityTemp;
	}

}
