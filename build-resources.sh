#!/usr/bin/env bash
# Unpacks the AARs Maven copied into TARGET/aar-files and makes R.java and the resource package with aapt.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" 'classes.jar' 'res/*' 'assets/*' -d "$dir" 2>/dev/null || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
    -S "$target/aar/appcompat-v7/res" -S "$target/aar/design/res" \
    -S "$target/aar/recyclerview-v7/res" -S "$target/aar/transition/res" \
    -S "$target/aar/gesture-views/res" -A "$target/aar/richeditor-android/assets" \
    --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition:com.alexvasilkov.gestures \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
