/*
 * Treats two fund balance entities as equal when both are non-null and the string forms of their
 * balance and bind values match; any exception gives false.
 */
package com.ixlavik.intelligenceportal.utils.compare;

import com.ixlavik.intelligenceportal.model.my.main.FundBalanceEntity;

public final class FundBalanceComparator {

	public static boolean isSameFundBalance(FundBalanceEntity fundBalanceA, FundBalanceEntity fundBalanceB) {

		if (fundBalanceA == null || fundBalanceB == null) {
			return false;
		}
		try {
			// The "" + form turns null into "null", so two nulls match but null never matches a
			// set value.
			if (!("" + fundBalanceA.getFundBalance()).equals("" + fundBalanceB.getFundBalance())) {
				return false;
			}

			if (!("" + fundBalanceA.getFundBind()).equals("" + fundBalanceB.getFundBind())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
