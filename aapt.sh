#!/bin/bash
# Makes R for the app, its base library and the support libraries, and the resource apk that
# Robolectric reads; unpacks the AARs' classes onto the class path.
set -euo pipefail
B=$(cd "$1" && pwd); T=$B/target; GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
RES=(); PKGS=com.albetia.hhbaseutils
for a in "$T"/aar/*.aar; do
  d=${a%.aar}/; rm -rf "$d"; unzip -qqo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$T/classes"; done
  if [ -n "$(ls -A "$d"res 2>/dev/null)" ]; then
    # androidx.core repeats support-compat's attributes in other formats: its R is made from theirs
    case ${a##*/} in androidx.*) ;; *) RES+=(-S "${d}res") ;; esac
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  fi
done
A=(); [ -d "$B/src/main/assets" ] && A=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${RES[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.zenvirix.baicaihui
P
