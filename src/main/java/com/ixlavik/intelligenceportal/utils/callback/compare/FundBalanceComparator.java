/*
 * Checks whether two fund balance entities match on balance and then on bind, comparing each value
 * by its string form and stopping at the first difference.
 */
package com.ixlavik.intelligenceportal.utils.callback.compare;

import com.ixlavik.intelligenceportal.model.my.main.FundBalanceEntity;

public final class FundBalanceComparator {
	public static boolean isSameFundBalance(FundBalanceEntity oldEntity,
			FundBalanceEntity newEntity) {
		// A null on either side, or any exception from the getters, counts as different.
		if (oldEntity == null || newEntity == null) {
			return false;
		}

		try {
			String oldFundBalance = oldEntity.getFundBalance() + "";
			String newFundBalance = newEntity.getFundBalance() + "";
			if (!oldFundBalance.equals(newFundBalance)) {
				return false;
			}

			String oldFundBind = oldEntity.getFundBind() + "";
			String newFundBind = newEntity.getFundBind() + "";
			if (!oldFundBind.equals(newFundBind)) {
				return false;
			}
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
