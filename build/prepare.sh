#!/usr/bin/env bash
# Runs at generate-sources (pom.xml): unpacks the AARs, builds R and the resource package with Debian's aapt,
# writes Robolectric's test_config.properties, and copies the sources to compile (less build/left-out.txt).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# R_ONLY=DIR: only compile the resources, R into DIR (build/errors.sh); the AARs must be unpacked already
R_DIR=${R_ONLY:-$T/generated-sources/r} AP=${R_ONLY:+$R_ONLY/resources.ap_}; AP=${AP:-$T/resources.ap_}
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/build-src

# 1. AARs: classes into target/classes, res and package name for aapt
res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/$name
  if [ -z "${R_ONLY:-}" ] && { [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; }; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*'; done
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# 2. resources: R for the app and each library package, and the .ap_ that Robolectric loads
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$R_DIR"; mkdir -p "$R_DIR"
# BUILD_TYPE=debug: src/debug/res goes over src/main/res (the debug build's values, such as detailed_logs on)
[ "${BUILD_TYPE:-release}" = debug ] && res_args=(-S src/debug/res -S src/main/res "${res_args[@]}") || res_args=(-S src/main/res "${res_args[@]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$R_DIR" \
  --extra-packages "$extra" -F "$AP"
[ -n "${R_ONLY:-}" ] && exit 0
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=org.melriria.game
P

# 3. sources to compile: the first commit's code and stubs/, less the left-out list
rm -rf $T/build-src; mkdir -p $T/build-src
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/left-out.txt > $T/left-out.clean
tar -C src/main/java -cf - -X $T/left-out.clean --anchored . | tar -C $T/build-src -xf -
sed -n 's|^stubs/||p' $T/left-out.clean > $T/left-out.stubs
[ -d stubs ] && tar -C stubs -cf - -X $T/left-out.stubs --anchored --exclude='*.json' . | tar -C $T/build-src -xf -
exit 0
