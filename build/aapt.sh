#!/usr/bin/env bash
# Links src/main/res with every unpacked AAR's res/ through Debian's aapt: writes the R classes
# of the app and of each library package, the resource package for Robolectric, and the
# test_config.properties that points Robolectric at them. Called by pom.xml with the build dir.
set -euo pipefail
out=$1
aars=$2
root=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$root/src/main/res")
pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$out/generated-sources/r" && mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/app.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(cd "$out" && pwd)/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.alvivio
PROPS
