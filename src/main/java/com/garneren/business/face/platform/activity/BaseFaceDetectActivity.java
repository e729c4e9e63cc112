package com.garneren.business.face.platform.activity;

/** The pad screens' face capture; it works as the phone screens' does. */
public abstract class BaseFaceDetectActivity extends BaseFaceActivity {
}
