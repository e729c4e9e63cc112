/*
 * Task that reports result "1" to the activity's image-save callback, reached through the activity
 * field of the image-save interface.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

class SaveImageOkRunnable implements Runnable {
    
    final MoudleWebActivity.ImageSaveInterface imageSaveInterface;
    
    SaveImageOkRunnable(MoudleWebActivity.ImageSaveInterface imageSaveInterface) {

        this.imageSaveInterface  = imageSaveInterface;
    }

    @Override
    public void run() {
        imageSaveInterface.activity.saveImageCallback("1");
    }

}
