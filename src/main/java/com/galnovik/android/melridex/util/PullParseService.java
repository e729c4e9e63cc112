package com.galnovik.android.melridex.util;

import android.util.Xml;

import com.galnovik.android.melridex.bean.SmsBean;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an SMS backup (the XML GetSmsTask writes: SMSS with sms elements holding address, body,
 * date and type) back into beans.
 */
public class PullParseService {

    private PullParseService() {
    }

    public static List<SmsBean> getSmsBeans(InputStream in) throws Exception {
        List<SmsBean> list = new ArrayList<SmsBean>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        SmsBean bean = null;
        String tag = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("sms".equals(tag)) {
                    bean = new SmsBean();
                    bean.setId(parser.getAttributeValue(null, "id"));
                }
            } else if (event == XmlPullParser.TEXT && bean != null && tag != null) {
                String text = parser.getText();
                if ("address".equals(tag)) {
                    bean.setAddress(text);
                } else if ("body".equals(tag)) {
                    bean.setBody(text);
                } else if ("date".equals(tag)) {
                    bean.setDate(text);
                } else if ("type".equals(tag)) {
                    bean.setType(text);
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("sms".equals(parser.getName()) && bean != null) {
                    list.add(bean);
                    bean = null;
                }
                tag = null;
            }
        }
        return list;
    }
}
