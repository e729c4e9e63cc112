/*
 * Draws a social security card held in a SocialCard and turns touches on it into a refresh
 * request. onTouchEvent records one-finger down, move and up, and two-finger positions, into the
 * shared CardTouchState singleton. When no animation is running, one event with a press in the
 * 1343 by 847 card area sets SocialCard.enabled, and a later event with a release there clears it
 * and calls its refreshListener with 0. draw either advances an entry animation one frame, storing
 * the frame matrix on the card and in CardTouchState, or fits the card's 1343 by 847 layout into
 * the view upright or turned a quarter turn, then paints panels, text and bitmaps through
 * CardCanvasHelper. Listeners are stored on the card, so setSocialCard must be called before
 * setOnRefreshListener and setOnAnimListener.
 */
package com.ixlavik.intelligenceportal.view.elecsocialcard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixlavik.intelligenceportal.view.elecsocialcard.engine.CardCanvasHelper;
import com.ixlavik.intelligenceportal.view.elecsocialcard.engine.CardTouchState;
import com.ixlavik.intelligenceportal.view.elecsocialcard.util.CardConfig;

/**
 * 绘图视图，若要显示绘图内容，必须调用setSocialCard方法，传入一个SocialCard实例
 *
 */
public class CardView extends View {

    /**
     * 卡片数据类
     */
    private SocialCard socialCard;

    public CardView(Context context) {
        super(context);
    }

    public CardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置卡片数据类
     */
    public void setSocialCard(SocialCard socialCard) {
        // postInvalidate only schedules a redraw, so this setter can be called from a thread other
        // than the UI thread.
        this.socialCard = socialCard;
        postInvalidate();
    }

