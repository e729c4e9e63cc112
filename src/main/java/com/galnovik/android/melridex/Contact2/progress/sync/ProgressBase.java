package com.galnovik.android.melridex.Contact2.progress.sync;

/**
 * Hands out the progress milestones of the kind of sync in hand.
 */
public abstract class ProgressBase {

    public abstract SyncProgress obtainProgress();
}
