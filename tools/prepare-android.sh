#!/usr/bin/env bash
# Android build step (Maven has no AAR support): unpacks the AARs that Maven copied into target/aars,
# puts their classes into target/classes and links the app's resources with every AAR's res/ through
# Debian's aapt, giving the R sources (target/generated-sources/r) and the linked resources (target/app.ap_).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for a in "$T"/aars/*.aar; do
  d="$T/aar-x/$(basename "$a" .aar)"
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
