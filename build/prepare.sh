#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AAR libraries, runs aapt (R.java and the
# resource apk that Robolectric reads) and builds the JNI stand-ins in stubs/native.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/aar" "$target/generated-sources/r" "$target/generated-test-resources/com/android/tools"

# AARs: classes.jar into target/classes, res/ and the package name kept for aapt.
res_args=() packages=()
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -f "$dir/.done" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=com.netease.loginapi
for p in "${packages[@]}"; do extra=$extra:$p; done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The project keeps its own Manifest.java.
rm -f "$target/generated-sources/r/com/netease/urs/android/accountmanager/Manifest.java"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.netease.urs.android.accountmanager
PROPS

# JNI stand-ins.
if [ -d "$base/stubs/native" ]; then
  mkdir -p "$target/native"
  jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  for src in "$base"/stubs/native/*.c; do
    [ -e "$src" ] || continue
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/lib$(basename "$src" .c).so" "$src"
  done
fi
