#!/bin/bash
# Runs in Maven's generate-sources phase (see pom.xml), after the AARs are copied to target/aars.
# - unpacks each AAR; its classes.jar (and libs/*.jar) go to target/classes, those of test-only
#   AARs (androidx.test) to target/test-classes, since Maven puts no AAR on a class path;
# - links src/main/res with the AARs' res folders through Debian's aapt: R.java for orion.app and
#   each library package in target/generated-sources/r, and the resources apk for Robolectric;
# - writes com/android/tools/test_config.properties, through which Robolectric finds the apk,
#   the manifest and the assets.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/empty-assets

RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        case "$name" in
            androidx.test.*) out=$T/test-classes ;;
            *) out=$T/classes ;;
        esac
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; }
        done
        touch "$dir/.done"
    fi
    case "$name" in androidx.test.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PACKAGES+=("$pkg")
done

EXTRA=$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)
ASSETS=src/main/assets
[ -d $ASSETS ] || ASSETS=$T/empty-assets

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A $ASSETS \
    -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$EXTRA"

ROOT=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$ROOT/$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/$ASSETS
android_custom_package=orion.app
EOF
