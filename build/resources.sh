#!/bin/bash
# Called by Maven (generate-sources) with the target directory. Does what the Android build would do
# for this Maven build: puts the unpacked AARs' classes on the class path, generates R for the app and
# for each library package that has resources, and packs one resource APK for Robolectric.
set -e
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

for file in "$target"/aar/*.aar "$target"/aar-test/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] || continue
    case "$aar" in
        "$target"/aar-test/*) out="$target/test-classes" ;;
        *) out="$target/classes" ;;
    esac
    unzip -qo "$aar/classes.jar" -d "$out"
done

res_args=(-S src/main/res)
packages=()
for aar in "$target"/aar/*/; do
    # androidx's res clash with the support library's, and utilcode's need AppCompat: the classes
    # of theirs that run here read none of them
    case "$aar" in */androidx.*) continue ;; esac
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] && ! grep -rq Theme.AppCompat "$aar/res"; then
        res_args+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.valvano.hdgenius
PROPS
