/*
 * Holds the text, images and barcode of an electronic social card that a CardView draws, and
 * chooses the rotation animation the card shows. The public text fields are set directly. Image
 * URLs go through setters that take a bitmap from the shared BitmapCache or fetch it with Volley,
 * store it, and ask the attached view to redraw. startAnimation turns a type from 0 to 5 into a
 * CardAnimation between a horizontal 1343x847 fit and vertical fits turned by -90 or 90 degrees.
 * The sensor listener turns gravity and magnetic readings into roll and pitch, tracks tilt and
 * swipe states, and picks that type. Nothing animates until setCard has attached a view, because
 * startAnimation returns at once without one.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.zxing.BarcodeFormat;
import com.ixlavik.intelligenceportal.IpApplication;
import com.ixlavik.intelligenceportal.R;
import com.ixlavik.intelligenceportal.net.image.BitmapCache;
import com.ixlavik.intelligenceportal.utils.BarcodeBitmapUtil;
import com.ixlavik.intelligenceportal.view.elecsocialcard.engine.CardCanvasHelper;

/**
 * Only the view set by setCard is told to redraw; a SocialCard with no card still stores every
 * loaded bitmap but nothing is invalidated.
 */
public final class SocialCard {

	/**
	 * 动画接口 选择动画效果确认.
	 */
	public interface AnimationFinishListener {
		/**
		 * Receives the same type value that was passed to startAnimation, and only when an
		 * animation object exists at that point.
		 */
		void onStartAnimation(int mode);

		void onFinishAnimation(int type);
	}

	/**
	 * 刷新接口.
	 */
	public interface RefreshListener {
		/**
		 * The listener is only stored here and handed on by copy; nothing in this class calls it.
		 */
		void onRefresh(int type);
	}

	// 动画
	final class CardAnimation {

		/** startX. */
		private float startX;

		/** startY. */
		private float startY;

		/** endX. */
		private float endX;

		/** endY. */
		private float endY;

		/** startRotation. */
		int startRotation;

		/** endRotation. */
		int endRotation;

		/** startScaleX. */
		float startScaleX;

		/** startScaleY. */
		float startScaleY;

		/** endScaleX. */
		float endScaleX;

		/** endScaleY. */
		float endScaleY;

		/** frameIndex. */
		int frameIndex;

		/** frameCount. */
		int frameCount = 4;

		/** progress. */
		float progress;

		/** finished. */
		boolean finished = false;

		/**
		 * 构造函数.
		 * 
		 * @param srcScaleX
		 *            srcScaleX
		 * @param srcScaleY
		 *            srcScaleY
		 * @param srcX
		 *            srcX
		 * @param srcY
		 *            srcY
		 * @param srcRotation
		 *            srcRotation
		 * @param dstScaleX
		 *            dstScaleX
		 * @param dstScaleY
		 *            dstScaleY
		 * @param dstX
		 *            dstX
		 * @param dstY
		 *            dstY
		 * @param dstRotation
		 *            dstRotation
		 */
		public CardAnimation(float srcScaleX, float srcScaleY, float srcX,
				float srcY, int srcRotation, float dstScaleX, float dstScaleY,
				float dstX, float dstY, int dstRotation) {
			// Each start and end value is stored as given; startAnimation passes the Y offset of a
			// rotated fit as X and the X offset as Y for rotated poses.
			startScaleX = srcScaleX;
			startScaleY = srcScaleY;
			startX = srcX;
			startY = srcY;
			startRotation = srcRotation;
			endScaleX = dstScaleX;
			endScaleY = dstScaleY;
			endX = dstX;
			endY = dstY;
			endRotation = dstRotation;
		}

		/**
		 * 结束动画.
		 */
		public void markDone() {
			// Moves to the last frame rather than setting finished, so the animation lands on its
			// end pose on the next draw.
			frameIndex = frameCount - 1;
		}
	}

	/** enabled. */
	boolean enabled = true;

	/** initialized. */
	boolean initialized = false;

	/** a redraw is due for the next animation frame. */
	boolean pendingFrame;

	/** viewWidth. */
	int viewWidth;

	/** viewHeight. */
	int viewHeight;

	/** swipeState. */
	public int swipeState = 1;

	/** tiltState. */
	int tiltState = 3;

	/** manualMode. */
	public boolean manualMode = false;

	/** animation. */
	CardAnimation animation;

	/** gravityValues. */
	float[] gravityValues = null;

