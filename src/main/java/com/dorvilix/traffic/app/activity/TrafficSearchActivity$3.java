package com.dorvilix.traffic.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvilix.traffic.app.App;
import com.dorvilix.traffic.app.BasePreference;
import com.dorvilix.traffic.app.model.EvaInfo;
import com.dorvilix.traffic.app.model.LineInfo;
import com.dorvilix.traffic.app.model.LineStatRealInfo;
import com.dorvilix.traffic.app.util.gps.GPSUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Retrofit callback for the line's real-time status. Both outcomes close the progress dialog
 * first, so it never stays open.
 */
class TrafficSearchActivity$3
        implements Callback<LineStatRealInfo>
{
    final TrafficSearchActivity activity;

    TrafficSearchActivity$3(TrafficSearchActivity activity)
    {
        this.activity = activity;
    }

    public void failure(RetrofitError error)
    {
        this.activity.closeProgressDialog();
    }

    public void success(LineStatRealInfo info, Response response)
    {
        this.activity.closeProgressDialog();
        EvaInfo evaInfo = null;
        if (info != null && info.getBusPredicts() != null)
        {
            int evaMaxDis = info.getEvaMaxDis();
            // Find the evaluation belonging to the stored equipment
            for (int index = 0; index < info.getBusPredicts().size(); index++)
            {
                // Only the first prediction whose equipment id matches the stored one is used. If
                // none matches, evaInfo stays null and nothing opens.
                if (((LineInfo)info.getBusPredicts().get(index)).getEquId().equals(BasePreference.getInstance(this.activity).getEquId()))
                {
                    evaInfo = ((LineInfo)info.getBusPredicts().get(index)).getEvaluate();
                    break;
                }
            }
            // An empty latitude string means there is no current position, so the distance check
            // and the detail screen are both skipped.
            if ((evaInfo != null) && (evaInfo.getLocation() != null) && (!App.getInstance().getLatitude().equals("")))
            {
                double distance = GPSUtil.getDistance(evaInfo.getLocation().getLat(), evaInfo.getLocation().getLon(), Double.valueOf(App.getInstance().getLatitude()), Double.valueOf(App.getInstance().getLontitude()));
                // Too far away to evaluate: hide the button instead of opening the detail
                if (distance > evaMaxDis)
                {
                    // 4 is View.INVISIBLE, so the button keeps its layout space.
                    this.activity.btn_overflow.setVisibility(4);
                    return;
                }
                // The detail screen takes line, direction and equipment id from stored
                // preferences, not from this response.
                Intent intent = new Intent(this.activity, NewLineDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("lineId", BasePreference.getInstance(this.activity).getLastLineId());
                bundle.putString("direct", BasePreference.getInstance(this.activity).getDirection());
                bundle.putString("equId", BasePreference.getInstance(this.activity).getEquId());
                intent.putExtras(bundle);
                this.activity.startActivity(intent);
            }
        }
    }
}