    /**
     * 当捕获到屏幕触摸事件时触发
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Passes the card's current matrix to CardTouchState before the event is recorded. During
        // an animation, draw replaces this matrix with each frame.
        if (socialCard != null && socialCard.matrix != null) {
            CardTouchState.getInstance().transform = socialCard.matrix;
        }

        // index holds the pointer count. One finger, two fingers and any other count each take a
        // separate path.
        CardTouchState.getInstance().index = event.getPointerCount();
        if (CardTouchState.getInstance().index == 1) {
            // A single-finger event first resets the shared state. The raw action is then stored
            // in pointerCount and compared with the MotionEvent action constants.
            CardTouchState.getInstance().reset();
            CardTouchState.getInstance().pointerCount = event.getAction();
            if (CardTouchState.getInstance().pointerCount == MotionEvent.ACTION_DOWN) {
                CardTouchState.getInstance().downX = event.getX();

                CardTouchState.getInstance().downY = event.getY();
                CardTouchState.getInstance().isDown = true;
                // Down stores the point, sets type 1 and commits it as a press through
                // commitPress.
                CardTouchState.getInstance().type = 1;
                CardTouchState.getInstance().commitPress();
            } else if (CardTouchState.getInstance().pointerCount == MotionEvent.ACTION_MOVE) {
                CardTouchState.getInstance().downX = event.getX();
                CardTouchState.getInstance().downY = event.getY();
                CardTouchState.getInstance().isDown = true;
                CardTouchState.getInstance().isDown = false;
                CardTouchState.getInstance().commitPress();
                CardTouchState.getInstance().type = 2;
            } else if (CardTouchState.getInstance().pointerCount == MotionEvent.ACTION_UP) {
                // Up stores the release point, sets isUp and type 0, and commits through
                // commitPress.
                CardTouchState.getInstance().upX = event.getX();
                CardTouchState.getInstance().upY = event.getY();
                CardTouchState.getInstance().isDown = false;
                CardTouchState.getInstance().isUp = true;
                CardTouchState.getInstance().commitPress();
                CardTouchState.getInstance().type = 0;
                // If a lock was set, release clears it and resets pending to -1.
                if (CardTouchState.getInstance().isLocked) {
                    CardTouchState.getInstance().isLocked = false;
                    CardTouchState.getInstance().pending = -1;
                }
            }
        } else if (CardTouchState.getInstance().index == 2) {
            // Screen points are mapped into card units by dividing by the CardConfig scale and
            // then removing its offset.
            int x1 = (int) (event.getX(0) / CardConfig.scaleX - CardConfig.angleOffset);
            int y1 = (int) (event.getY(0) / CardConfig.scaleY - CardConfig.textSize);
            int x2 = (int) (event.getX(1) / CardConfig.scaleX - CardConfig.angleOffset);
            int y2 = (int) (event.getY(1) / CardConfig.scaleY - CardConfig.textSize);
            // These are the current midpoint and span. For example, fingers at card points (100,
            // 200) and (400, 600) give a midpoint of (250, 400) and a span of sqrt(400*400 +
            // 300*300) = 500.
            int midX = (x2 + x1) / 2;
            int midY = (y2 + y1) / 2;
            int topLength = y2 - y1;
            int rightLength = x2 - x1;
            int leftLength = (int) Math.sqrt((topLength) * (topLength) + rightLength * rightLength);

            // The previous two-finger sample is held in rightIndex and bottomIndex (first finger)
            // and centerIndex and lastIndex (second finger). bottomCount and centerCount are its
            // midpoint, and lastCount is its span.
            CardTouchState.getInstance().bottomCount = (CardTouchState.getInstance().centerIndex + CardTouchState.getInstance().rightIndex) / 2;
            CardTouchState.getInstance().centerCount = (CardTouchState.getInstance().lastIndex + CardTouchState.getInstance().bottomIndex) / 2;
            CardTouchState.getInstance().lastCount = (int) Math.sqrt((CardTouchState.getInstance().lastIndex - CardTouchState.getInstance().bottomIndex)
                    * (CardTouchState.getInstance().lastIndex - CardTouchState.getInstance().bottomIndex)
                    + (CardTouchState.getInstance().centerIndex - CardTouchState.getInstance().rightIndex)
                    * (CardTouchState.getInstance().centerIndex - CardTouchState.getInstance().rightIndex));
            // leftCount is the change in span, and topCount and rightCount are the shift of the
            // midpoint since the previous two-finger sample. For example, a span growing from 500
            // to 550 gives leftCount 50.
            CardTouchState.getInstance().leftCount = leftLength - CardTouchState.getInstance().lastCount;
            CardTouchState.getInstance().topCount = midX - CardTouchState.getInstance().bottomCount;
            CardTouchState.getInstance().rightCount = midY - CardTouchState.getInstance().centerCount;
            // When rightIndex is not -1, the gesture is marked active. If leftIndex is still -1,
            // it and topIndex take the previous midpoint, which fixes where the gesture began.
            if (CardTouchState.getInstance().rightIndex != -1) {
                CardTouchState.getInstance().active = true;
                if (CardTouchState.getInstance().leftIndex == -1) {
                    CardTouchState.getInstance().leftIndex = CardTouchState.getInstance().bottomCount;
                    CardTouchState.getInstance().topIndex = CardTouchState.getInstance().centerCount;
                }
            }
            // This sample is stored for comparison with the next two-finger event.
            CardTouchState.getInstance().rightIndex = x1;
            CardTouchState.getInstance().bottomIndex = y1;
            CardTouchState.getInstance().centerIndex = x2;
            CardTouchState.getInstance().lastIndex = y2;
        } else {
            // Three or more pointers clear the shared state.
            CardTouchState.getInstance().reset();
        }

        if (socialCard != null) {
            // Press and release handling is skipped while an entry animation is still running.
            if (socialCard.animation == null || socialCard.animation.finished) {
                CardTouchState touchState = CardTouchState.getInstance();

                boolean pressed = false;
                if (touchState.isDown) {
                    // A press counts only when pressX is within 0..1343 and pressY within 0..847.
                    // It then clears isDown and calls clearRelease, so each press is used once.
                    if (touchState.pressX >= 0 && touchState.pressX <= 1343.0F
                            && touchState.pressY >= 0 && touchState.pressY <= 847.0F) {
                        touchState.isDown = false;
                        touchState.clearRelease();
                        pressed = true;
                    }
                }

                // A press and its release take separate events. The release is only checked while
                // enabled is already true from an earlier press, never in the same event that set
                // it.
                if (pressed) {
                    socialCard.enabled = true;
                } else if (socialCard.enabled) {
                    touchState = CardTouchState.getInstance();
                    boolean released = false;
                    if (touchState.isUp) {
                        if (touchState.releaseX >= 0 && touchState.releaseX <= 1343.0F
                                && touchState.releaseY >= 0 && touchState.releaseY <= 847.0F) {
                            touchState.isUp = false;
                            touchState.clearRelease();
                            released = true;
                        }
                    }

                    // A release inside the card area clears enabled and calls refreshListener with
                    // 0. A release outside the area leaves enabled set until a later release lands
                    // inside.
                    if (released) {
                        socialCard.enabled = false;
                        if (socialCard.refreshListener != null){
                            socialCard.refreshListener.onRefresh(0);
                        }
                    }
                }
            }

            // Once a card is set, every event is consumed so the rest of the gesture keeps
            // arriving here. Without a card, the event is refused.
            return true;
        }

        return false;
    }

    /**
     * 触发View附加到窗体的回调函数
     */
    @Override
    protected void onAttachedToWindow() {
        // Before layout these sizes may still be 0. draw recomputes them from the current size on
        // every frame.
        if (socialCard != null) {
            socialCard.viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            socialCard.viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        }
        super.onAttachedToWindow();
    }