	/** geomagneticValues. */
	float[] geomagneticValues = null;

	/** timestamp. */
	long timestamp;

	/** hasFocus. */
	boolean hasFocus = false;

	/** lastUpdateTime. */
	long lastUpdateTime;

	/** card. */
	CardView card;

	/** sensorsEnabled. */
	boolean sensorsEnabled = false;

	/** finishListener. */
	AnimationFinishListener finishListener = null;

	/** refreshListener. */
	RefreshListener refreshListener;

	/** matrix. */
	Matrix matrix = null;

	/** title. */
	public String title;

	/** subtitle. */
	public String subtitle;

	/** cardNumber. */
	public String cardNumber;

	/** issuer. */
	public String issuer;

	/** expiryDate. */
	public String expiryDate;

	/** holderName. */
	public String holderName;

	/** backgroundImageUrl. */
	private String backgroundImageUrl;

	/** bannerImageUrl. */
	private String bannerImageUrl;

	/** frontImage. */
	Bitmap frontImage;

	/** bannerImage. */
	Bitmap bannerImage;

	/** barcodeText. */
	private String barcodeText;

	/** frontImageUrl. */
	private String frontImageUrl;

	/** backgroundImage. */
	Bitmap backgroundImage;

	/** barcodeImage. */
	Bitmap barcodeImage;

	/** handler. */
	 private Handler handler = new Handler() {
	 
	 // The Handler is built with no Looper argument, so it runs posted work on the thread that
	 // created this SocialCard, which is where the delayed start in registerSensors runs.
	 @Override
	 public void handleMessage(Message msg) {
	 super.handleMessage(msg);
	 }
	 
	 };

	/** sensorManager. */
	private SensorManager sensorManager;

	/** gravitySensor. */
	private Sensor gravitySensor;

	/** magneticSensor. */
	private Sensor magneticSensor;

	/** context. */
	private Context context;

	/** socialImage1. */
	Bitmap socialImage1;

	/** socialImage2. */
	Bitmap socialImage2;

	/** scratchBitmap. */
	private Bitmap scratchBitmap;

	/** socialImage4. */
	Bitmap socialImage4;

	/** socialImage6. */
	Bitmap socialImage6;

	/** barcodeCache. */
	private Bitmap barcodeCache;

	/** refreshIcon. */
	private Bitmap refreshIcon;

	/** scaleX. */
	float scaleX;

