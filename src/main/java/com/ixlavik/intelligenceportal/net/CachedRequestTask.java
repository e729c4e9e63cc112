/*
 * Runs one request for an HttpManager: it first replays a cached response and then, unless told
 * otherwise, sends the live request. The cache key is the MD5 of the action, the current user id
 * and the JSON of the params. A cache hit is parsed into owner.callback through
 * BasePaserMessageUtil. Type 4 skips the cache and uses an untyped RequestSender, and type 1 never
 * goes to the network. The owner's returnAfterCache flag ends the run after a cache hit.
 */
package com.ixlavik.intelligenceportal.net;

import com.google.gson.Gson;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.common.AppConstants;
import com.ixlavik.intelligenceportal.db.ReservationDataService;
import com.ixlavik.intelligenceportal.model.BasePaserMessageUtil;
import com.ixlavik.intelligenceportal.utils.CryptoUtil;

import examples.MD5;

import java.util.HashMap;
import java.util.Map;

//先使用缓存记录，再发送请求
final class CachedRequestTask implements Runnable {

    final HttpManager owner;
    final int type;
    final int requestCode;
    final Map params;

    CachedRequestTask(HttpManager owner, int type, int requestCode, Map params) {
        this.owner = owner;
        this.type = type;
        this.requestCode = requestCode;
        this.params = params;
    }

    @Override
    public final void run() {
        Gson gson = new Gson();

        // Assigns the sender shared through the owner; the type 4 branch replaces it below.
        owner.requestSender = new RequestSender(owner.context, this.type);

        String userId;
        if (this.type != 4) {
            userId = IpApplication.getInstance().getCurrentUserId();
            String action = HttpManager.getAction(requestCode);
            String result = MD5.getMD5(action + userId + gson.toJson(params));
            //如果该接口使用缓存，则判断是否有缓存
            Cache cache = null;
            // A lookup failure is treated the same as a cache miss.
            try {
                ReservationDataService dataService = new ReservationDataService(IpApplication.getInstance());
                cache = dataService.getCache(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (cache != null) {
                try {
                    new BasePaserMessageUtil().parse(requestCode, cache.getResult(), this.owner.callback, owner.context, HttpManager.getAction(requestCode), this.type, false,
                            gson.toJson(params), true, userId);
                    if (owner.returnAfterCache) {
                        // The flag is cleared so that it applies to only one run. A cache hit that
                        // throws while parsing falls through to the network request.
                        owner.returnAfterCache = false;
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            owner.requestSender = new RequestSender(owner.context);

        }

        //type 为 1 时只使用缓存，不发送网络请求
        if (type != 1) {
            // The request envelope carries the common header as JSON and the params as an
            // encrypted body.
            Map map = new HashMap();
            map.put("header", gson.toJson(HttpManager.getHeader()));
            map.put("body", CryptoUtil.encrypt(gson.toJson(params), AppConstants.storagePath));

            String sendParams = gson.toJson(map);
            owner.requestSender.send(this.requestCode, this.owner.callback, HttpManager.getAction(requestCode), "POST",
                    sendParams, this.owner.requestExtra);
        }
    }
}
