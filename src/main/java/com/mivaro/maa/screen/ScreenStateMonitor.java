/*
 * Tracks whether the screen is on in the static screenOn flag. register listens for screen on/off
 * broadcasts, refreshScreenState polls PowerManager for the current state, and unregister stops
 * listening. When the screen turns on, the receiver also starts HttpOptimizer's check threads.
 * Failures in register, unregister and refresh are swallowed silently.
 */
package com.mivaro.maa.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.mivaro.maa.http.HttpOptimizer;

public final class ScreenStateMonitor
{
  private Context context;
  private ScreenReceiver receiver;
  /**
   * This flag is static, so all monitors share it. It stays false until a refresh or a broadcast
   * sets it.
   */
  public static boolean screenOn = false;

  public ScreenStateMonitor(Context context)
  {
    this.context = context;
    this.receiver = new ScreenReceiver();
  }

  public final void unregister()
  {
    try
    {
      // Unregistering a receiver that was never registered throws, and that is swallowed here.
      this.context.unregisterReceiver(this.receiver);
    }
    catch (Exception e)
    {
    }
  }

  public final void register()
  {
    try
    {
      IntentFilter filter = new IntentFilter();
      // Screen on/off broadcasts reach only receivers registered at runtime like this, not ones
      // declared in the manifest.
      filter.addAction(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      this.context.registerReceiver(this.receiver, filter);
    }
    catch (Exception e)
    {
    }
  }

  public final void refreshScreenState()
  {
    try
    {
      // The flag is set from the current power state, which covers the time before any broadcast
      // arrives.
      if (((PowerManager)this.context.getSystemService(Context.POWER_SERVICE)).isScreenOn())
      {
        screenOn = true;
        return;
      }
      screenOn = false;
    }
    catch (Exception e)
    {
    }
  }

  final class ScreenReceiver extends BroadcastReceiver
  {
    private String action = null;

    private ScreenReceiver()
    {
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
      this.action = intent.getAction();
      if (Intent.ACTION_SCREEN_ON.equals(this.action))
      {
        // On screen-on the flag is set first, then the HTTPS check thread and the general check
        // thread are started in that order.
        ScreenStateMonitor.screenOn = true;
        HttpOptimizer.startHttpsCheckThread();
        HttpOptimizer.startCheckThread();
        return;
      }
      // Any action other than these two leaves the flag unchanged.
      if (Intent.ACTION_SCREEN_OFF.equals(this.action))
        ScreenStateMonitor.screenOn = false;
    }
  }
}
