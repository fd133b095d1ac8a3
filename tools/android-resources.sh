#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar, puts their classes on the
# class path (test-only AARs into target/test-classes) and links the app's resources with theirs
# through Debian's aapt: R.java for the app and every library, and target/resources.ap_ for
# Robolectric.
set -euo pipefail
frameworkRes="$1"
cd "$(dirname "$0")/.."
target=target
rm -rf "$target/aar/unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/generated-sources/r" "$target/classes" "$target/test-classes"
resDirs=()
packages=()
for aar in "$target"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar/unpacked/$name"
    unzip -q -o "$aar" -d "$dir"
    classes="$target/classes"
    [ -f "$target/aar/main/$name.aar" ] || classes="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 1 does not know <id name="..."/> in values files.
        { grep -rlE '<id name=' "$dir/res" || true; } | xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
        resDirs+=(-S "$dir/res")
    fi
    if [ -f "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resDirs[@]}" \
    -I "$frameworkRes" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
