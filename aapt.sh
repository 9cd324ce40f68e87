#!/usr/bin/env bash
# Run by the build (generate-sources) in target/: unpacks each aar that maven-dependency-plugin
# copied to target/aars, puts its classes into target/classes and makes R with Debian's aapt from
# the app's resources and the aars'.
set -e
mkdir -p gen classes
res=(); pkgs=()
for aar in aars/*.aar; do
  d=unpacked/$(basename "$aar" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "../../$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then (cd classes && jar xf "../$j"); fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F resources.ap_
