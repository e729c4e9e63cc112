/*
 * Background loop for NewMyFragment that loads data through fragment.dataLoader and posts it to
 * fragment.refreshHandler as message what 0, repeating while fragment.loadThread is non-null.
 */
package com.ixlavik.intelligenceportal_demo;

import android.os.Message;

final class NewMyFragmentLoadRunnable implements Runnable {
    final NewMyFragment fragment;

    NewMyFragmentLoadRunnable(NewMyFragment newmyfragment) {
        fragment = newmyfragment;
    }

    @Override
    public final void run() {
        try {
            // Setting loadThread to null stops the loop after the current sleep. Interrupting the
            // thread ends it at the next sleep through the outer catch.
            while (fragment.loadThread != null) {
                try {
                    Message message = new Message();
                    message.what = 0;
                    message.obj = fragment.dataLoader.loadData();
                    fragment.refreshHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 每10秒刷新一次
                Thread.sleep(10000L);
            } 
        } catch (InterruptedException interruptedexception) {
            interruptedexception.printStackTrace();
        }
    }
}
