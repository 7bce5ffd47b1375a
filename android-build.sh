#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the Android libraries that the dependency plugin
# copied to target/android-libs, puts their classes into target/classes, and packages the
# app's resources with theirs through Debian's aapt: R.java for the app and every library
# package, the resource package that Robolectric reads, and its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
T=target
LIBS=$T/android-libs
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r

res_args=()
packages=
for lib in $LIBS/*.aar $LIBS/*.apklib; do
    name=$(basename "$lib")
    case "$name" in *pulltorefresh*) dir=$LIBS/pulltorefresh ;; *) dir=$LIBS/${name%.*} ;; esac
    if [ ! -d "$dir" ]; then
        unzip -q -o "$lib" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
    fi
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
        res_args+=(-S "$dir/res")
        packages="${packages:+$packages:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK --extra-packages "$packages" \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixnelin.milizu
EOF
