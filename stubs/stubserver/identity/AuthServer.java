package stubserver.identity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Replacement of the identity-authentication server that cn.zaltalor.sdk.wiiauth.net.AuthApi
 * (AuthApi.baseUrl) posts to. Listens on 127.0.0.1.
 * <ul>
 * <li>putLdImg: the portrait (a JPEG) and the terminal's public key; answers an image id and its
 * signature.</li>
 * <li>submitAuthData: a mode-79 check; passes (retCode 0) when the certificate token is one this
 * server issued (issue()), the card data, the authentication code and a JPEG portrait are there
 * and the ID number's check digit is right.</li>
 * </ul>
 * The program's start calls {@link #start()}, which listens on 127.0.0.1:PORT and sets the setting
 * AuthApi.baseUrl to it.
 */
public final class AuthServer {
    public static final int PORT = 18319;
    private static AuthServer running;
    private final HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());
    /** Each call as "action:code". */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private AuthServer() throws IOException {
        server = LiveBodyServer.bind(PORT);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server once per process and points AuthApi.baseUrl at it; later calls return the running one. */
    public static synchronized AuthServer start() throws IOException {
        if (running == null) {
            running = new AuthServer();
        }
        cn.zaltalor.sdk.wiiauth.net.AuthApi.baseUrl = "http://127.0.0.1:" + PORT + "/";
        return running;
    }

    /** Stops the running server. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    /** Grants a certificate token, as the server's authentication application step does. */
    public void issue(String certToken) {
        tokens.add(certToken);
    }

    private void handle(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring(1);
        JSONObject out = new JSONObject();
        try {
            JSONObject req = new JSONObject(LiveBodyServer.read(ex.getRequestBody()));
            switch (action) {
                case "putLdImg":
                    if (!isJpeg(req.optString("image"))) {
                        out.put("retcode", 1001);
                    } else if (req.optString("encpk").isEmpty()) {
                        out.put("retcode", 1002);
                    } else {
                        String id = UUID.randomUUID().toString();
                        out.put("retcode", 0);
                        out.put("encid", id);
                        out.put("sig", CertServer.signOf(new JSONObject().put("encid", id)
                                .put("encpk", req.optString("encpk")), ""));
                    }
                    calls.add(action + ":" + out.optInt("retcode"));
                    break;
                case "submitAuthData":
                    submit(req, out);
                    calls.add(action + ":" + out.optInt("retCode"));
                    break;
                default:
                    calls.add(action + ":404");
                    LiveBodyServer.reply(ex, 404, "");
                    return;
            }
        } catch (Exception e) {
            calls.add(action + ":400");
            LiveBodyServer.reply(ex, 400, "");
            return;
        }
        LiveBodyServer.reply(ex, 200, out.toString());
    }

    private void submit(JSONObject req, JSONObject out) throws Exception {
        JSONObject authorizInfo = req.optJSONObject("authorizInfo");
        JSONObject authData = req.optJSONObject("authData");
        JSONObject idInfo = authData == null ? null : authData.optJSONObject("idInfo");
        int code;
        String text;
        if (authorizInfo == null || !tokens.contains(authorizInfo.optString("certToken"))) {
            code = 2001;
            text = "认证凭据无效";
        } else if (authData == null || authData.optString("idAuthData").isEmpty()) {
            code = 2002;
            text = "未读取到身份证";
        } else if (authData.optString("authCode").isEmpty()) {
            code = 2003;
            text = "认证码错误";
        } else if (!isJpeg(authData.optString("portrait"))) {
            code = 2004;
            text = "人像无效";
        } else if (idInfo == null || !CertServer.validIdNumber(idInfo.optString("idNum"))) {
            code = 2005;
            text = "身份信息有误";
        } else {
            code = 0;
            text = "认证通过";
        }
        out.put("retCode", code);
        out.put("retMessage", text);
        out.put("resStr", text);
    }

    private static boolean isJpeg(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder()
                    .decode(base64.getBytes(StandardCharsets.US_ASCII)))) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
