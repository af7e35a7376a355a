#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (main ones into target/classes,
# test-only ones into target/test-classes), then links the app's and the libraries' resources with
# Debian's aapt: R classes into target/generated-sources/r, resources and assets into
# target/resources.ap_, where Robolectric reads them through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=()
for aar in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$t/aar/x/$name"
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    out="$t/classes"
    [[ "$aar" == */test/* ]] && out="$t/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [[ "$aar" == */test/* ]] && continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
    # The support library's res clashes with androidx's: its R classes come from --extra-packages alone.
    if [ -d "$dir/res" ] && [[ "$name" != com.android.support.* ]]; then
        # aapt 10 does not know <id name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"[ ]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$framework" -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=belrozo.photocallerscreen
PROPS
