#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks each AAR that maven-dependency-plugin copied to target/aar,
# puts its classes in target/classes (so they are on the compile and test classpaths), and has
# Debian's aapt make R for the app and each AAR, and the resource APK that Robolectric loads.
set -e
cd target
res=() pkgs=()
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  [ -d "$d/res" ] || continue
  # aapt v1 takes an id declared only as <item type="id" .../>.
  [ -f "$d/res/values/values.xml" ] && sed -i 's#<id name=#<item type="id" name=#' "$d/res/values/values.xml"
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F resources.apk
