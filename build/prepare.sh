#!/usr/bin/env bash
# Build step run by Maven in generate-sources:
#  1. unpacks each AAR dependency (target/aars) and puts its classes.jar (and libs/*.jar) into target/classes;
#  2. runs Debian's aapt over src/main/res and the AARs' res: R.java for the app, the module packages
#     in build/r-packages.txt and each AAR's package, plus target/resources.ap_ for Robolectric;
#  3. lays the sources that are in the build into target/java-in: every file of src/main/java
#     but those listed in build/excluded/*.txt (one list per part; README says why they are out).
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
T=target
rm -rf $T/aar $T/java-in $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/java-in
res_args=()
pkgs=$(grep -v '^#' build/r-packages.txt | grep -v '^$' | paste -sd:)
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
# empty native libraries that stand in for the Mars libraries the chat module loads (stubs/com/tencent/mars/jni)
mkdir -p $T/jniLibs
for n in stlport_shared marsxlog; do cc -shared -fPIC -o $T/jniLibs/lib$n.so stubs/com/tencent/mars/jni/mars_native.c; done
cc -shared -fPIC -o $T/jniLibs/libiconv.so stubs/net/sourceforge/zbar/iconv_native.c
for n in znmhtools jnitest-lib; do cc -shared -fPIC -o $T/jniLibs/lib$n.so stubs/com/gardetia/znmhutils/encryptkeytools/znmhtools_native.c; done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages "$pkgs"
cat build/excluded/*.txt | sed -e "s/[[:space:]]*#.*//" -e "/^$/d" | sort -u > $T/excluded.list
# ALL_SOURCES=1 (a scratch run) leaves no Java file out, to list every javac error of the whole tree
# (Kotlin files still out stay out: kotlinc runs first and would stop the run)
if [ -n "${ALL_SOURCES:-}" ]; then grep '\.kt$' $T/excluded.list > $T/excluded.kt || true; mv $T/excluded.kt $T/excluded.list; fi
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) |
  comm -23 - $T/excluded.list |
  while IFS= read -r f; do
    mkdir -p "$T/java-in/$(dirname "$f")"
    ln -s "$top/src/main/java/$f" "$T/java-in/$f"
  done