	/** scaleY. */
	float scaleY;

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            context
	 */
	public SocialCard(Context context) {
		// Local drawables are decoded at once so the card has images and a default background
		// before any URL image arrives; copy repeats this decoding for each copy.
		super();
		this.context = context;
		socialImage1 = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_social_1);
		socialImage2 = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_social_2);

		socialImage4 = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_social_4);
		socialImage6 = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_social_6);
		backgroundImage = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_social_default);
		refreshIcon = CardCanvasHelper.loadBitmap(context,
				R.drawable.scan_grayrefresh);
	}

	/**
	 * @param frontImageUrl
	 *            front to set
	 */
	public void setFrontImageUrl(String frontImageUrl) {
		this.frontImageUrl = frontImageUrl;
		loadFrontImage(frontImageUrl);
	}

	/**
	 * @param bannerImageUrl
	 *            banner to set
	 */
	public void setBannerImageUrl(String bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
		loadBannerImage(bannerImageUrl);
	}

	/**
	 * 构造函数.
	 * 
	 * @param context
	 *            context
	 * @param card
	 *            card
	 */
	public SocialCard(Context context, CardView card) {
		// Delegates to setCard, so the view's previous social card is released and sensors may be
		// registered during construction.
		this(context);
		setCard(card);
	}

	/**
	 * 注册传感器.
	 * 
	 */
	private void registerSensors() {
		// The default sensors for gravity and magnetic field both report to the one listener,
		// which needs a reading from each before it acts.
		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		sensorManager.registerListener(sensorListener, gravitySensor,
				SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(sensorListener, magneticSensor,
				SensorManager.SENSOR_DELAY_UI);
		// After 300 ms a type 1 animation, from the -90 pose back to horizontal, is started unless
		// manual mode is on, giving an automatic card an initial pose.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!manualMode) {
					startAnimation(1);
				}
			}
		}, 300);
	}

	/**
	 * 设置卡片.
	 * 
	 * @param cardView
	 *            cardView
	 */
	public void setCard(CardView cardView) {
		// Whatever social card the old view holds is released, so its bitmaps are cleared and its
		// listener unregistered before this card takes the view.
		if (this.card != null && this.card.getmSocialCard() != null) {
			this.card.getmSocialCard().release();
			this.card.setSocialCard(null);
		}
		if (cardView != null) {
			cardView.setSocialCard(this);
		}
		// The view is linked both ways: it gets this card, and this card keeps the view to
		// invalidate it.
		this.card = cardView;
		if (sensorsEnabled) {
			registerSensors();
		}
	}

	/**
	 * @param backgroundImageUrl
	 *            backgroundImageUrl.
	 */
	public void setBackgroundImageUrl(String backgroundImageUrl) {
		this.backgroundImageUrl = backgroundImageUrl;
		loadBackgroundImage(this.backgroundImageUrl);
	}

	/**
	 * 预加载图片, 并清空图片缓存.
	 * 
	 * @param imageUrl
	 *            imageUrl
	 */
	public static void preloadImage(String imageUrl) {

		// Null and empty URLs are skipped, as in every image loader here.
		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		ImageLoader loader = IpApplication.getInstance()
				.getDefaultImageLoader();
		final BitmapCache bitmapCache = IpApplication.getInstance()
				.getBitmapCache();
		// The cached bitmap is read before clearCache, so a URL already in the cache skips the
		// network request even though the cache is emptied.
		Bitmap bitmap = bitmapCache.getBitmap(imageUrl);
		bitmapCache.clearCache();
		if (bitmap == null) {
			loader.get(imageUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					new StringBuilder("----onErrorResponse--")
							.append(error.getMessage());
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						// A successful download clears the cache again; the bitmap is not stored
						// in any field.
						bitmapCache.clearCache();
					}
				}
			});
		}
	}

	/**
	 * 加载背景图片.
	 * 
	 * @param imageUrl
	 *            imageUrl
	 */
	private void loadBackgroundImage(final String imageUrl) {

		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		ImageLoader loader = IpApplication.getInstance()
				.getDefaultImageLoader();
		Bitmap bitmap = IpApplication.getInstance().getBitmapCache()
				.getBitmap(imageUrl);
		// A cache hit is applied at once; otherwise Volley's listener stores the result and
		// redraws later, and a failed request leaves the default background in place.
		if (bitmap != null) {
			backgroundImage = bitmap;
			if (card != null) {
				card.postInvalidate();
			}
		} else {
			loader.get(imageUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						backgroundImage = bitmap;
						if (card != null) {
							card.postInvalidate();
						}
					}
				}
			});
		}
	}

	/**
	 * 加载前景图片.
	 * 
	 * @param imageUrl
	 *            imageUrl
	 */
	private void loadFrontImage(final String imageUrl) {
		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		ImageLoader loader = IpApplication.getInstance()
				.getDefaultImageLoader();
		Bitmap bitmap = IpApplication.getInstance().getBitmapCache()
				.getBitmap(imageUrl);
		// Same cache-then-network path as the background, writing frontImage; a failure leaves any
		// earlier front image.
		if (bitmap != null) {
			frontImage = bitmap;
			if (card != null) {
				card.postInvalidate();
			}
		} else {
			loader.get(imageUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						frontImage = bitmap;
						if (card != null) {
							card.postInvalidate();
						}
					}
				}
			});
		}
	}

	/**
	 * 加载Banner图片.
	 * 
	 * @param imageUrl
	 *            imageUrl
	 */
	private void loadBannerImage(final String imageUrl) {
		if (imageUrl == null || imageUrl.length() <= 0) {
			return;
		}
		ImageLoader loader = IpApplication.getInstance()
				.getDefaultImageLoader();
		Bitmap bitmap = IpApplication.getInstance().getBitmapCache()
				.getBitmap(imageUrl);
		if (bitmap != null) {
			// The banner is always resized to 913x37 whatever its source size, from the cache or
			// the network.
			bannerImage = Bitmap.createScaledBitmap(bitmap, 913, 37, true);

			if (card != null) {
				card.postInvalidate();
			}
		} else {
			loader.get(imageUrl, new ImageLoader.ImageListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response,
						boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap != null) {
						bannerImage = Bitmap.createScaledBitmap(bitmap, 913,
								37, true);
						if (card != null) {
							card.postInvalidate();
						}
					}
				}
			});
		}

	}

	/**
	 * 起始条形码.
	 * 
	 * @param barcodeText
	 *            barcodeText
	 */

	public void initBarcode(final String barcodeText) {
		this.barcodeText = barcodeText;
		// An empty or null text clears the barcode so nothing is drawn; any other text is encoded
		// as CODE_128. barcodeCache is nulled in both cases.
		if (barcodeText == null || barcodeText.length() <= 0) {
			barcodeCache = null;
			barcodeImage = null;

		} else {
			barcodeCache = null;
			barcodeImage = BarcodeBitmapUtil
					.createBarcodeBitmap(barcodeText, BarcodeFormat.CODE_128);
			new StringBuilder("---initBarcode--").append(barcodeImage);
		}
		if (card != null) {
			card.postInvalidate();
		}
	}

	private int defaultPosition = -200;

	/**
	 * 起始动画.
	 * 
	 * @param type
	 *            动画类型
	 */
	public void startAnimation(int type) {
		// The fits below need the view's size, so without a card no animation is built and the
		// previous one stays.
		if (this.card == null) {
			return;
		}

		int cardWidth, cardHeight;
		int currentAvailableWidth = cardWidth = this.card.getWidth();
		int currentAvailableHeight = cardHeight = this.card.getHeight();

		// scale and offsets of the card laid out horizontally (1343x847)
		float portraitScale = currentAvailableWidth / 1343f<currentAvailableHeight / 847f?currentAvailableWidth / 1343f:currentAvailableHeight / 847f;
		float portraitOffsetX = (currentAvailableWidth - portraitScale * 1343) / 2f;
		float portraitOffsetY = (currentAvailableHeight - portraitScale * 847) / 2f;
	
		// scale and offsets of the card laid out vertically (847x1343)
		float portraitScale1 = currentAvailableWidth / 847f<currentAvailableHeight / 1343f?currentAvailableWidth / 847f:currentAvailableHeight / 1343f;
		float portraitOffsetX1 = (currentAvailableWidth - portraitScale1 * 847) / 2f;
		float portraitOffsetY1 = (currentAvailableHeight - portraitScale1 * 1343) / 2f;

		float portraitScale2 = currentAvailableWidth / 847f<currentAvailableHeight / 1343f?currentAvailableWidth / 847f:currentAvailableHeight / 1343f;
		float portraitOffsetX2 = (currentAvailableWidth - portraitScale1 * 847) / 2f;
		float portraitOffsetY2 = (currentAvailableHeight - portraitScale1 * 1343) / 2f;

		// Text anti-aliasing is switched on in the shared helper paint before each new animation.
		CardCanvasHelper.textPaint.setAntiAlias(true);
		switch (type) {

		// Type 0 goes from horizontal at 0 degrees to the upright fit turned -90, placed at
		// offsetY1 minus the view height as X and offsetX1 as Y.
		case 0: // 0 == -90
			animation = new CardAnimation(portraitScale,
						portraitScale, portraitOffsetX, portraitOffsetY, 0,
						portraitScale1, portraitScale1, portraitOffsetY1 - cardHeight,
						 portraitOffsetX1, -90);
			break;
		// Type 1 is the reverse of type 0, from -90 back to horizontal.
		case 1:
			// 1==0
			animation = new CardAnimation(portraitScale1,
						portraitScale1, portraitOffsetY1 - cardHeight,
							portraitOffsetX1, -90, portraitScale,
						portraitScale, portraitOffsetX, portraitOffsetY, 0);
			break;

		// Types 2 and 3 mirror 0 and 1 with a 90 degree turn, placing the card at offsetY2 and
		// offsetX2 minus the view width.
		case 2:
			 animation = new CardAnimation(portraitScale,
						portraitScale, portraitOffsetX, portraitOffsetY, 0,
						portraitScale2, portraitScale2, portraitOffsetY2,
						 portraitOffsetX2 - cardWidth, 90);
			break;
		case 3:
			 animation = new CardAnimation(portraitScale2,
						portraitScale2, portraitOffsetY2,
						 portraitOffsetX2 - cardWidth, 90, portraitScale,
						portraitScale, portraitOffsetX, portraitOffsetY, 0);
			break;
		// Types 4 and 5 swing between -90 and 90 and pass through 180 degrees, so they get 8
		// frames instead of the default 4.
		case 4:
			animation = new CardAnimation(portraitScale1,
					portraitScale1, portraitOffsetY1 - cardHeight,
					 portraitOffsetX1, -90, portraitScale2,
					portraitScale2, portraitOffsetY2,
					 portraitOffsetX2 - cardWidth, 90);

				animation.frameCount = 8;
			break;
		case 5:
				animation = new CardAnimation(portraitScale2,
						portraitScale2, portraitOffsetY2,
						 portraitOffsetX2 - cardWidth, 90,portraitScale1,
						portraitScale1, portraitOffsetY1 - cardHeight,
						 portraitOffsetX1, -90);
				animation.frameCount = 8;

			break;
		// An unknown type leaves the current animation in place, so the listener below still fires
		// if an earlier animation exists.
		default:
			break;
		}

		if (animation != null && finishListener != null) {
			finishListener.onStartAnimation(type);
		}
		// Outside manual mode the animation jumps to its last frame, so the card moves to the end
		// pose without the steps in between.
		if (animation != null && !manualMode) {
			animation.markDone();
		}
		if (card != null) {
			card.postInvalidate();
		}
	}

	/**
	 * First draw of the card (CardView): marks it drawn and starts the animation of this type.
	 */
	void init(int type) {
		// Setting initialized before starting is what tells the card it has been drawn once.
		initialized = true;
		startAnimation(type);
	}

	/**
	 * 销毁.
	 */
	public void release() {

		// Bitmaps are cleared first so they are dropped even if unregistering fails; sensorManager
		// is only set by registerSensors, and an exception from either call is printed and
		// absorbed.
		try {
			socialImage1 = null;
			socialImage2 = null;
			scratchBitmap = null;
			socialImage4 = null;
			frontImage = null;
			socialImage6 = null;
			barcodeCache = null;
			refreshIcon = null;
			matrix = null;
			sensorManager.unregisterListener(sensorListener, gravitySensor);
			sensorManager.unregisterListener(sensorListener, magneticSensor);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * sensorListener传感器监听.
	 */
	final SensorEventListener sensorListener = new SensorEventListener() {
		// Each event updates only the array for its own sensor type, so the last reading of the
		// other sensor is reused.
		@Override
		public final void onSensorChanged(SensorEvent e) {

			if (e.sensor.getType() == Sensor.TYPE_GRAVITY) {
				gravityValues = e.values;
			}
			if (e.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				geomagneticValues = e.values;
			}
			// Nothing is computed until both sensors have reported, the view size is known and a
			// card is attached.
			if (gravityValues == null || geomagneticValues == null
					|| viewWidth == 0 || viewHeight == 0 || card == null) {
				new StringBuilder("---calculateOrientation-error--").append(gravityValues != null).append(geomagneticValues != null).append(viewWidth != 0).append(viewHeight != 0).append(card != null);
				return;
			}
			// An animation that is not finished blocks sensor handling, so a new pose cannot start
			// over a running one.
			if (animation != null) {
				if (!animation.finished) {
					return;
				}
			}
			// In manual mode events are handled at most once every 500 ms.
			if (manualMode
					&& (System.currentTimeMillis() - lastUpdateTime) < 500) {
				return;
			}
			lastUpdateTime = System.currentTimeMillis();
			// calculate orientation
			float R[] = new float[9];
			// The rotation matrix combines gravity and geomagnetic data, and getOrientation then
			// yields azimuth, pitch and roll in radians in indices 0, 1 and 2.
			boolean success = SensorManager.getRotationMatrix(R, null, gravityValues,geomagneticValues);
			float orientation[] = new float[3];
			orientation = SensorManager.getOrientation(R, orientation);

			double x = Math.toDegrees(orientation[0]);
			new StringBuilder("---orientation11:--").append(success).append("x:").append(x).append("y:").append(Math.toDegrees(orientation[1])).append("z:").append(Math.toDegrees(orientation[2]));
		
			// Work on copies; tiltState and swipeState are only written back when an animation
			// actually starts, so a change that starts none is seen again on later events.
			int currentTiltState = tiltState;
			int currentSwipeState = swipeState;
			boolean tilted = false;
			boolean swiped = false;

			// detecting left and right tilts
			if (Math.toDegrees(orientation[2]) < -30) {
				// Roll below -30 degrees is tilt state 1, above 30 is state 0, and anything
				// between is the level state 3. tilted is true only when moving straight from one
				// side to the other, not from level.
				if (currentTiltState != 1) {
					tilted = (currentTiltState != 3);
					currentTiltState = 1;
				}
			} else if (Math.toDegrees(orientation[2]) > 30) {
				if (currentTiltState != 0) {
					tilted = (currentTiltState != 3);
					currentTiltState = 0;
				}
			} else {
				currentTiltState = 3;
			}

			// detecting front and back flips
			if (Math.toDegrees(orientation[1]) < -50) {
				// Pitch below -50 degrees flips a card in swipe state 2 back to state 1.
				if (currentSwipeState == 2) {
					swiped = true;
					currentSwipeState = 1;
				}
			} else {
				// When tilted to a side, pitch within 30 degrees of level flips swipe state 1 to
				// state 2.
				if (currentTiltState != 3) {
					if (Math.abs(Math.toDegrees(orientation[1])) < 30) {
						if (currentSwipeState == 1) {
							swiped = true;
							currentSwipeState = 2;
						}
					}
				} else {
					// When level, a gentler pitch below -25 degrees is enough to return from swipe
					// state 2 to state 1.
					if (Math.toDegrees(orientation[1]) < -25) {
						if (currentSwipeState == 2) {
							swiped = true;
							currentSwipeState = 1;
						}
					}
				}
			}

			// Entering state 2 turns the card toward the tilted side: tilt 0 starts type 0 and
			// tilt 1 starts type 2. A swipe while level starts nothing.
			if (swiped) {
				if (currentSwipeState == 2) {
					if (currentTiltState == 0) {
						startAnimation(0);
						tiltState = currentTiltState;
						swipeState = currentSwipeState;
					} else if (currentTiltState == 1) {
						startAnimation(2);
						tiltState = currentTiltState;
						swipeState = currentSwipeState;
					}

				} else if (currentSwipeState == 1) {
					// Returning to state 1 uses the stored tilt, the side the card was turned to,
					// so it plays the reverse of that turn: type 1 after 0 or type 3 after 2.
					if (tiltState == 0) {
						startAnimation(1);
						tiltState = currentTiltState;
						swipeState = currentSwipeState;

					} else if (tiltState == 1) {

						startAnimation(3);
						tiltState = currentTiltState;
						swipeState = currentSwipeState;
					}
				}
			} else
			// tilted from one side to the other
			if (tilted && currentSwipeState == 2) {

				// While in swipe state 2, tilting from side 0 to side 1 swings the card with type
				// 4.
				if (currentTiltState == 1) {
					if (tiltState == 0) {
						startAnimation(4);
						tiltState = currentTiltState;
						swipeState = currentSwipeState;
					}
				} else if (currentTiltState == 0 && tiltState == 1) {
					// Tilting from side 1 to side 0 swings it back with type 5.
					startAnimation(5);
					tiltState = currentTiltState;
					swipeState = currentSwipeState;
				}
			}
			
			// Outside manual mode each event that reaches here ends by starting type 1, which
			// replaces any animation chosen above with the return to horizontal.
			if (!manualMode) {
				startAnimation(1);
			}
			new StringBuilder("-----direction11:--").append(success).append(currentSwipeState).append("o:").append(swipeState);
		}

		@Override
		public final void onAccuracyChanged(final Sensor sensor, final int accuracy) {

		}
	};

	/**
	 * Cloning builds a new card through copy instead of copying fields one by one.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return copy();
	}

	/**
	 * 拷贝.
	 * 
	 * @return SocialCard
	 */
	public SocialCard copy() {
		// The copy gets fresh local bitmaps and no card, so it is not attached to any view and
		// registers no sensors until setCard is called.
		SocialCard mSocialCard = new SocialCard(context);
		mSocialCard.title = title;
		mSocialCard.subtitle = subtitle;
		mSocialCard.cardNumber = cardNumber;
		mSocialCard.issuer = issuer;
		// URLs go through the setters, so the copy loads its own images from the cache or the
		// network.
		mSocialCard.setBackgroundImageUrl(backgroundImageUrl);
		mSocialCard.setFrontImageUrl(frontImageUrl);
		mSocialCard.setBannerImageUrl(bannerImageUrl);
		mSocialCard.expiryDate = expiryDate;
		mSocialCard.holderName = holderName;
		// The barcode is built again from the stored text rather than sharing the original bitmap.
		mSocialCard.initBarcode(barcodeText);
		// The refresh listener is shared with the copy, but the finish listener and the swipe,
		// tilt and manual mode state are not carried over.
		mSocialCard.refreshListener = refreshListener;
		return mSocialCard;
	}
}
