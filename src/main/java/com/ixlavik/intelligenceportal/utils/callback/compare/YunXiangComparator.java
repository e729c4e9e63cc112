/*
 * Decides whether two YunXiang entities hold the same network disk values by comparing nine
 * getters of getNetworkDisk in a fixed order, each by its string form, and returning false at the
 * first difference. A null entity, a missing network disk on either side, or any exception also
 * yields false.
 */
package com.ixlavik.intelligenceportal.utils.callback.compare;

import com.ixlavik.intelligenceportal.model.my.main.YunXiangEntity;

public final class YunXiangComparator {
	public static boolean isSameYunXiang(YunXiangEntity oldEntity,
			YunXiangEntity newEntity) {
		if (oldEntity == null || newEntity == null) {
			return false;
		}

		try {
			// Both sides need a network disk; if both lack one, the result is still false.
			if (oldEntity.getNetworkDisk() != null 
					&& newEntity.getNetworkDisk() != null) {
				// Appending "" lets null results be compared without throwing: null on both sides
				// becomes "null" and passes, while null against a value fails.
				String oldBusinessNumber = oldEntity.getNetworkDisk().getCloudAlbum()
						+ "";
				String newBusinessNumber = newEntity.getNetworkDisk().getCloudAlbum()
						+ "";
				if (!oldBusinessNumber.equals(newBusinessNumber)) {
					return false;
				}

				String oldContactsCount = oldEntity.getNetworkDisk().getContacts()
						+ "";
				String newContactsCount = newEntity.getNetworkDisk().getContacts()
						+ "";
				if (!oldContactsCount.equals(newContactsCount)) {
					return false;
				}

				String oldPhoneStatus = oldEntity.getNetworkDisk()
						.getCreditFile()
						+ "";
				String newPhoneStatus = newEntity.getNetworkDisk()
						.getCreditFile()
						+ "";
				if (!oldPhoneStatus.equals(newPhoneStatus)) {
					return false;
				}
				
				String oldDiskSize = oldEntity.getNetworkDisk().getMedicalReport()
						+ "";
				String newDiskSize = newEntity.getNetworkDisk().getMedicalReport()
						+ "";
				if (!oldDiskSize.equals(newDiskSize)) {
					return false;
				}
				
				String oldDiskUsed = oldEntity.getNetworkDisk().getSize()
						+ "";
				String newDiskUsed = newEntity.getNetworkDisk().getSize()
						+ "";
				if (!oldDiskUsed.equals(newDiskUsed)) {
					return false;
				}
				
				String oldDiskUnused = oldEntity.getNetworkDisk().getStatus()
						+ "";
				String newDiskUnused = newEntity.getNetworkDisk().getStatus()
						+ "";
				if (!oldDiskUnused.equals(newDiskUnused)) {
					return false;
				}
				
				String oldLocationCount = oldEntity.getNetworkDisk().getUsedSize()
						+ "";
				String newLocationCount = newEntity.getNetworkDisk().getUsedSize()
						+ "";
				if (!oldLocationCount.equals(newLocationCount)) {
					return false;
				}
				
				String oldNoticesCount = oldEntity.getNetworkDisk().getCloudWords()
						+ "";
				String newNoticesCount = newEntity.getNetworkDisk().getCloudWords()
						+ "";
				if (!oldNoticesCount.equals(newNoticesCount)) {
					return false;
				}
				// This is the last of the nine checks; passing it leads straight to true.
				String oldAnyCount = oldEntity.getNetworkDisk().getCloudCap()
						+ "";
				String newAnyCount = newEntity.getNetworkDisk().getCloudCap()
						+ "";
				if (!oldAnyCount.equals(newAnyCount)) {
					return false;
				}
			} else {
				return false;
			}

			// Reached only when all nine disk values match.
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
