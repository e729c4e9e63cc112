package com.ixlavik.intelligenceportal.swipe.detail;

import java.util.Date;

/** Records read from a transit card, as the swipe-detail list shows them. */
public final class SwipeDetailData {

    private SwipeDetailData() {
    }

    /** One card transaction: when, and the amount in fen. */
    public static class SwipeRecord {
        public Date date;
        public Integer amount;

        public SwipeRecord(Date date, Integer amount) {
            this.date = date;
            this.amount = amount;
        }
    }
}
