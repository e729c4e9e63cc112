package com.ixlavik.intelligenceportal.activity.jpushmsg;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {

}
