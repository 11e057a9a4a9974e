#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by maven-dependency-plugin), puts their
# classes on the class path (target/classes), compiles and links every res/ folder with aapt2
# against Debian's framework-res.apk, and writes R and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/res-z" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/res-z" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
libs=() ; pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d="$T/aar-x/$name"
  mkdir -p "$d" && (cd "$d" && jar xf "../../../$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "../../$j")
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/res-z/$name.zip"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
    case "$name" in appcompat-resources*|appcompat-*|material-*) ;; *) libs+=(-R "$T/res-z/$name.zip") ;; esac
  fi
done
rm -rf "$T"/classes/META-INF/*.kotlin_module 2>/dev/null || true
for first in appcompat-resources appcompat- material-; do
  for z in "$T"/res-z/$first*.zip; do [ -f "$z" ] && libs+=(-R "$z"); done
done
aapt2 compile --dir src/main/res -o "$T/res-z/app.zip"
mkdir -p src/main/assets
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" -A src/main/assets \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay "${libs[@]}" -R "$T/res-z/app.zip" \
  --java "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dortenex.ontico
PROPS
