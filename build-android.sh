#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars, puts their
# classes on the class paths (main AARs in target/classes, test-only ones in target/test-classes),
# runs Debian's aapt over the app's and the AARs' resources to make every R and target/resources.ap_,
# and writes the config that tells Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")"
out=target/aar
rm -rf "$out"
mkdir -p "$out" target/classes target/test-classes/com/android/tools target/generated-sources/r
res=()
packages=(eu.velnemex.issueguard)
for aar in target/aars/main/*.aar target/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    classes=target/classes
    if [[ $aar == target/aars/test/* ]]; then
        [ -e "target/aars/main/$name.aar" ] && continue
        classes=target/test-classes
    fi
    unzip -qo "$aar" -d "$out/$name"
    [ -f "$out/$name/classes.jar" ] && unzip -qo "$out/$name/classes.jar" -d "$classes"
    [ -d "$out/$name/res" ] && res+=(-S "$out/$name/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/$name/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.velnemex.quickrebootpro
PROPERTIES
