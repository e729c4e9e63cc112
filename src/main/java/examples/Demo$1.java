/*
 * Progress callback that prints the current and total byte counts of an upload to standard output.
 */
package examples;

import com.melridex.client.ProgressListener;

class Demo$1 extends ProgressListener
{
  final Demo outer;
  
  Demo$1(Demo demo) {
    outer = demo;
  }
  
  public void onProgress(long offset, long current, long total) {
    System.out.println("## upload progress: " + current + " " + total); } }
