/*
 * Tears down the fragment's message-queue listener when a queue name is set: it deletes that
 * queue, closes the channel, then closes the connection, and clears each field so later code sees
 * it as gone. A failure to delete the queue or close the channel is only logged, so the connection
 * close still runs.
 */
package com.daldetro.lzpaysdk.ui.fragment;

import android.text.TextUtils;

public final class MqCloseTask implements Runnable {
    final QrCodeFragment fragment;

    public MqCloseTask(final QrCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // With an empty queue name nothing is closed, even if a channel or connection is still
        // open.
        if (!TextUtils.isEmpty(fragment.queueName)) {
            try {
                if (!(fragment.mqChannel == null)) {
                    try {
                        fragment.mqChannel.queueDelete(fragment.queueName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when queueDelete failed, so a broken queue cannot keep the channel
                    // open.
                    try {
                        fragment.mqChannel.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    fragment.mqChannel = null;
                }
                // Checked apart from the channel, so a connection left without a channel is still
                // closed.
                if (!(fragment.mqConnection == null)) {
                    fragment.mqConnection.close();
                    fragment.mqConnection = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
