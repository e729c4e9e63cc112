/*
 * Reorders a fixed 1280x960 YUV420SP frame, which is a full-size luma plane followed by
 * interleaved chroma pairs at half resolution. rotateFrame turns the frame 90 degrees clockwise
 * and reverseFrame turns it 180 degrees. Both return a new array of 1,843,200 bytes and need input
 * at least that long.
 */
package com.daldetro.lzpaysdk.util;

/**
 * 1280x960 的 YUV420SP 帧旋转与翻转
 */
public final class FrameRotator {

    public static byte[] rotateFrame(byte[] input) {
        int width = 1280;
        int height = 960;

        byte[] output = new byte[width * height * 3 / 2];
        int i = 0;
        int startPos = 0;
        // Output row x reads input column x from bottom to top, so the result is 960 wide and 1280
        // tall. For example, output[0] is input pixel (0, 959).
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                output[i] = input[startPos + y * width + x];
                i++;
            }
        }
        // uv 从输出末尾倒序写入
        i = output.length - 1;
        startPos = height * width;
        // Chroma pairs are read column pair by column pair from the right and written backward
        // from the output's end, keeping the byte order inside each pair. x stops at 1 so that x-1
        // reaches column 0.
        for (int x = width - 1; x > 0; x -= 2) {
            for (int y = 0; y < height / 2; y++) {
                int xPos = startPos + y * width;
                output[i] = input[xPos + x];
                i--;
                output[i] = input[xPos + (x - 1)];
                i--;
            }
        }
        return output;
    }

    public static byte[] reverseFrame(byte[] input) {
        byte[] output = new byte[1280 * 960 * 3 / 2];
        int i = 0;
        int startPos = 1280 * 960 - 1;
        // Reversing every luma byte flips both axes, which is a 180-degree turn.
        for (int x = startPos; x >= 0; x--) {
            output[i++] = input[x];
        }
        startPos = 1280 * 960 * 3 / 2 - 1;
        // Chroma is reversed in whole pairs, writing x-1 before x, so the order of the two bytes
        // inside each pair is kept.
        for (int x = startPos; x >= 1280 * 960; x -= 2) {
            output[i++] = input[x - 1];
            output[i++] = input[x];
        }
        return output;
    }
}
