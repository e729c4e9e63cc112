package com.ixlavik.intelligenceportal.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.model.BaseParseResponse;
import com.ixlavik.intelligenceportal.model.BaseParseResponse1;
import com.ixlavik.intelligenceportal.model.ParseResponse;
import com.ixlavik.intelligenceportal.model.ParseResponse1;
import com.ixlavik.intelligenceportal.model.city.config.Config;
import com.ixlavik.intelligenceportal.model.city.config.ConfigList;
import com.ixlavik.intelligenceportal.utils.CipherUtil;
import com.ixlavik.intelligenceportal.utils.InputValidator;
import com.ixlavik.intelligenceportal_extends.recorddb.RecordManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.portal.PortalServer;

/**
 * The portal request path as far as it is in the build: the envelope the app writes (plain JSON
 * header, body encrypted with CipherUtil), posted to the address the app's settings give, and the
 * reply decrypted and parsed into the beans the screens read. Also the rules it rests on: the
 * cipher round trip and the input checks made before a request is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalRequestTest {

    private static final String KEY = "device-key-for-test";

    @Test
    public void cipherRoundTripNeedsTheSameKey() {
        String body = "{\"userid\":\"张三\",\"n\":1}";
        String sealed = CipherUtil.encrypt(body, KEY);
        assertNotEquals(body, sealed);
        assertEquals(body, CipherUtil.decrypt(sealed, KEY));
        assertNull(CipherUtil.decrypt(sealed, "another key"));
        assertNull(CipherUtil.decrypt("not base64 !!", KEY));
        assertEquals(CipherUtil.getKey("seed"), CipherUtil.getKey("seed"));
    }

    @Test
    public void inputChecksBeforeSending() {
        assertTrue(InputValidator.isIdCard("11010519491231002X"));
        assertTrue(InputValidator.isIdCard("11010519491231002x"));
        assertFalse(InputValidator.isIdCard("110105194912310021"));
        assertFalse(InputValidator.isIdCard("1101051949123100"));
        assertEquals("11010519491231002X", InputValidator.encodeLoginName(" 11010519491231002x "));
        assertEquals("user01", InputValidator.encodeLoginName(" user01 "));
        assertTrue(InputValidator.isMobileNumber("13912345678"));
        assertFalse(InputValidator.isMobileNumber("12912345678"));
        assertFalse(InputValidator.isMobileNumber("1391234567"));
        assertTrue(InputValidator.isPhone("025-12345678"));
        assertTrue(InputValidator.isEmail("a.b@example.com"));
        assertFalse(InputValidator.isEmail("a.b@example"));
        assertTrue(InputValidator.isValidDate("2024-02-29 08:00:00"));
        assertFalse(InputValidator.isValidDate("2023-02-29 08:00:00"));
        assertTrue(InputValidator.isValidName("王小明"));
        assertFalse(InputValidator.isValidName("王小明1"));
    }

    @Test
    public void behaviourLogUploadsAsManyRowsAsTheServerSets() {
        RecordManager log = RecordManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 5; i++) {
            log.addOperator("setting", "row " + i);
        }
        try {
            RecordManager.loadSelectMaxNum("3");
            assertEquals(3, log.queryRecord().size());
            RecordManager.loadSelectMaxNum("many");
            assertEquals(3, log.queryRecord().size());
            RecordManager.loadSelectMinNum("0");
            assertEquals(20, RecordManager.getSelectMinNum());
        } finally {
            RecordManager.loadSelectMaxNum("100");
        }
    }

    @Test
    public void configQueryReachesThePortalAndIsParsedIntoBeans() throws Exception {
        PortalServer.start(KEY);
        JSONObject header = new JSONObject().put("devType", "1").put("userId", CipherUtil.encrypt("", KEY));
        JSONObject envelope = new JSONObject()
                .put("header", header.toString())
                .put("body", CipherUtil.encrypt(new JSONObject().put("configType", "all").toString(), KEY));

        String reply = CipherUtil.decrypt(post("config/queryConfig.action", envelope.toString()), KEY);
        ParseResponse1 parsed = new BaseParseResponse1().parseResponse(reply, ConfigList.class, 0, false);
        assertEquals(0, parsed.getHeader().getRetStatus());
        ConfigList list = (ConfigList) parsed.getBody();
        Config first = list.getAllConfig().get(0);
        assertEquals("reg_user_loc_rate", first.getKey());
        assertEquals("300", first.getValue());

        String menu = CipherUtil.decrypt(post("menu/queryMenuList.action", envelope.toString()), KEY);
        ParseResponse plain = new BaseParseResponse().parseResponse(menu);
        JSONArray modules = plain.getBody().getJSONArray("moduleList");
        assertEquals("citychannel", modules.getJSONObject(0).getString("KEY"));

        String unknown = CipherUtil.decrypt(post("no/such.action", envelope.toString()), KEY);
        assertNotEquals(0, new BaseParseResponse().parseResponse(unknown).getHeader().getRetStatus());
    }

    /** Posts as RestClient does, to the address the app's znmh_urlpre_* settings give. */
    private static String post(String action, String envelope) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        URL url = new URL(app.getString(R.string.znmh_urlpre_protol) + "://" + app.getString(R.string.znmh_urlpre_url)
                + ":" + app.getString(R.string.znmh_urlpre_port) + "/znmh_FEP/" + action);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-type", "text/html;charset=UTF-8");
        OutputStream out = c.getOutputStream();
        out.write(envelope.getBytes("UTF-8"));
        out.close();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0;) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }
}
