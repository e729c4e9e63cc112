/*
 * Empty subclass of the support FileProvider, adding no behavior itself.
 */
package com.gardetia.media.net;

import android.support.v4.content.FileProvider;

public class ZnmhFileProvider extends FileProvider {
}
