/*
 * Request for the exchange call that checks each response before the listener sees it.
 * deliverResponse is routed through handleResponse, which reads the response code through
 * ResponseStatus. For "5015" it dismisses the shared progress dialog, reports NEED_LOGON to the
 * ExchangeSession listener if one is set, and drops the response.
 */
package com.mivaro.mobile.epa.exchangerandomnum.data;

import com.android.volley.Response;
import com.mivaro.mobile.epa.NetworkKits.net.NetworkBeanRequest;
import com.mivaro.mobile.epa.NetworkKits.net.basic.NetworkBean;
import com.mivaro.mobile.epa.exchangerandomnum.ExchangeRmdNumUtil;
import com.mivaro.mobile.epa.exchangerandomnum.session.ExchangeSession;
import com.mivaro.mobile.epa.kits.view.ProgressViewDialog;

/**
 * <p/>
 * request
 */

public class ExchangeRmdNumRequest extends NetworkBeanRequest {

    public ExchangeRmdNumRequest(String spec, Response.Listener<NetworkBean> listener, Response.ErrorListener errorListener) {
        super(spec, listener, errorListener);
    }

    protected void handleResponse(NetworkBean networkBean) {
        if (networkBean != null) {
            ResponseStatus tmp = new ResponseStatus(networkBean.result);
            if ("5015".equals(tmp.responseCode)) {
                ProgressViewDialog.getInstance().dismissProgressDialog();
                if (ExchangeSession.getListener()!=null){
                    ExchangeSession.getListener().callBack(ExchangeRmdNumUtil.ExchangeRmdNumResult.NEED_LOGON, null, "");
                }
                return;
            }
        }
        // Every other code, and a null networkBean, goes on to the parent's normal delivery.
        super.deliverResponse(networkBean);
    }

    @Override
    public void deliverResponse(Object o) {
        handleResponse((NetworkBean)o);
    }
}
