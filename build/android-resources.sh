#!/usr/bin/env bash
# Unpacks the AARs and the PullToRefresh apklib that Maven copied to target/aars, puts their classes on the
# class path (target/classes), builds R and the resource package with Debian's aapt, and writes the
# test_config.properties through which Robolectric finds the manifest and the resources.
# Called by the pom (antrun, phase initialize); arguments: the framework-res.apk to build against, the build directory.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
framework_res=$1
target=${2:-$base/target}
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resource_dirs=()
packages=()
for archive in "$target"/aars/*.aar "$target"/aars/*.apklib; do
    [ -e "$archive" ] || continue
    name=$(basename "$archive")
    dir=$target/aar/${name%.*}
    if [ ! -d "$dir" ] || [ "$archive" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$archive")
        for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$classes" ] && (cd "$target/classes" && jar xf "$classes")
        done
        rm -rf "$target/classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resource_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
    # the apklib's Java sources are a source root of the build
    if [[ "$name" == *.apklib ]]; then
        rm -rf "$target/apklib/pulltorefresh" && mkdir -p "$target/apklib" && cp -r "$dir" "$target/apklib/pulltorefresh"
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${resource_dirs[@]}" -A src/main/assets \
    -I "$framework_res" -J "$target/generated-sources/r" -F "$target/music1.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/music1.ap_
android_custom_package=com.dalralio.music1
PROPERTIES
