#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and builds R and the
# resource package with Debian's aapt (framework resources from the android-framework-res package).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/aar-unpacked"
res_args=()
pkgs=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$T/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# AARs that only the tests use (Robolectric's androidx.test): classes only, for the test classpath.
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
    [ -e "$T/aars/$(basename "$aar")" ] && continue
    unzip -q -o "$aar" classes.jar -d "$T/aar-unpacked/test-$(basename "$aar" .aar)"
    unzip -q -o "$T/aar-unpacked/test-$(basename "$aar" .aar)/classes.jar" -d "$T/test-classes"
done
extra=$(IFS=:; echo "${pkgs[*]}"):net.galdero.filmviewfinder
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" -F "$T/resources.ap_"
