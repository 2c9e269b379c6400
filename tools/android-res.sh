#!/usr/bin/env bash
# Joins the AndroidX/material AARs into the Maven build and makes R with Debian's aapt v1:
# unpacks each AAR, puts its classes on the class path (target/classes, or target/test-classes
# for test-only AARs), links the app's and the AARs' resources into target/resources.ap_, writes
# R for the app and every library package, and the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$T"/aars-test/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  out="$T/test-classes"
  if [ -f "$T/aars-main/$name.aar" ]; then
    out="$T/classes"
    if [ -d "$dir/res" ]; then
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.prilelor.terminal
PROPS
