package com.mivaro.statistics.upload;

import com.mivaro.statistics.tools.LogUtils2;
import com.mivaro.statistics.tools.StatisticsService;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Applies the collector's answer to the sampling request: HTTPS on or off and the HTTP-error
 * sampling rates (percent of failed requests with and without a response).
 */
final class SamplingResponseHandler implements StatisticsUploader.UploadCallback {
    private final StatisticsUploader uploader;

    SamplingResponseHandler(StatisticsUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void onResponse(HttpResponse response) throws IOException {
        StatisticsService service = StatisticsService.getInstance();
        if (service == null || response.getStatusLine().getStatusCode() != 200) {
            return;
        }
        try {
            JSONObject config = new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
            service.getUploadConfig().setHttpsEnabled(config.optBoolean("https", false));
            service.setSamplingRates(config.optInt("resUrlSamplingRate", -1),
                    config.optInt("noResUrlSamplingRate", -1));
        } catch (JSONException e) {
            LogUtils2.logError("sampling answer", e);
        }
    }

    @Override
    public void onFailure() {
        LogUtils2.info("sampling request failed; keeping the current settings");
    }
}
