#!/usr/bin/env bash
# Makes R for the app and for every unpacked AAR (target/aars/**/*.aar.d), and the resource
# package that Robolectric loads (target/app-resources.ap_). Called by pom.xml.
set -euo pipefail
base=$1 target=$2
res=() pkgs=()
for d in $(find "$target/aars" -maxdepth 3 -name '*.aar.d' -type d | sort); do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
out="$target/generated-sources/aapt"
mkdir -p "$out"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" \
  -J "$out" -F "$target/app-resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app keeps its own Manifest.java (the JPUSH_MESSAGE permission): drop aapt's copy.
rm -f "$out/com/ralmedor/wenwan/Manifest.java"
