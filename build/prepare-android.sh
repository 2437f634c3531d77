#!/usr/bin/env bash
# Run by Maven in generate-sources (no Android SDK, no Gradle): puts the classes of the AARs that
# Maven resolved on its class paths, compiles src/main/res with the AARs' res through aapt into R
# classes (final ids) and target/resources.ap_, and writes Robolectric's test config.
# Usage: prepare-android.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

# Explodes one AAR (once) and copies its jars' classes into the given class directory.
unpack() {
  local aar=$1 dest=$2 dir=$t/aar/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  echo "$dir"
}

main_aars=$(tr ':' '\n' < $t/aars-main.txt | grep . || true)
res_args=() packages=()
for aar in $main_aars; do
  dir=$(unpack "$aar" $t/classes)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  # Only libraries with resources of their own get an R copy.
  if [ ! -f "$dir/R.txt" ] || [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $(tr ':' '\n' < $t/aars-test.txt | grep . || true); do
  grep -qxF "$aar" <<< "$main_aars" || unpack "$aar" $t/test-classes > /dev/null
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.melvora.mobile
EOF
