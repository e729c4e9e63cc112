/* Stand-in for the native libraries of the key demo (com.gardetia.myapplication): libznmhtools.so, which
 * MainActivity loads with System.loadLibrary, and libjnitest-lib.so, which JNITest loads. The keys come from
 * the Java stand-in ZnmhEncryptTools, which gives none, so these libraries hold nothing. Built for the host
 * by build/prepare.sh (one .so per library name). */
void znmhtools_native_stand_in(void) {
}
