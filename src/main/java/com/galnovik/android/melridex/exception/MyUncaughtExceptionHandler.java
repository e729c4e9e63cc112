/*
 * Forwards each uncaught exception to the default handler that was installed when this object was
 * built; if there was none, the exception goes nowhere.
 */
package com.galnovik.android.melridex.exception;

public class MyUncaughtExceptionHandler	implements java.lang.Thread.UncaughtExceptionHandler{

	private Thread.UncaughtExceptionHandler defaultHandler;
	
	public MyUncaughtExceptionHandler() {
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Hand the exception on to the previously installed handler
		if(defaultHandler!= null){
			defaultHandler.uncaughtException(thread, ex);
		}
	}

}
