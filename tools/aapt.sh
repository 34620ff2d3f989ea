#!/bin/bash
# Unpacks the AARs that Maven copied ($1), puts their classes where javac and surefire see them,
# and has Debian's aapt make R for the app and every library, and the resource table for Robolectric.
set -euo pipefail
aars=$1 target=$2 base=$(dirname "$0")/..
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res=() pkgs=()
# The Facebook SDK is built on android.support: jetifier (tools/Jetify.java) rewrites its AARs to androidx, once
jet=()
for aar in "$aars"/facebook-*.aar; do
  out="$target/jetified/$(basename "$aar")"
  if [ -f "$aar" ] && [ ! -f "$out" ]; then jet+=("$aar" "$out"); rm -rf "$target/aar/$(basename "$aar" .aar)"; fi
done
if [ ${#jet[@]} -gt 0 ]; then
  mkdir -p "$target/jetified"
  java -cp "$target/jetifier/*" "$base/tools/Jetify.java" "${jet[@]}"
fi
for aar in "$aars"/*.aar; do
  dir="$target/aar/$(basename "$aar" .aar)"
  [ -f "$target/jetified/$(basename "$aar")" ] && aar="$target/jetified/$(basename "$aar")"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir"
    # aapt v1 takes only <item type="id"> in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
