#!/usr/bin/env bash
# Maven's generate-sources step: opens the AAR and apklib dependencies that Maven copied to target/aars,
# puts their classes on the class path, makes R with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/exploded $T/generated-sources/r $T/generated-sources/apklib $T/test-classes/com/android/tools

res_args=() ; packages=()
for lib in $T/aars/*.aar $T/aars/*.apklib; do
    [ -e "$lib" ] || continue
    name=$(basename "$lib"); dir=$T/exploded/$name
    if [ ! -d "$dir" ] || [ "$lib" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$lib" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $T/classes; fi
        case "$name" in *.aar) for j in "$dir"/libs/*.jar; do [ -e "$j" ] && unzip -q -o "$j" -d $T/classes; done ;; esac
        touch "$dir"
    fi
    case "$name" in *.apklib)
        cp -r "$dir/src/." $T/generated-sources/apklib/
        # API 35's LinearLayout declares hasDividerBeforeChildAt as protected.
        find $T/generated-sources/apklib -name IcsLinearLayout.java -exec sed -i "s/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/" {} + ;;
    esac
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || [ -f "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
rm -rf $T/r.tmp; mkdir -p $T/r.tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
    -I $FRAMEWORK -J $T/r.tmp -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# Rewrite R only where its text changed, so that Maven does not recompile everything.
(cd $T/r.tmp && find . -name R.java) | while read -r f; do
    if ! cmp -s "$T/r.tmp/$f" "$T/generated-sources/r/$f"; then
        mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r.tmp/$f" "$T/generated-sources/r/$f"
    fi
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=be.alvato
PROPS
