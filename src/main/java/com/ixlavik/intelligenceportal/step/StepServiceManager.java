/*
 * Starts and binds StepService from a client context and relays each step total to the UI. The
 * service calls stepCallback, which posts message 1 with the total in arg1 to serviceHandler.
 * serviceHandler then reposts it as message 0 with the total in obj to uiHandler, when one is set.
 * A static helper reads today's and the five previous days' totals from the step database.
 */
package com.ixlavik.intelligenceportal.step;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.ixlavik.intelligenceportal.step.stepdb.StepDao;

import java.util.ArrayList;
import java.util.Calendar;

public final class StepServiceManager
{
  private Context context;
  /**
   * Set on connect and cleared on disconnect; it stays null until the bind completes.
   */
  StepService service;
  /**
   * Assigned by callers; messages are dropped while it is null.
   */
  Handler uiHandler;
  private boolean running;
  private SharedPreferences prefs;
  private StepStore prefStore;
  private boolean bound = false;

  private ServiceConnection connection = new ServiceConnection() {
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
      StepServiceManager.this.service = ((StepService.StepBinder)binder).getService();

      StepServiceManager.this.service.registerCallback(StepServiceManager.this.stepCallback);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
      StepServiceManager.this.service = null;
    }
  };
  StepService.StepCallback stepCallback = new StepService.StepCallback() {
    @Override
    public final void onStepsChanged(int steps) {
      if (StepServiceManager.this.serviceHandler != null)
        StepServiceManager.this.serviceHandler.sendMessage(StepServiceManager.this.serviceHandler.obtainMessage(1, steps, 0));
    }
  };

  /**
   * Created with the no-argument constructor, so it runs on the looper of the thread that builds
   * this manager, and that thread must have one.
   */
  public Handler serviceHandler = new Handler()
  {
    @Override
    public final void handleMessage(Message message) {
      super.handleMessage(message);
      if (message.what == 1) {
        Message uiMessage = new Message();
        uiMessage.what = 0;
        uiMessage.obj = message.arg1;
        if (StepServiceManager.this.uiHandler != null)
          StepServiceManager.this.uiHandler.sendMessage(uiMessage);
      }
    }
  };

  public StepServiceManager(Context context)
  {
    this.context = context;
  }

  public final void ensureServiceRunning()
  {
    this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

    this.prefStore = new StepStore(this.prefs);
    // Not running with last_seen older than ten minutes (600000 ms) starts the service and then
    // binds. Running only binds. Not running but seen recently does neither.
    this.running = this.prefStore.prefs.getBoolean("service_running", false);

    Time now = new Time();
    now.setToNow();
    // 服务未运行且超过10分钟未出现时启动服务
    if ((!this.running) && (this.prefStore.prefs.getLong("last_seen", 0L) < now.toMillis(false) - 600000L)) {
      if (!this.running) {
        try
        {
          this.running = true;
          this.context.startService(new Intent(this.context, StepService.class));
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      bindStepService();
    } else if (this.running) {
      bindStepService();
    }
    // Both values are reset on every call, so the next call reads not running and a last_seen of
    // 0, unless something else writes them in between.
    SharedPreferences.Editor editor = this.prefStore.prefs.edit();
    editor.putBoolean("service_running", false);
    editor.putLong("last_seen", 0L);
    editor.commit();
  }

  private void bindStepService()
  {
    // Flag 3 is BIND_AUTO_CREATE plus BIND_DEBUG_UNBIND, so binding also creates the service if
    // needed.
    this.context.bindService(new Intent(this.context, StepService.class), this.connection, 3);
  }

  public static String getWeekSteps(Context c)
  {
    StepDao dao = new StepDao(c);

    ArrayList list = new ArrayList();
    // i runs from 0 to -5, giving today and the five days before; field 6 is Calendar.DAY_OF_YEAR.
    for (int i = 0; i > -6; i--) {
      Calendar calendar = Calendar.getInstance();
      calendar.add(6, i);
      String str = dao.dayFormat.format(calendar.getTime());
      Cursor cursor = dao.db.rawQuery("select * from stepinfo where curdate = '" + str + "'", null);
      int j = 0;
      String m="";
      // Each value is clamped to 0..MAX_STEPS. If several rows match, the last wins, and a day
      // with none gives an empty entry, as in "120,,85,0,40,7" with today first.
      while (cursor.moveToNext()) {
          j = cursor.getInt(cursor.getColumnIndex("steps"));
        if (j < 0) {
          j = 0;
        }
        if (j > StepDao.MAX_STEPS) {
          j = StepDao.MAX_STEPS;
        }
        m = String.valueOf(j);
      }
      cursor.close();
      list.add(m);
    }
    String result = "";
    for (int i = 0; i < list.size(); i++)
    {
      if (i != list.size() - 1)
        result = result + (String)list.get(i) + ",";
      else
        result = result + (String)list.get(i);
    }
    return result;
  }

  public static String hasStepSensor(Context context)
  {
    SensorManager mngr = (SensorManager)context.getSystemService("sensor");
    // Returns "1" whenever a SensorManager exists, without checking for any particular sensor.
    if (mngr == null)
      return "0";
    return "1";
  }
}
