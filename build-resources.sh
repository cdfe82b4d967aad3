#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and compiles the app's resources
# with the AARs' into target/resources.ap_, writing R for the app and for the libraries that read theirs.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")"
mkdir -p target/classes target/generated-sources/r target/aar-res
res_args=()
packages=()
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=target/aar-res/$name
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework_res" --extra-packages "$extra" \
  -J target/generated-sources/r -F target/resources.ap_
