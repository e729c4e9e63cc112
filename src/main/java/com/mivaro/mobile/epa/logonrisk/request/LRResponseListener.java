/*
 * Turns Volley's success and error callbacks into two abstract callbacks, onSuccess and onError,
 * for a typed model. On each response a new instance of the given model class is created by
 * reflection and filled from the bean's result JSON. The model's isSuccess then chooses between
 * onSuccess and onError with the model's own code and message. Null responses, a model class that
 * cannot be created, and fill failures each go to onError with a fixed code. Network failures
 * reach onError with a null code.
 */
package com.mivaro.mobile.epa.logonrisk.request;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mivaro.mobile.epa.kits.utils.LogUtils;
import com.mivaro.mobile.epa.logonrisk.model.LRBaseModel;
import com.mivaro.mobile.epa.logonrisk.model.LRVerifyNetworkBean;

import org.json.JSONObject;

public abstract class LRResponseListener<T extends LRBaseModel> implements Response.ErrorListener, Response.Listener<LRVerifyNetworkBean> {

    private static final String TAG = LRResponseListener.class.getSimpleName();
    private Class<T> clazz;
    /**
     * Replaced on each onResponse. It is null before the first response or after a failed
     * creation, and it may be left partly filled when setProperties throws.
     */
    private T model;

    public LRResponseListener(Class<T> clazz){
        this.clazz = clazz;
    }

    @Override
    public void onResponse(LRVerifyNetworkBean response) {
        if (response == null) {
            onError("UNKOWN_ERROR", "无法获取结果，请稍后再试");
            return;
        }

        LogUtils.e(TAG, "response:"+ response.result);

        model = genT();

        if (model == null) {
            onError("UNKOWN_ERROR", "can not create model!");
            return;
        }

        try{
            JSONObject jsonObject = response.getResult();
            // Any exception while filling, not only a JSON one, is reported as SERVER_ERROR and
            // stops processing.
            model.setProperties(jsonObject);
        }catch (Exception e){
            e.printStackTrace();
            onError("SERVER_ERROR", "数据格式转换异常");
            return;
        }

        if (model.isSuccess()) {
            onSuccess(model);
            return;
        }

        onError(model.getResponseCode(), model.getResponseMsg());
    }

    /**
     * 创建泛型实例，失败时返回null
     *
     * @return
     */
    private T genT() {
        if (clazz != null) {
            try {
                // Requires an accessible no-argument constructor; otherwise the exception is
                // printed and null is returned.
                return clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 获取指定model
     * @return
     */
    public T getModel() {
        return model;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // A null code here separates transport failures from the error codes the server sends.
        onError(null, "暂时无法访问，请稍后再试");
    }

    public abstract void onError(String errorCode, String errorMessage);

    public abstract void onSuccess(T model);

}
