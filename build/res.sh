#!/usr/bin/env bash
# Unpacks the support and OSS AARs, puts their classes on the class path and makes R with Debian's aapt.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/aar-x
res=() pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$aar")
  fi
  [ -f "$d/classes.jar" ] && (cd $t/classes && jar xf "$OLDPWD/$d/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in $t/test-aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-x/test-$(basename "$aar" .aar)
  mkdir -p "$d"; (cd "$d" && jar xf "$OLDPWD/$aar")
  [ -f "$d/classes.jar" ] && (cd $t/test-classes && jar xf "$OLDPWD/$d/classes.jar")
done
rm -rf $t/classes/META-INF
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -F $t/resources.ap_ \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$framework" --extra-packages "$extra"
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorvodex.llonline.android
PROPS
