#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (classes into target/classes, res and
# manifest beside them), then has aapt build R for the app and every library, and the
# resource package that Robolectric reads.
set -euo pipefail
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res=() pkgs=()
for aar in "$out"/aar/*.aar; do
    lib="$out/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$lib" && mkdir -p "$lib"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$lib" 2>/dev/null || true
    [ -f "$lib/classes.jar" ] && unzip -q -o "$lib/classes.jar" -x 'META-INF/*' -d "$out/classes"
    if [ -d "$lib/res" ]; then
        find "$lib/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$lib/res")
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
