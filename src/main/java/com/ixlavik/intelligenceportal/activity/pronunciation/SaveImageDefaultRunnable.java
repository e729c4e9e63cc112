/*
 * Task that reports result "1" to the activity's image-save callback through the save interface;
 * its output is identical to SaveImageOkRunnable's.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

class SaveImageDefaultRunnable implements Runnable {
    
    final MoudleWebActivity.ImageSaveInterface imageSaveInterface;
    
    SaveImageDefaultRunnable(MoudleWebActivity.ImageSaveInterface imageSaveInterface) {

        this.imageSaveInterface = imageSaveInterface;
    }

    @Override
    public void run() {
        imageSaveInterface.activity.saveImageCallback("1");
    }

}
