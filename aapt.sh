#!/usr/bin/env bash
# Run from a module folder by Maven (generate-sources): unpacks the AARs that Maven copied into
# target/aar (their classes into target/classes; those only the tests need, from target/aar-test, into
# target/test-classes), makes R for the app's package and for each
# package in $2 (colon-separated) and for each AAR's package, packs the resource APK, and writes
# the test_config.properties that Robolectric reads. $1 is the framework-res.apk to build against.
set -euo pipefail
framework=$1
extra=${2:-}
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=(-S src/main/res)
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  extra=${extra:+$extra:}$pkg
done
for aar in "$t"/aar-test/*.aar; do
  [ -e "$aar" ] && [ ! -e "$t/aar/${aar##*/}" ] || continue
  unzip -p "$aar" classes.jar > "$t/test.jar" && unzip -qo "$t/test.jar" -d "$t/test-classes" -x 'META-INF/*'
done
rm -f "$t/test.jar"
assets=$t/assets
[ -d src/main/assets ] && assets=$PWD/src/main/assets && res+=(-A "$assets")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
mkdir -p "$assets"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$assets
android_resource_apk=$t/resources.ap_
PROPS
