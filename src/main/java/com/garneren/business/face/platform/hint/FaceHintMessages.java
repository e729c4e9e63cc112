/*
 * Maps numeric face-detection hint codes to Chinese prompts shown to the user. One static switch
 * with no state does the work. Several codes share a prompt, and any unlisted code yields an empty
 * string.
 */
package com.garneren.business.face.platform.hint;

public final class FaceHintMessages {

    public static String getHintText(int hintCode) {
        // Starts as "", so callers get an empty string rather than null for codes with no case.
        String text = "";
        switch (hintCode) {
            case 1001:
                text = "人脸检测中";
                break;
            case 1004:
                text = "请正对摄像头";
                break;
            // Codes 1004 to 1007 all give the same face-the-camera prompt.
            case 1005:
                text = "请正对摄像头";
                break;
            case 1006:
                text = "请正对摄像头";
                break;
            case 1007:
                text = "请正对摄像头";
                break;
            case 1008:
                text = "请稍微低头";
                break;
            case 1009:
                text = "请稍微抬头";
                break;
            case 1010:
                text = "光线太暗,请调整";
                break;
            case 1011:
                text = "光线太亮,请调整";
                break;
            case 1012:
                text = "图像模糊,请调整";
                break;
            case 1013:
                text = "手机拿远一点";
                break;
            case 1014:
                text = "手机拿近一点";
                break;
            case 1016:
                text = "未检测到人脸";
                break;
            case 1017:
                text = "请保持单人脸";
                break;
            case 1018:
                text = "请进行真人采集";
                break;

            // The 2000 to 2040 codes ask for an action: blink, open the mouth, shake the head, or
            // turn right or left.
            case 2000:
                text = "请缓慢眨眼";
                break;
            case 2010:
                text = "请缓慢张嘴";
                break;
            case 2020:
                text = "请缓慢摇头";
                break;
            case 2030:
                text = "向右缓慢转头";
                break;
            case 2040:
                text = "向左缓慢转头";
                break;
            // Same text as 1001 apart from the trailing ellipsis.
            case 1020:
                text = "人脸检测中...";
                break;
            // Unlisted codes fall through here and return the initial empty string.
            default:
        }
        return text;
    }

}
