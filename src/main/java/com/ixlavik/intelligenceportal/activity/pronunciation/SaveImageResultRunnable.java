/*
 * Task that passes a result string, fixed at construction, to the activity's image-save callback;
 * unlike the other two save tasks, the value is not hard-coded.
 */
package com.ixlavik.intelligenceportal.activity.pronunciation;

class SaveImageResultRunnable implements Runnable {
    
    final String result;
    final MoudleWebActivity.ImageSaveInterface imageSaveInterface;
    
    SaveImageResultRunnable(MoudleWebActivity.ImageSaveInterface imageSaveInterface, String result) {

        this.imageSaveInterface = imageSaveInterface;
        this.result = result;
    }

    @Override
    public void run() {
        imageSaveInterface.activity.saveImageCallback(result);
    }

}
