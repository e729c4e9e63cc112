/* Stand-in for libiconv.so, the native library the ZBar scanner screen (com.caltania.zbar.CaptureActivity)
 * loads with System.loadLibrary before it scans; the Java stand-in in net.sourceforge.zbar does the
 * decoding, so this library holds nothing. Built for the host by build/prepare.sh. */
void zbar_iconv_stand_in(void) {
}
