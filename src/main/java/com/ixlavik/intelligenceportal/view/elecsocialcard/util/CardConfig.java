/*
 * Mutable static fields that serve as global state for the card code: flags, strings, counters,
 * mode bytes, scale factors and a paint for bitmaps. Every field is public, and all but
 * bitmapPaint can be reassigned at runtime by any class. In the shown code, CanvasDrawer draws
 * bitmaps with bitmapPaint. TouchGestureTracker divides two-pointer coordinates by scaleX and
 * scaleY, then subtracts angleOffset and textSize.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard.util;

import android.graphics.Paint;

/**
 * description 电子社会保障卡常量
 * */
public final class CardConfig {
	public static boolean autoLoading = false;
	public static String lastError ="";
	public static boolean hasError = false;
	public static int selectedIndex = -1;
	public static boolean autoRotate = false;
	public static boolean isFlipping = false;
	public static boolean orientationReady = false;
	public static boolean hasSensor = false;
	public static String deviceId = "";
	public static boolean sensorActive = false;
	public static boolean clickEnabled = false;
	public static int timeoutMs = 2000;
	public static String defaultValue = "0.00";
	public static String cardNumber = "";
	public static String userName = "";
	public static boolean isDisplayed = false;
	public static String cacheKey = "";
	public static String resultText = "";
	
	public static  int currentPage = 0;
	public static int pageCount = 0;
	public static boolean pageTurning = false;
	public static boolean isVisible = false;

	public static int scrollX = 0;
	public static int scrollY = 0;
	public static int orientation = 0;
	public static int lastIndex = -1;
	public static long startTime = 0, lastTime = 0, elapsedTime = 0;

	/**
	 * Subtracted from each two-pointer x coordinate in TouchGestureTracker after division by
	 * scaleX.
	 */
	public static float angleOffset = 0.0F;
	/**
	 * Also used by TouchGestureTracker as the y offset for two-pointer coordinates, so changing it
	 * shifts pinch centres as well. With scaleY 1, a touch at y 136 becomes 100.
	 */
	public static float textSize = 36.0F;
	public static boolean showShadow = true;
	public static boolean showBorder = true;
	/**
	 * Divisor for two-pointer x coordinates. A value of zero would make the float division
	 * infinite before the int cast.
	 */
	public static float scaleX = 1.0F;
	/**
	 * Divisor for two-pointer y coordinates, with the same nonzero requirement as scaleX.
	 */
	public static float scaleY = 1.0F;
	public static boolean hasNetworkData = false;
	public static String serviceUrl = "http://service.example:4040/ITRRMS/services/ChService?wsdl";
	public static String responseXml = "";
	public static String requestXml = "";
	public static  double balance=0.0;
	public static String cardState= "";
	public static String cardMessage = "";
	public static int maxRecords = 10;
	/**
	 * The reference is final, but its settings can still be changed. CanvasDrawer.drawBitmap draws
	 * with it.
	 */
	public static  final Paint bitmapPaint = new Paint();
	public static  byte currentMode;
	public static boolean isRunning = false;
	public static  byte nextMode;
	public static int frameCount = 0;
	public static  byte lastMode;
	public static boolean touchEnabled = true;
	public static boolean playSound = true;
	public static boolean stateFlag = false;
	public static boolean pendingFlag = false;
	public static byte subMode = 0;
	public static byte subState = 0;
	public static int selectedRow=0;
	public static int selectedColumn=-1;
	public static boolean isSelected=false;
	public static int cardWidth=100;
	public static int cardHeight=100;
	public static String extraText = "";
}
