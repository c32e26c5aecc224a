#!/usr/bin/env bash
# Unpacks each aar that Maven copied (androidx, billing, androidx.test): its classes go into the
# classes folder, its res/ into the one aapt call that compiles src/main/res through Debian's aapt,
# writing R for the app, for balboa, for the memory game and for each aar's package, and the
# resource apk that Robolectric reads.
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
args=() packages=br.com.belvizo.balboa:br.com.belvizo.zumemorygame
mkdir -p "$classes" "$gen"
for file in "$aars"/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -q -o "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -q -o "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
    [ -d "$aar/res" ] && args+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=":$package"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$apk" --extra-packages "$packages"
