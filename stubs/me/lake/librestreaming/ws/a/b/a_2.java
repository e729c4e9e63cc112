/* Stand-in for librestreaming (RTMP push with camera preview and filters, called here under its obfuscated names), which no registry here serves: a camera device and stream stand-in, no encoder and no network. */
package me.lake.librestreaming.ws.a.b;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/** The library's own GPUImage filter; here it draws the frame unchanged. */
public class a_2 extends GPUImageFilter {
}
