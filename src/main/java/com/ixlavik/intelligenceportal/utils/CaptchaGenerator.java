/*
 * Draws a 60 × 30 ARGB image holding a random four-digit code, each digit in a random colour, and
 * crosses it with three random lines. generate() stores the new code in the public captchaText
 * before drawing, so callers can read it after each call, and every call replaces it. getInstance
 * shares one lazily built generator, whose Random and drawing position persist between calls.
 */
package com.ixlavik.intelligenceportal.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 产生并绘制随机验证码图片
 *
 */
public final class CaptchaGenerator {

    private int imageWidth = 60, imageHeight = 30, xStepBase = 5, xStepRange = 10, currentX, baseY = 15,
            currentY, yRange = 10, textSize = 20;
    private int codeLength = 4, lineCount = 3;
    public String captchaText;
    private static final char[] digits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
    private static CaptchaGenerator instance;
    private Random random = new Random();

    public CaptchaGenerator()
    {
    	
    }
    
    public static CaptchaGenerator getInstance()
    {
        if (instance == null)
        {
            instance = new CaptchaGenerator();
        }
        return instance;
    }
    
    public final Bitmap generate()
    {
        // currentX accumulates across characters, so it must restart at zero on each call or later
        // images would draw past the right edge.
        currentX = 0;// 重置一下X

        Bitmap image = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888); // 创建图片
        Canvas g = new Canvas(image); // 产生画板

        // 随机生成验证码
        captchaText = this.generateCode();
        // 用白色填充画布
        g.drawColor(Color.WHITE);

        Paint p = new Paint();
        p.setTextSize(textSize);
        // 绘制验证码
        for (int i = 0; i < captchaText.length(); i++)
        {
            p.setColor(this.randomColor());
            p.setFakeBoldText(false); // true为粗体，false为非粗体
            int fontSkew = random.nextInt(11); // 偏斜度
            boolean drawSkew = random.nextBoolean();
            p.setStrikeThruText(false); // true为加删除线，false为不加删除线
            
            // Each step adds 5 to 14 pixels, so four characters start between x 5 and x 56, and
            // the baseline y falls between 15 and 24 in the 30-pixel-high image.
            currentX += xStepBase + random.nextInt(xStepRange);
            currentY = baseY + random.nextInt(yRange);
            g.drawText(captchaText.charAt(i) + "", currentX, currentY, p);
        }

        // random lines
        for (int i = 0; i < lineCount; i++)
        {
            int color = this.randomColor();
            int x1 = random.nextInt(imageWidth);
            int y1 = random.nextInt(imageHeight);
            int x2 = random.nextInt(imageWidth);
            int y2 = random.nextInt(imageHeight);
            p.setStrokeWidth(1.0f);
            p.setColor(color);
            g.drawLine(x1, y1, x2, y2, p);
        }
        
        g.save();
        g.restore();
        
        return image;
    }
    
    /**
     * Draws codeLength digits uniformly from '0'..'9'; repeats and leading zeros are kept, as in
     * "0071".
     */
    private String generateCode()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < codeLength; i++)
        {
            sb.append(digits[random.nextInt(digits.length)]);
        }
        return sb.toString();
    }
    
    private int randomColor()
    {
        // Dividing by a mix of 1 leaves each channel anywhere in 0..255.
        int mix = 1;
        int r = random.nextInt(256) / mix;
        int g = random.nextInt(256) / mix;
        int b = random.nextInt(256) / mix;
        return Color.rgb(r, g, b);
    }
}
