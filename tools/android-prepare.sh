#!/usr/bin/env bash
# Run by the pom in generate-sources: puts each AAR's classes on the class path (target/classes, or
# target/test-classes for test AARs), runs Debian's aapt over our res and every AAR's res to write
# R.java for our package and the androidx packages plus the resources apk, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "${1:-$(pwd)}"
BASEDIR=$(pwd)
T=target
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK_RES ] || { echo "missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/robolectric

RES_ARGS=(-S src/main/res)
PKGS=()
for kind in main test; do
  [ -d $T/aar/$kind ] || continue
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for a in $(ls $T/aar/$kind/*.aar | sort); do
    d=${a%.aar}
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
    # META-INF/*.kotlin_module stays: kotlinc needs it to see top-level functions
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest"
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dest"; done; fi
    rm -f "$dest/META-INF/MANIFEST.MF"
    if [ $kind = main ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES_ARGS+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done

rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I $FRAMEWORK_RES \
  -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/robolectric/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$BASEDIR/$T/robolectric/resources.ap_
android_custom_package=com.lorrovia.sdk.ubform
PROPS
