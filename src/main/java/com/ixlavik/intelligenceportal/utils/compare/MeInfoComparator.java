/*
 * Checks whether two MeNewEntity snapshots agree on the fields shown on the profile screen. These
 * are five user fields, the calendar count, the license integration, the count, and the first
 * home's monitor status, watchers and first electricity fee. Any null object, empty home list or
 * thrown exception yields false. Each check returns as soon as it finds a mismatch.
 */
package com.ixlavik.intelligenceportal.utils.compare;

import com.ixlavik.intelligenceportal.model.family.FeeEntity;
import com.ixlavik.intelligenceportal.model.family.HomeEntity;
import com.ixlavik.intelligenceportal.model.my.main.MeNewEntity;

import java.util.List;

public final class MeInfoComparator {

	public static boolean isSameMeInfo(MeNewEntity meInfoA, MeNewEntity meInfoB) {

		if (meInfoA == null || meInfoB == null) {
			return false;
		}

		try {
			if (meInfoA.getMeInfo() == null || meInfoB.getMeInfo() == null) {
				return false;
			}
			// Concatenating with "" makes null compare as "null", so two nulls count as equal here
			// and in the checks below.
			if (!("" + meInfoA.getMeInfo().getUserName()).equals("" + meInfoB.getMeInfo().getUserName())) {
				return false;
			}
			if (!("" + meInfoA.getMeInfo().getPictureId()).equals("" + meInfoB.getMeInfo().getPictureId())) {
				return false;
			}
			if (!("" + meInfoA.getMeInfo().getCitizenCard()).equals("" + meInfoB.getMeInfo().getCitizenCard())) {
				return false;
			}
			if (!("" + meInfoA.getMeInfo().getIdNumber()).equals("" + meInfoB.getMeInfo().getIdNumber())) {
				return false;
			}
			if (!("" + meInfoA.getMeInfo().getRealnamestate()).equals("" + meInfoB.getMeInfo().getRealnamestate())) {
				return false;
			}

			if (!("" + meInfoA.getCalendarCount()).equals("" + meInfoB.getCalendarCount())) {
				return false;
			}
			// A null getDlicense() on either side throws, and the catch turns that into false.
			if (!("" + meInfoA.getDlicense().getIntegration())
					.equals("" + meInfoB.getDlicense().getIntegration())) {
				return false;
			}
			// Compared with equals on the raw value rather than as strings, so a null count on A's
			// side throws and ends in false.
			if (!(meInfoA.getCount().getCount()).equals(meInfoB.getCount().getCount())) {
				return false;
			}
			if (meInfoA.getHomes() == null || meInfoB.getHomes() == null) {
				return false;
			}
			// Two entities whose home lists are both empty still return false.
			if (meInfoA.getHomes().size() == 0 || meInfoB.getHomes().size() == 0) {
				return false;
			}
			// Only the first home of each list takes part in the comparison.
			HomeEntity homeA = (HomeEntity) meInfoA.getHomes().get(0);
			HomeEntity homeB = (HomeEntity) meInfoB.getHomes().get(0);
			if (!("" + homeA.getMonitorStatus()).equals("" + homeB.getMonitorStatus())) {

				return false;
			}
			if (!("" + homeA.getGraybeardWatchers()).equals("" + homeB.getGraybeardWatchers())) {
				return false;
			}

			boolean lastFirstElecSame = true;
			List<FeeEntity> listA = homeA.getElectricitys();
			List<FeeEntity> listB = homeB.getElectricitys();
			// Different sizes or a null list give false; two empty lists of equal size leave the
			// result true.
			if (listA != null && listB != null && listA.size() == listB.size()) {
				if (listA.size() > 0) {
					FeeEntity feeA = listA.get(0);
					FeeEntity feeB = listB.get(0);
					if (feeA == null || feeB == null) {
						lastFirstElecSame = false;
					} else {
						// The else-if chain stops at the first differing fee field, so one
						// mismatch is enough to return false.
						if (!("" + feeA.getAccount()).equals("" + feeB.getAccount())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getDegree()).equals("" + feeB.getDegree())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getFee()).equals("" + feeB.getFee())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getHomeAddr()).equals("" + feeB.getHomeAddr())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getMonth()).equals("" + feeB.getMonth())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getStatus()).equals("" + feeB.getStatus())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getType()).equals("" + feeB.getType())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getArrearage()).equals("" + feeB.getArrearage())) {
							lastFirstElecSame = false;
						} else if (!("" + feeA.getAgentCode()).equals("" + feeB.getAgentCode())) {
							lastFirstElecSame = false;
						}
					}
				}
			} else {
				lastFirstElecSame = false;
			}

			return lastFirstElecSame;
		} catch (Exception e) {
			return false;
		}
	}

}
