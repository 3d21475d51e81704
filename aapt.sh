#!/bin/bash
# Run by the build in generate-sources, after Maven copied the AARs into target/aars: puts their
# classes into target/classes and compiles their resources with the app's into R.java
# (target/generated-sources/r) and target/resources.ap_, which Robolectric loads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=(-S ../src/main/res)
packages=
for aar in aars/*.aar; do
    dir=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "${packages#:}" -J generated-sources/r -F resources.ap_
