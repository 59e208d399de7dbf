#!/usr/bin/env bash
# Builds the app's resources with Debian's aapt (aapt1), as Maven's generate-sources step:
# unpacks each AAR (copied to target/aars by Maven) and its classes into target/classes (androidx.test's into target/test-classes),
# links the app's res with every AAR's res into target/resources.ap_, writes R.java for the app
# and each library package, and the test_config.properties through which Robolectric loads them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
rm -rf "$T/aar-res"
for file in "$T"/aars/*.aar; do
    dir="${file%.aar}"
    [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -qo "$file" -d "$dir"; }
done
packages=()
res_args=()
for aar in "$T"/aars/*/; do
    name=$(basename "$aar")
    classes="$T/classes"
    case "$name" in monitor|espresso-idling-resource) classes="$T/test-classes" ;; esac
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*' 2>/dev/null
    done
    # Only pictureselector's ToastUtils is used; its res needs constraintlayout, which aapt1 can't link.
    [ "$name" = pictureselector ] && continue
    [ -d "$aar"res ] && [ -n "$(ls -A "$aar"res)" ] || continue
    # aapt1 wants <item type="id"> in values and "@+id/" in layouts.
    mkdir -p "$T/aar-res/$name"
    cp -r "$aar"res/. "$T/aar-res/$name/"
    find "$T/aar-res/$name" -path '*/values*/*.xml' -exec perl -pi -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g' {} +
    find "$T/aar-res/$name" -path '*/layout*/*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    res_args+=(-S "$T/aar-res/$name")
    package=$(grep -o 'package="[^"]*"' "$aar"AndroidManifest.xml | head -1 | cut -d'"' -f2)
    # src/main/java/androidx/cardview/R.java is the app's own, with fixed ids (res/values/public.xml).
    [ "$package" = androidx.cardview ] || packages+=("$package")
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenvivio.dronebuddy
EOF
