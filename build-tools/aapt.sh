#!/bin/bash
# Links src/main/res with the res of every unpacked AAR (Debian's aapt v1), writing
# R.java for the app and each library package to target/generated-sources/r and the
# resources apk that Robolectric loads to target/resources.ap_.
# usage: aapt.sh <target dir> [output dir, default: the target dir]
set -e
target=$1; out=${2:-$1}; base=$(cd "$(dirname "$0")/.." && pwd)
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
S=(-S "$base/src/main/res"); P=()
for d in "$target"/aar-exploded/*/; do
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ]; then
    S+=(-S "$d/res")
    P+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${P[*]}")
A=()
[ -d "$base/src/main/assets" ] && A=(-A "$base/src/main/assets")
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" "${S[@]}" "${A[@]}" \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
