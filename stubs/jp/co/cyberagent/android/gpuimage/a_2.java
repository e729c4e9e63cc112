/* A GPUImage filter the live camera screen names only by an obfuscated name (jp.co.cyberagent.android.gpuimage.a_2) that cannot be matched to one of GPUImage's filters from the code: it draws the frame unchanged. GPUImage itself is the served library (pom.xml). */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class a_2 extends GPUImageFilter {
}
