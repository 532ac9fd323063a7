#!/bin/sh
# Unpacks the AARs that dependency:copy put in target/aar/<library>/classes.jar (each AAR stands
# there until it is unpacked in its place), then runs Debian's aapt once over the app's res/ and
# every AAR's res/: R.java for the app and for each library package the code imports, and
# target/resources.ap_, which Robolectric reads (src/test/resources/com/android/tools).
set -e
base="$1"
target="$2"
gen="$target/generated-sources/r"
res=""
pkgs="android.support.design:com.facebook.login:com.flurgle.camerakit:com.yarolegovich.mp"
for d in "$target"/aar/*/; do
  d="${d%/}"
  if unzip -l "$d/classes.jar" | grep -q AndroidManifest.xml; then
    mv "$d/classes.jar" "$d.aar"
    unzip -qo "$d.aar" -d "$d"
    [ -f "$d/classes.jar" ] || cp "$d.aar" "$d/classes.jar"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" $res \
  -A "$base/src/main/assets" \
  --extra-packages "$pkgs" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_"
