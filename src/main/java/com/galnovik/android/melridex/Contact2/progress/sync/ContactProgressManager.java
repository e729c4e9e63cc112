/*
 * Hands out SyncProgress objects that hold percentage milestones for a contact sync, with one
 * cached object per progress type. Callers set progressType on the shared instance from
 * getInstance and then call obtainProgress, which builds the matching object on first use and
 * returns that same object afterwards. Any type other than the two cover-phone strings falls back
 * to the plain sync milestones. The obtain...Progress builders return a fresh object on each call
 * and do not touch the cache.
 */
package com.galnovik.android.melridex.Contact2.progress.sync;

public class ContactProgressManager extends ProgressBase {
	SyncProgress syncProgress;
	SyncProgress coverPhoneSyncProgress;
	SyncProgress coverPhoneRestorProgress;
	private static ContactProgressManager instance;
	private String progressType;
	public static String SYNC_PROGRESS_TYPE = "progress_sync";
	public static String COVER_PHONE_PROGRESS_SYNC_TYPE = "cover_phone_progress_sync";
	public static String COVER_PHONE_PROGRESS_RESTOR_TYPE = "cover_phone_progress_restor_sync";

	public static ContactProgressManager getInstance() {
		if (null == instance) {
			instance = new ContactProgressManager();
		}

		return instance;
	}

	public String getProgressType() {
		return progressType;
	}

	public void setProgressType(String progressType) {
		this.progressType = progressType;
	}

	/**
	 * progressType must be set first, because it is compared with equalsIgnoreCase and a null
	 * value throws here.
	 */
	public SyncProgress obtainProgress() {
		SyncProgress progress = null;

		if (progressType.equalsIgnoreCase(COVER_PHONE_PROGRESS_SYNC_TYPE)) {
			if (null == coverPhoneSyncProgress) {
				progress = this.obtainSyncProgressCoverPhone();
				coverPhoneSyncProgress = progress;
			} else {
				progress = coverPhoneSyncProgress;
			}

		} else if (progressType
				.equalsIgnoreCase(COVER_PHONE_PROGRESS_RESTOR_TYPE)) {
			if (null == coverPhoneRestorProgress) {
				progress = this.obtainRestorProgressCoverPhone();
				coverPhoneRestorProgress = progress;
			} else {
				progress = coverPhoneRestorProgress;
			}
		} else {
			if (null == syncProgress) {
				progress = this.obtainSyncProgress();
				syncProgress = progress;
			} else {
				progress = syncProgress;
			}
		}

		return progress;
	}

	/**
	 * Milestones run from 20 to 100; insertDbBegin at 75 sits between the local-contact step at 65
	 * and the database end at 85.
	 */
	public SyncProgress obtainSyncProgress() {
		SyncProgress progress = new SyncProgress();
		progress.setLocalReadPercent(20);
		progress.setRemoteComparePercent(30);
		progress.setCompareAddEnd(60);
		progress.setLocalContactAddEnd(65);
		progress.setInsertDbEnd(85);
		progress.setReadVersionEnd(90);
		progress.setSyncContactEnd(100);
		progress.setCompareTotalPercent(99);
		progress.setInsertDbBegin(75);
		return progress;
	}

	/**
	 * The same steps are squeezed into 10 to 50, so this set ends at half of the plain set's final
	 * 100.
	 */
	public SyncProgress obtainSyncProgressCoverPhone() {
		SyncProgress progress = new SyncProgress();
		progress.setLocalReadPercent(10);
		progress.setRemoteComparePercent(15);
		progress.setCompareAddEnd(30);
		progress.setLocalContactAddEnd(35);
		progress.setInsertDbEnd(40);
		progress.setReadVersionEnd(45);
		progress.setSyncContactEnd(50);
		progress.setCompareTotalPercent(49);
		progress.setInsertDbBegin(37);
		return progress;
	}

	/**
	 * Cover-phone restore steps run from 55 to 100, starting after the 50 where the cover-phone
	 * sync milestones stop.
	 */
	public SyncProgress obtainRestorProgressCoverPhone() {

		SyncProgress progress = new SyncProgress();
		progress.setLocalReadPercent(55);
		progress.setRemoteComparePercent(60);
		progress.setCompareAddEnd(65);
		progress.setLocalContactAddEnd(70);
		progress.setInsertDbEnd(85);
		progress.setReadVersionEnd(90);
		progress.setSyncContactEnd(100);
		progress.setCompareTotalPercent(99);
		progress.setInsertDbBegin(75);
		return progress;
	}

}
