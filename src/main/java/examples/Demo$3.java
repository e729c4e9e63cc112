/*
 * Background task that downloads fileSize bytes, starting at offset zero, from a remote path into
 * saveFile through the enclosing Demo's mApi and reports progress to the given listener.
 */
package examples;

import com.melridex.client.exception.MelridexException;

import java.io.File;

class Demo$3
  implements Runnable
{
  private final String path;
  private final Demo.mProgressListener listener;
  private final File saveFile;
  private final long fileSize;
  
  Demo$3(Demo demo, String filePath, long size, File file, Demo.mProgressListener progressListener)
  {
    outer = demo;path = filePath;fileSize = size;saveFile = file;listener = progressListener; }

  final Demo outer;
  public void run() {
    try {
      outer.mApi.getFile(this.path, null, 0L, this.fileSize, this.saveFile, this.listener);
    } catch (MelridexException e) {
      // Errors are only printed, so a failed download ends the thread without anything reaching
      // the code that started it.
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
