/*
 * Searches for a Bluetooth device and then connects to it, working only through fields shared on
 * MainActivity. It clears nearestDevice and polls every 1 ms while no device is found, the search
 * is running and the client state is 0. It then waits another 0.5 seconds, stops the search and
 * either connects to the found device or reports that none was found. The status text goes to
 * innerHandler as message 0.
 */
package com.bluetooth.bluetooth;

import cn.com.fri.ble.BleClient;

final class SearchDeviceRunnable implements Runnable
{
	final MainActivity activity;

	SearchDeviceRunnable(MainActivity mainactivity)
	{
		activity = mainactivity; 
	}

	@Override
	public final void run()
	{
		synchronized (this) 
		{
			// 设置没有找到设备
			activity.searchState.start();
			activity.deviceLock.lock();
			try 
			{
				activity.nearestDevice = null;
			}
			finally 
			{
				activity.deviceLock.unlock();
			}
			activity.nearestRssi = -100;
			
			// 等待搜索结果，搜索结束或连接状态非0时退出
			int i = 0;
			// A full wait is 10000 passes of sleep(1), so it lasts at least about 10 seconds.
			while(activity.nearestDevice == null && i < 10000 && activity.searchState.isRunning())
			{
				BleClient client = activity.bleClient;
				if(client.getState(activity.appContext) != 0)break;
				try 
				{
					// The counter goes up before sleeping, so an interrupted sleep still uses up a
					// pass.
					i++;
					Thread.sleep(1);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			}

			if(activity.searchState.isRunning() && activity.bleClient.getState(activity.appContext) == 0)
			{
				// 额外等待0.5秒
				try 
				{
					Thread.sleep(500);
				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
				// 结束搜索
				activity.searchState.stop();

				activity.deviceLock.lock();
				try 
				{
					if(activity.nearestDevice != null)
					{
						//退出搜索状态
						activity.searchState.stop();
						
						// The shared status text is cleared and refilled before message 0 tells
						// innerHandler to show it.
						activity.statusText.delete(0, activity.statusText.length());
						activity.statusText.append("正在连接设备...");
						activity.innerHandler.sendEmptyMessage(0);
						
						// This connect runs while holding deviceLock, so nearestDevice cannot be
						// cleared during the call.
						activity.bleClient.connect(activity.appContext, activity.nearestDevice.getAddress());
					}
					else
					{
						activity.statusText.delete(0, activity.statusText.length());
						activity.statusText.append("未找到设备！");
						activity.innerHandler.sendEmptyMessage(0);
					}
				} 
				finally 
				{
					activity.deviceLock.unlock();
				}
			}
			else
			{
				// 结束搜索
				activity.searchState.stop();
			}
		}
	}
}
