/*
 * Decides whether two MeNewEntity objects match on the fields compared here: profile details,
 * calendar count, integration, favorite count, and the first home with its first fee entry. Each
 * value is compared by its string form in a fixed order, returning false at the first difference.
 * A null section or any exception also yields false, so the result is true only when every check
 * reached matches.
 */
package com.ixlavik.intelligenceportal.utils.callback.compare;

import com.ixlavik.intelligenceportal.model.family.FeeEntity;
import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;

import java.util.List;

public final class MeNewEntityComparator {
	public static boolean isSameMeEntity(MeNewEntity oldEntity,
			MeNewEntity newEntity) {
		if (oldEntity == null || newEntity == null) {
			return false;
		}

		try {
			// compares old me info to new me info
			if (oldEntity.getMeInfo() == null || newEntity.getMeInfo() == null) {
				return false;
			} else {
				// Appending "" turns null into "null", so two null user names compare equal.
				String oldUserName = oldEntity.getMeInfo().getUserName() + "";
				String newUserName = newEntity.getMeInfo().getUserName() + "";
				if (!oldUserName.equals(newUserName)) {
					System.out.println("--compareusername:----" + oldUserName
							+ "||" + newUserName);
					return false;
				}

				String oldPictureId = oldEntity.getMeInfo().getPictureId() + "";
				String newPictureId = newEntity.getMeInfo().getPictureId() + "";
				if (!oldPictureId.equals(newPictureId)) {
					return false;
				}

				String oldCitizenCard = oldEntity.getMeInfo()
						.getCitizenCard()
						+ "";
				String newCitizenCard = newEntity.getMeInfo()
						.getCitizenCard()
						+ "";
				if (!oldCitizenCard.equals(newCitizenCard)) {
					return false;
				}

				String oldIdNumber = oldEntity.getMeInfo().getIdNumber() + "";
				String newIdNumber = newEntity.getMeInfo().getIdNumber() + "";
				if (!oldIdNumber.equals(newIdNumber)) {
					return false;
				}

				String oldRealNameState = oldEntity.getMeInfo()
						.getRealnamestate()
						+ "";
				String newRealNameState = newEntity.getMeInfo()
						.getRealnamestate()
						+ "";
				if (!oldRealNameState.equals(newRealNameState)) {
					return false;
				}

				String oldCalendarCount = oldEntity.getCalendarCount() + "";
				String newCalendarCount = newEntity.getCalendarCount() + "";
				if (!oldCalendarCount.equals(newCalendarCount)) {
					return false;
				}

				// A null getDlicense on either side throws, which the catch below turns into
				// false.
				String oldIntegration = oldEntity.getDlicense().getIntegration()
						+ "";
				String newIntegration = newEntity.getDlicense().getIntegration()
						+ "";
				if (!oldIntegration.equals(newIntegration)) {
					return false;
				}

				// These values are compared without string conversion, so a null count on the old
				// side throws and returns false, while null only on the new side just fails
				// equals.
				String oldFavoriteCount = oldEntity.getCount().getCount();
				String newFavoriteCount = newEntity.getCount().getCount();
				if (!oldFavoriteCount.equals(newFavoriteCount)) {
					return false;
				}

				// compares old home to new home
				if (oldEntity.getHomes() == null || newEntity.getHomes() == null) {
					return false;
				} else if (oldEntity.getHomes().size() == 0
						|| newEntity.getHomes().size() == 0) {
					return false;
				} else {
					// Only the first home of each list is compared; later homes are ignored.
					HomeEntity home1 = (HomeEntity) oldEntity.getHomes().get(0);
					HomeEntity home2 = (HomeEntity) newEntity.getHomes().get(0);
					
					String oldMonitorStatus = home1.getMonitorStatus() + "";
					String newMonitorStatus = home2.getMonitorStatus() + "";
					if (!oldMonitorStatus.equals(newMonitorStatus)) {
						return false;
					}

					String oldFeature = home1.getGraybeardWatchers() + "";
					String newFeature = home2.getGraybeardWatchers() + "";
					if (!oldFeature.equals(newFeature)) {
						return false;
					}

					List<FeeEntity> oldFeeList = home1.getElectricitys();
					List<FeeEntity> newFeeList = home2.getElectricitys();

					if (oldFeeList == null || newFeeList == null) {
						return false;
					}

					// Fee lists must have equal sizes, but only their first entries are compared
					// field by field.
					if (oldFeeList.size() != newFeeList.size()) {
						return false;
					} else {
						if (oldFeeList.size() > 0) {
							FeeEntity oldFee = oldFeeList.get(0);
							FeeEntity newFee = newFeeList.get(0);

							// A null first fee on either side means different; otherwise nine
							// fields are checked in order, each by its string form.
							if (oldFee == null || newFee == null) {
								return false;
							} else if (!(oldFee.getAccount() + "").equals(newFee
									.getAccount()
									+ "")) {
								return false;
							} else if (!(oldFee.getDegree() + "")
									.equals(newFee.getDegree() + "")) {
								return false;
							} else if (!(oldFee.getFee() + "").equals(newFee
									.getFee()
									+ "")) {
								return false;
							} else if (!(oldFee.getHomeAddr() + "")
									.equals(newFee.getHomeAddr() + "")) {
								return false;
							} else if (!(oldFee.getMonth() + "").equals(newFee
									.getMonth()
									+ "")) {
								return false;
							} else if (!(oldFee.getStatus() + "").equals(newFee
									.getStatus()
									+ "")) {
								return false;
							} else if (!(oldFee.getType() + "")
									.equals(newFee.getType() + "")) {
								return false;
							} else if (!(oldFee.getArrearage() + "")
									.equals(newFee.getArrearage() + "")) {
								return false;
							} else if (!(oldFee.getAgentCode() + "")
									.equals(newFee.getAgentCode() + "")) {
								return false;
							}

						} else {
							// Both fee lists are empty: every earlier check has passed, so the
							// entities count as the same.
							return true;
						}
					}
				}
			}

			// Reached when the first fees agree on all nine fields.
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
