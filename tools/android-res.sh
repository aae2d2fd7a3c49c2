#!/usr/bin/env bash
# Build step run by Maven (pom.xml, exec-maven-plugin): unpacks the AARs that Maven copied into target/aar,
# puts their classes on the class path (target/classes, target/test-classes for test-only ones), links the
# app's and the AARs' resources with Debian's aapt into the R classes and the resource apk, and writes the
# test_config.properties through which Robolectric finds the manifest and that apk.
set -euo pipefail
target=$1
framework_res=$2
root=$(pwd)
res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/"$scope"/*/*.aar; do
        [ -e "$aar" ] || continue
        dir=$target/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -e "$jar" ] && unzip -qq -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
            done
            # aapt 10 knows neither android:lStar (API 31) nor the short <id name="x"/> form
            if [ -d "$dir/res" ]; then
                find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
                    -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' {} +
            fi
        fi
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
r_dir=$target/generated-sources/r
rm -rf "$r_dir"
mkdir -p "$r_dir"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_args[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$r_dir" -F "$target/resources.ap_"
# ContextCompat reads ColorStateListItem_android_lStar, whose attribute was dropped above
find "$r_dir" -name R.java -exec sed -i \
    's|^\(\s*\)public static \(final \)\?int ColorStateListItem_lStar\s*=\s*\([0-9]*\);|&\n\1public static \2int ColorStateListItem_android_lStar = \3;|' {} +
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lanvaria.normalwifi
PROPS
