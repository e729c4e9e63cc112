package com.mivaro.sastatistics.network;

import com.mivaro.sastatistics.model.StatisticsData;
import com.mivaro.sastatistics.model.StatisticsData.PageInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Makes a batch safe for the collector's protocol: page urls go URL-encoded. The records are
 * copied into a new batch, so the caller's data stays as it is.
 */
public final class BizDataEncoder {
    private BizDataEncoder() {
    }

    public static StatisticsData encodeBizData(StatisticsData data) {
        StatisticsData out = new StatisticsData();
        for (PageInfo page : data.pageInfos) {
            PageInfo copy = com.mivaro.sastatistics.tools.JsonUtil.fromJson(
                    com.mivaro.sastatistics.tools.JsonUtil.toJson(page), PageInfo.class);
            if (copy.url != null) {
                try {
                    copy.url = URLEncoder.encode(copy.url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always there.
                }
            }
            out.pageInfos.add(copy);
        }
        out.launchInfos.addAll(data.launchInfos);
        out.searchInfos.addAll(data.searchInfos);
        out.registerInfos.addAll(data.registerInfos);
        out.orderInfos.addAll(data.orderInfos);
        out.customEventInfos.addAll(data.customEventInfos);
        out.voiceInfos.addAll(data.voiceInfos);
        return out;
    }
}
