#!/usr/bin/env bash
# Run by Maven (pom.xml) at generate-sources, once the AARs are copied to target/aars. Puts each
# AAR's classes into target/classes, merges its res with the app's through Debian's aapt into
# target/resources.ap_, with R for the app and for every library package, and tells Robolectric
# where the apk and the manifest are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() support=() packages=()
for aar in $(ls "$t"/aars/*.aar | sort); do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    # -n keeps the first copy: androidx sorts before com.android.support, so its classes win.
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qn "$jar" -d "$t/classes" -x 'META-INF/*'; fi
    done
    if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
    if [ ! -d "$d/res" ]; then continue; fi
    # aapt 1 reads ids in values files only as <item type="id">.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    case "$(basename "$aar")" in
        com.android.support.*)
            # The support library's attributes clash with androidx's: androidx's are kept.
            find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                's/<attr\b[^>]*\/>|<attr\b.*?<\/attr>|<declare-styleable\b.*?<\/declare-styleable>//gs' {} +
            support+=(-S "$d/res");;
        *) res+=(-S "$d/res");;
    esac
done
# The first -S that holds a resource wins; the support library's res come last.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${support[@]}" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.eldevio.file
EOF
