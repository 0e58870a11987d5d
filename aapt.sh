#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# links src/main/res with every AAR's res/ through Debian's aapt into R classes and a resource
# package, and writes the config that tells Robolectric where those resources are.
set -euo pipefail
top=$(pwd)
out="$top/target"
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/robolectric-config/com/android/tools"

for file in "$out"/aar-files/*.aar; do
    dir="$out/aars/$(basename "$file" .aar)"
    [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$file" -d "$dir"; }
done

res_args=()
packages="com.onesignal"
for aar in "$out"/aars/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
    done
    [ -d "$aar/res" ] && res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

aapt package -f -m --auto-add-overlay \
    -J "$out/generated-sources/r" \
    -M "$top/src/main/AndroidManifest.xml" \
    -S "$top/src/main/res" "${res_args[@]}" \
    -A "$top/src/main/assets" \
    --extra-packages "$packages" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"

cat > "$out/robolectric-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=app.obrevik.call
EOF
