#!/usr/bin/env bash
# Maven's part of the Android build (called from pom.xml): unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path and, for the
# main build, links all resources with Debian's aapt2 into R and target/aapt/resources.ap_.
# usage: build-resources.sh <basedir> <build directory> main|test
set -euo pipefail
base=$1; t=$2
if [ "$3" = test ]; then
  for aar in "$t"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar-test-x/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/test-classes"
  done
  exit 0
fi
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/aapt" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/aapt/flat" "$t/classes" "$t/generated-sources/r"
flats=(); pkgs=com.cyvelor.common.customdialog:com.cyvelor.admoblib:com.cyvelor.common.skinlegacy:com.cyvelor.patternlock
for aar in "$t"/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$t/aar-x/$n
  unzip -q -o "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$t/aapt/flat/$n.zip"
    flats+=("$t/aapt/flat/$n.zip")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs=$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$t/aapt/app.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${flats[@]}" \
  -R "$t/aapt/app.zip" --auto-add-overlay --java "$t/generated-sources/r" \
  --extra-packages "$pkgs" -o "$t/aapt/resources.ap_"
