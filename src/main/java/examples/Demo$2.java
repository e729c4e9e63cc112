/*
 * Progress callback that prints the current and total counts of a download to standard output,
 * ignoring the offset.
 */
package examples;

import com.melridex.client.ProgressListener;

class Demo$2 extends ProgressListener
{
  final Demo outer;

  Demo$2(Demo demo) {
    outer = demo;
  }
  public void onProgress(long offset, long current, long total) {
    System.out.println("get : " + current + " total : " + total); } }
