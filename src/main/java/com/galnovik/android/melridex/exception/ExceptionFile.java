/*
 * Keeps one shared error-log location and reads and writes it. A caller first sets storePath
 * through the singleton. Every read or write then appends "error.log", or another name plus
 * ".log", to it, and does nothing, returns null or returns false while storePath is still null.
 * The String writers work only when MelridexConst.APP_IntelligencePortal is set. Failures are
 * printed and swallowed, never thrown.
 */
package com.galnovik.android.melridex.exception;

import android.content.Context;

import com.galnovik.android.melridex.common.MelridexConst;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class ExceptionFile {

	private static ExceptionFile instance = null;

	/**
	 * Created lazily on first call and synchronized so concurrent first calls get the same object,
	 * though storePath itself is set and read without locking.
	 */
	public static synchronized ExceptionFile getInstance() {
		if (instance == null) {
			instance = new ExceptionFile();
		}

		return instance;
	}

	private String storePath;
	private final static String CRASH_REPORTER_NAME = "error";
	private final static String CRASH_REPORTER_EXTENSION = ".log";

	/**
	 * The value is used as a plain prefix: for "/data/logs/" the log is "/data/logs/error.log",
	 * and without a trailing separator the name is glued onto the last path part.
	 */
	public void setStorePath(String path) {
		storePath = path;

	}

	public String getStorePath() {
		return storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
	}

	/**
	 * Gives an empty Properties object, not null, when the file is missing or unreadable, because
	 * props already exists when the exception is caught.
	 */
	public Properties loadErrorFile() {
		if (storePath == null) {
			return null;
		}

		String path = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;

		Properties props = new Properties();
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				props.load(in);
			} finally {
				in.close();
			}

		}

		catch (Exception e) {

			e.printStackTrace();
		}

		return props;
	}

	public void saveErrorFile(Properties props) {
		if (storePath == null) {
			return;
		}

		String path = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
		try {
			// Append mode, so each save adds another stored block after earlier content rather
			// than replacing it.
			FileOutputStream trace = new FileOutputStream(path, true);
			props.store(trace, null);
			trace.flush();
			trace.close();

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void writeErrorFile(byte[] msg) {
		if (storePath == null) {
			return;
		}

		// Unlike the other writers, this one puts a slash between storePath and the file name.
		String path = storePath + "/" + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
		try {
			FileOutputStream trace = new FileOutputStream(path, true);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

			String content = dateFormat.format(new Date()).toString() + ": " + "ERROR - ";
			trace.write(content.getBytes());
			trace.write(msg);

			trace.flush();
			trace.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void writeErrorFile(String msg) {
		if (MelridexConst.APP_IntelligencePortal) {

			if (storePath == null) {
				return;
			}

			String path = storePath + CRASH_REPORTER_NAME + CRASH_REPORTER_EXTENSION;
			try {
				FileOutputStream trace = new FileOutputStream(path, true);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

				// No line break is added, so the caller's message has to supply its own to keep
				// entries apart.
				String content = dateFormat.format(new Date()).toString() + ": ";
				trace.write(content.getBytes());
				trace.write(msg.getBytes());

				trace.flush();
				trace.close();
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	public void writeErrorFile2(String fileName, String msg) {
		if (MelridexConst.APP_IntelligencePortal) {

			if (storePath == null) {
				return;
			}

			String path = storePath + fileName + CRASH_REPORTER_EXTENSION;
			try {
				FileOutputStream trace = new FileOutputStream(path, true);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

				String content = dateFormat.format(new Date()).toString() + ": ";
				trace.write(content.getBytes());
				trace.write(msg.getBytes());

				trace.flush();
				trace.close();
			}

			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Checks only that the storePath location exists, not that error.log inside it does;
	 * getCrashReportFiles is the check for the log file itself.
	 */
	public boolean fileIsExists() {
		if (storePath == null) {
			return false;
		}
		File file = new File(storePath);
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	public String getCrashReportFiles(Context ctx) {
		String path = getStorePath();
		File file = new File(path);
		if (file.exists()) {
			return path;
		}

		return null;
	}

}
