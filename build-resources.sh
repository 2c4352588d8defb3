#!/usr/bin/env bash
# Unpacks the AARs onto the class path and links all resources with aapt2 into R and the .ap_
# that Robolectric loads. Called by Maven at generate-sources: build-resources.sh TARGET R_DIR
set -euo pipefail
target=$1 rdir=$2
base=$(cd "$(dirname "$0")" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked flat=$target/flat
rm -rf "$work" "$flat" "$rdir"
mkdir -p "$work" "$flat" "$rdir" "$target/classes" "$target/test-classes/com/android/tools"

unpack() { # aar, class output folder
    local dir=$work/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/MANIFEST.MF'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/MANIFEST.MF'; done
    return 0
}

packages=() links=()
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$flat/$(basename "$aar" .aar).flata"
        links+=(-R "$flat/$(basename "$aar" .aar).flata")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$target"/aars/test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/test-classes"; done

aapt2 compile --dir "$base/src/main/res" -o "$flat/app.flata"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    -A "$base/src/main/assets" --auto-add-overlay --no-version-vectors --java "$rdir" \
    ${extra:+--extra-packages "$extra"} "${links[@]}" -R "$flat/app.flata"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galvivik.netNew
PROPS
