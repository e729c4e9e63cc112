/*
 * Reports whether two YunXiangEntity values hold matching network disk data. Both entities and
 * their network disk objects must be non-null. The string forms of nine disk fields must all
 * match, and the first mismatch returns false. An exception from a getter also yields false.
 */
package com.ixlavik.intelligenceportal.utils.compare;

import com.ixlavik.intelligenceportal.model.my.main.YunXiangEntity;

public final class NetworkDiskComparator {

	public static boolean isSameNetworkDisk(YunXiangEntity networkDiskA, YunXiangEntity networkDiskB) {

		if (networkDiskA == null || networkDiskB == null) {
			return false;
		}

		try {
			if (networkDiskA.getNetworkDisk() == null || networkDiskB.getNetworkDisk() == null) {
				return false;
			}
			// "" + turns a null field into "null", so matching nulls pass and null against a value
			// fails.
			if (!("" + networkDiskA.getNetworkDisk().getCloudAlbum())
					.equals("" + networkDiskB.getNetworkDisk().getCloudAlbum())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getContacts())
					.equals("" + networkDiskB.getNetworkDisk().getContacts())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getCreditFile())
					.equals("" + networkDiskB.getNetworkDisk().getCreditFile())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getMedicalReport())
					.equals("" + networkDiskB.getNetworkDisk().getMedicalReport())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getSize())
					.equals("" + networkDiskB.getNetworkDisk().getSize())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getStatus())
					.equals("" + networkDiskB.getNetworkDisk().getStatus())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getUsedSize())
					.equals("" + networkDiskB.getNetworkDisk().getUsedSize())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getCloudWords())
					.equals("" + networkDiskB.getNetworkDisk().getCloudWords())) {
				return false;
			}
			if (!("" + networkDiskA.getNetworkDisk().getCloudCap())
					.equals("" + networkDiskB.getNetworkDisk().getCloudCap())) {
				return false;
			}

		} catch (Exception e) {
			return false;
		}

		// Reached only when all nine fields matched.
		return true;
	}

}