    /**
     * 进行绘制
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Each frame draws between canvas.save and canvas.restore. Any exception is printed and
        // the rest of that frame is skipped.
        if (socialCard != null) {
            SocialCard card = socialCard;
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            int height = getHeight() - getPaddingTop() - getPaddingBottom();
            try {
                canvas.save();
                card.viewWidth = width;
                card.viewHeight = height;
                // The card is initialised lazily on its first draw, with argument 1.
                if (!card.initialized) {
                    card.init(1);
                }
                boolean animated;
                // The animation branch runs while the animation is unfinished, or once while the
                // card is not yet initialized. It always sets initialized.
                if (card.animation != null && (!card.animation.finished || !card.initialized)) {
                    card.initialized = true;
                    SocialCard.CardAnimation animation = card.animation;
                    if (!animation.finished) {
                        // 推进一帧动画，按进度插值旋转角度和缩放比例
                        animation.frameIndex++;
                        int frame = animation.frameIndex;
                        int frameCount = animation.frameCount;
                        float scaleXRange = animation.endScaleX - animation.startScaleX;
                        float scaleYRange = animation.endScaleY - animation.startScaleY;
                        int rotationRange = animation.endRotation - animation.startRotation;
                        Matrix matrix = new Matrix();
                        // Together the two pre-translates shift the card by (viewWidth/2 - 671,
                        // viewHeight/2 - 423), which puts its middle at the view centre. For
                        // example, a 1000 by 600 view shifts it by (-171, -123). Rotation and
                        // scale are then applied about that centre.
                        matrix.preTranslate(-671.0F, -423.0F);
                        matrix.preTranslate(card.viewWidth / 2, card.viewHeight / 2);
                        // progress runs from 1/frameCount up to 1. For example, with frameCount
                        // 10, frame 5 gives 0.5, so a rotation from 0 to 90 draws at 45 and a
                        // scale from 0.5 to 1 draws at 0.75.
                        animation.progress = (float) frame / frameCount;
                        float rotation = animation.startRotation + animation.progress * rotationRange;
                        matrix.postRotate(rotation, card.viewWidth / 2, card.viewHeight / 2);
                        float scaleX = animation.startScaleX + animation.progress * scaleXRange;
                        float scaleY = animation.startScaleY + animation.progress * scaleYRange;
                        matrix.postScale(scaleX, scaleY, card.viewWidth / 2, card.viewHeight / 2);
                        int canvasWidth = card.viewWidth;
                        int canvasHeight = card.viewHeight;
                        // frameMatrix is built the same way from the same sizes. It is the matrix
                        // applied to the canvas and stored on the card and in CardTouchState.
                        Matrix frameMatrix = new Matrix();
                        frameMatrix.preTranslate(-671.0F, -423.0F);
                        frameMatrix.preTranslate(canvasWidth / 2, canvasHeight / 2);
                        frameMatrix.postRotate(rotation, canvasWidth / 2, canvasHeight / 2);
                        frameMatrix.postScale(scaleX, scaleY, canvasWidth / 2, canvasHeight / 2);
                        canvas.concat(frameMatrix);
                        card.matrix = frameMatrix;
                        CardTouchState.getInstance().transform = frameMatrix;
                        // On the last frame the animation is marked finished, and finishListener
                        // receives 0 once.
                        if (animation.frameIndex >= animation.frameCount && !animation.finished) {
                            animation.finished = true;
                            if (card.finishListener != null) {
                                card.finishListener.onFinishAnimation(0);
                            }
                        }
                    }
                    animated = true;
                } else {
                    animated = false;
                }
                // Every pass through the animation branch, including the final frame, sets
                // pendingFrame so another draw is requested below.
                if (animated) {
                    card.pendingFrame = true;
                } else {
                    // 按视图大小等比缩放卡片并居中
                    if (card.swipeState == 1) {
                        float viewWidth = width;
                        card.scaleX = viewWidth / 1343.0F;
                        float viewHeight = height;
                        card.scaleY = viewHeight / 847.0F;
                        if (card.scaleX < card.scaleY) {
                            card.scaleY = card.scaleX;
                        } else {
                            card.scaleX = card.scaleY;
                        }
                        canvas.translate((viewWidth - card.scaleX * 1343.0F) / 2.0F,
                                "0".equals(card.expiryDate) ? (viewHeight - card.scaleY * 847.0F) / 2.0F : 0.0F);
                        canvas.scale(card.scaleX, card.scaleY);
                        CardCanvasHelper.textPaint.setAntiAlias(true);
                    } else if (card.tiltState == 0) {
                        float viewWidth = width;
                        card.scaleX = viewWidth / 847.0F;
                        float viewHeight = height;
                        card.scaleY = viewHeight / 1343.0F;
                        if (card.scaleX < card.scaleY) {
                            card.scaleY = card.scaleX;
                        } else {
                            card.scaleX = card.scaleY;
                        }
                        float offsetX = (viewWidth - card.scaleX * 847.0F) / 2.0F;
                        float offsetY = (viewHeight - card.scaleY * 1343.0F) / 2.0F;
                        // After the -90 rotation, the translate by (offsetY - viewHeight, offsetX)
                        // puts the card origin near the bottom-left corner. For example, a 1080 by
                        // 1920 view uses a scale of about 1.275 and offsetY of about 104, so the
                        // card spans screen y 104 to 1816.
                        canvas.rotate(-90.0F);
                        canvas.translate(offsetY - viewHeight, offsetX);
                        canvas.scale(card.scaleX, card.scaleY);
                        CardCanvasHelper.textPaint.setAntiAlias(true);
                    } else if (card.tiltState == 1) {
                        float viewWidth = width;
                        card.scaleX = viewWidth / 847.0F;
                        float viewHeight = height;
                        card.scaleY = viewHeight / 1343.0F;
                        if (card.scaleX < card.scaleY) {
                            card.scaleY = card.scaleX;
                        } else {
                            card.scaleX = card.scaleY;
                        }
                        float offsetX = (viewWidth - card.scaleX * 847.0F) / 2.0F;
                        float offsetY = (viewHeight - card.scaleY * 1343.0F) / 2.0F;
                        // The +90 rotation turns the other way, and the translate by (offsetY,
                        // offsetX - viewWidth) puts the card origin near the top-right corner,
                        // offsetY below the top.
                        canvas.rotate(90.0F);
                        canvas.translate(offsetY, offsetX - viewWidth);
                        canvas.scale(card.scaleX, card.scaleY);
                        CardCanvasHelper.textPaint.setAntiAlias(true);
                    } else {
                        float viewWidth = width;
                        card.scaleX = viewWidth / 847.0F;
                        float viewHeight = height;
                        card.scaleY = viewHeight / 1343.0F;
                        if (card.scaleX < card.scaleY) {
                            card.scaleY = card.scaleX;
                        } else {
                            card.scaleX = card.scaleY;
                        }
                        float offsetX = (viewWidth - card.scaleX * 847.0F) / 2.0F;
                        float offsetY = (viewHeight - card.scaleY * 1343.0F) / 2.0F;
                        canvas.rotate(90.0F);
                        canvas.translate(offsetY, offsetX - viewWidth);
                        canvas.scale(card.scaleX, card.scaleY);
                        CardCanvasHelper.textPaint.setAntiAlias(true);
                    }
                }
                // Content is painted only once the card is initialized. All positions are in card
                // units under the transform set above.
                if (card.initialized) {
                    CardCanvasHelper.setColor(16777215);
                    CardCanvasHelper.drawRoundPanel(canvas, 0, 847);
                    // Each optional bitmap, and the card number, subtitle and issuer lines, are
                    // drawn only when non-null. The name line is always drawn.
                    if (card.socialImage1 != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.socialImage1, 1185, 735, 129, 35);
                    }
                    CardCanvasHelper.setColor(0);
                    CardCanvasHelper.setFontSize(45.0F);
                    CardCanvasHelper.drawText(canvas, "姓名　" + card.title, 426, 244);
                    if (card.cardNumber != null) {
                        CardCanvasHelper.setColor(0);
                        CardCanvasHelper.setFontSize(45.0F);
                        CardCanvasHelper.drawText(canvas, "社会保障卡号　" + card.cardNumber, 426, 340);
                    }
                    if (card.subtitle != null) {
                        CardCanvasHelper.setColor(0);
                        CardCanvasHelper.setFontSize(45.0F);
                        CardCanvasHelper.drawText(canvas, "卡号　" + card.subtitle, 426, 441);
                    }
                    if (card.socialImage2 != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.socialImage2, 568, 43, 172, 112);
                    }
                    if (card.bannerImage != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.bannerImage, 38, 791, 913, 37);
                    }
                    if (card.socialImage4 != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.socialImage4, 30, 582, 195, 195);
                    }
                    if (card.socialImage6 != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.socialImage6, 53, 58, 480, 88);
                    }
                    if (card.frontImage != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.frontImage, 994, 58, 296, 185);
                    }
                    if (card.issuer != null) {
                        CardCanvasHelper.setColor(3289650);
                        CardCanvasHelper.setFontSize(65.0F);
                        CardCanvasHelper.drawText(canvas, "" + card.issuer, 253, 618);
                    }
                    if (card.backgroundImage != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.backgroundImage, 61, 187, 313, 382);
                    }
                    // For swipeState other than 2 and expiryDate (the bind flag) other than "0", a dashed frame and
                    // the back image are drawn too. The back image sits at y 927, past the 847
                    // height of the front, at its own bitmap size.
                    if (card.swipeState != 2 && !"0".equals(card.expiryDate)) {
                        CardCanvasHelper.setColor(16777215);
                        CardCanvasHelper.drawRoundPanel(canvas, 847, 513);
                        // Saved so that the stroke style, width and dash used for the frame do not
                        // carry over into later text drawn with the same shared paint.
                        Paint.Style savedStyle = CardCanvasHelper.textPaint.getStyle();
                        float savedStrokeWidth = CardCanvasHelper.textPaint.getStrokeWidth();
                        PathEffect savedPathEffect = CardCanvasHelper.textPaint.getPathEffect();
                        CardCanvasHelper.textPaint.setStyle(Paint.Style.STROKE);
                        CardCanvasHelper.textPaint.setStrokeWidth(3.0F);
                        CardCanvasHelper.drawDivider(canvas);
                        CardCanvasHelper.setColor(9605778);
                        // The dash pattern is 15 on and 6 off, starting 3 units in. The shared
                        // CardCanvasHelper.textPaint settings are restored after this draw.
                        CardCanvasHelper.textPaint.setPathEffect(new DashPathEffect(new float[]{15.0F, 6.0F}, 3.0F));
                        CardCanvasHelper.drawDivider(canvas);
                        CardCanvasHelper.textPaint.setPathEffect(savedPathEffect);
                        CardCanvasHelper.textPaint.setStrokeWidth(savedStrokeWidth);
                        CardCanvasHelper.textPaint.setStyle(savedStyle);
                    }
                    if (card.swipeState != 2 && !"0".equals(card.expiryDate) && card.barcodeImage != null) {
                        CardCanvasHelper.drawBitmapAt(canvas, card.barcodeImage, 73, 927, card.barcodeImage.getWidth(), card.barcodeImage.getHeight());
                    }
                }
                canvas.restore();
                // 动画进行中时按约50毫秒一帧请求重绘
                long elapsed = System.currentTimeMillis() - card.timestamp;
                if (card.pendingFrame) {
                    card.pendingFrame = false;
                    // The redraw is requested on card.card, and is skipped when that is null.
                    if (card.card != null) {
                        if (elapsed < 50L) {
                            card.card.postInvalidateDelayed(50L - elapsed);
                        } else {
                            card.card.invalidate();
                        }
                    }
                }
                // Updated on every draw, whether or not an animation is running.
                card.timestamp = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SocialCard getmSocialCard() {
        return socialCard;
    }

    /**
     * Unlike setSocialCard, this setter does not request a redraw.
     */
    public void setmSocialCard(SocialCard socialCard) {
        this.socialCard = socialCard;
    }

    /**
     * 注册刷新监听函数
     */
    public void setOnRefreshListener(SocialCard.RefreshListener listener) {
        // Does nothing when no card is set, because the listener is stored on the card.
        if (socialCard != null) {
            socialCard.refreshListener = listener;
        }
    }

    /**
     * 注册动画结束监听函数
     */
    public void setOnAnimListener(SocialCard.AnimationFinishListener listener) {
        if (socialCard != null) {
            socialCard.finishListener = listener;
        }
    }

    /* 释放资源 */
    public void destroy() {
        // Resources are released through the card. This view keeps its reference to the card.
        if (socialCard != null) {
            socialCard.release();
        }
    }
}
