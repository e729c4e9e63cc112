package com.ixlavik.intelligenceportal.activity.family;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityAgencyActivity;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityDeliveryActivity;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityInfoDetailActivity;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityInfoListActivity;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityScoreActivity;
import com.ixlavik.intelligenceportal.activity.family.newcommunity.NewCommunityServerlistActivity;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.portal.PortalServer;

/** The community-service jobs against the portal replacement's sendReqToEpoint. */
@RunWith(RobolectricTestRunner.class)
public class CommunityServicesTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-community");
    }

    @Test
    public void agencyShowsTheCommunityOfficeAndItsNewestNotices() throws Exception {
        NewCommunityAgencyActivity agency = Robolectric.buildActivity(NewCommunityAgencyActivity.class,
                new Intent(IpApplication.getInstance(), NewCommunityAgencyActivity.class)
                        .putExtra("index", "0").putExtra("XiaQuCode", "320102001")).setup().get();
        HomeBillsTest.awaitText(agency, R.id.community_name, "示例社区居委会");
        HomeBillsTest.awaitText(agency, R.id.notice_title_one, "冬季用电安全提示");
        agency.findViewById(R.id.arrow1_btn).performClick();
        HomeBillsTest.started(agency, NewCommunityInfoListActivity.class);
    }

    @Test
    public void ratingIsTakenAndTheScreenCloses() throws Exception {
        final NewCommunityScoreActivity score = Robolectric.buildActivity(NewCommunityScoreActivity.class,
                new Intent(IpApplication.getInstance(), NewCommunityScoreActivity.class).putExtra("rowguid", "jwh-row-1"))
                .setup().get();
        ((RatingBar) score.findViewById(R.id.community_score_bar)).setRating(4);
        score.findViewById(R.id.community_score_submit).performClick();
        HomeBillsTest.await(new Callable<Boolean>() {
            public Boolean call() {
                return score.isFinishing();
            }
        });
    }

    @Test
    public void theAgencysNoticeParcelsAndVolunteersOpenFromItsScreen() throws Exception {
        NewCommunityAgencyActivity agency = Robolectric.buildActivity(NewCommunityAgencyActivity.class,
                new Intent(IpApplication.getInstance(), NewCommunityAgencyActivity.class)
                        .putExtra("index", "0").putExtra("XiaQuCode", "320102001")).setup().get();
        HomeBillsTest.awaitText(agency, R.id.notice_title_one, "冬季用电安全提示");
        agency.findViewById(R.id.item1_btn).performClick();
        NewCommunityInfoDetailActivity notice = Robolectric.buildActivity(NewCommunityInfoDetailActivity.class,
                HomeBillsTest.started(agency, NewCommunityInfoDetailActivity.class)).setup().get();
        HomeBillsTest.awaitText(notice, R.id.community_detail_text, "请勿私拉电线");
        agency.findViewById(R.id.delivery_btn).performClick();
        NewCommunityDeliveryActivity parcels = Robolectric.buildActivity(NewCommunityDeliveryActivity.class,
                HomeBillsTest.started(agency, NewCommunityDeliveryActivity.class)).setup().get();
        HomeBillsTest.awaitRows((ListView) parcels.findViewById(R.id.community_list), 2);
        agency.findViewById(R.id.lin_zhiyuanzhe).performClick();
        NewCommunityServerlistActivity volunteers = Robolectric.buildActivity(NewCommunityServerlistActivity.class,
                HomeBillsTest.started(agency, NewCommunityServerlistActivity.class)).setup().get();
        HomeBillsTest.awaitRows((ListView) volunteers.findViewById(R.id.community_list), 2);
    }

    @Test
    public void propertyTabCountsTheParcelsWaiting() throws Exception {
        NewCommunityAgencyActivity agency = Robolectric.buildActivity(NewCommunityAgencyActivity.class,
                new Intent(IpApplication.getInstance(), NewCommunityAgencyActivity.class)
                        .putExtra("index", "1").putExtra("XiaQuCode", "320102001")).setup().get();
        // two parcels wait at the district's station
        HomeBillsTest.awaitText(agency, R.id.txt_fast_num, "2");
    }
}
