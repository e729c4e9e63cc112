/* Stand-in for the native libraries that Tencent Mars ships (libstlport_shared.so, libmarsxlog.so):
 * GpApplication loads them with System.loadLibrary before it uses Mars; the Java stand-in in
 * com.tencent.mars does the work, so these libraries hold nothing. Built for the host by the build
 * (one .so per library name). */
void mars_native_stand_in(void) {
}
