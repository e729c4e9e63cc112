package com.ixlavik.intelligenceportal.activity.city.newreservation;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.activity.family.HomeBillsTest;
import com.ixlavik.intelligenceportal.common.AppConstants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.portal.PortalServer;

/** Binding the 12320 account (request 2802) a user already has, then the hospital chooser. */
@RunWith(RobolectricTestRunner.class)
public class BookingAccountTest {

    @Before
    public void signIn() throws Exception {
        PortalServer.start(AppConstants.storagePath);
        IpApplication.getInstance().setUserId("u-account-" + System.nanoTime());
    }

    @Test
    public void bindingThe12320AccountOpensTheChooser() throws Exception {
        final ReservationAccountBindActivity bind = Robolectric.buildActivity(ReservationAccountBindActivity.class,
                new Intent(IpApplication.getInstance(), ReservationAccountBindActivity.class)).setup().get();
        ((TextView) bind.findViewById(R.id.account_username)).setText("12320000900");
        ((TextView) bind.findViewById(R.id.account_password)).setText("900900");
        bind.findViewById(R.id.account_login).performClick();
        HomeBillsTest.started(bind, ReservationSelectActivity.class);
        assertTrue("12320000900".equals(ReservationUtil.CurrentAccount.getYuyueAccount()));
        bind.findViewById(R.id.btn_left).performClick(); // the title bar's back
        assertTrue(bind.isFinishing());
    }
}
