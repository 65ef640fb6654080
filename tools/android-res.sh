#!/bin/bash
# Compile Android resources with Debian's aapt (v1), generate R.java for the app,
# its extra packages and every AAR's package, and put AAR classes on the classpath.
# Usage: android-res.sh <basedir> <build-dir> <extra-packages colon separated>
set -euo pipefail
BASEDIR=$1
BUILD=$2
EXTRA=$3
FW=/usr/share/android-framework-res/framework-res.apk
AARS=$BUILD/aars
GEN=$BUILD/generated-sources/r
OUTDIR=$BUILD/android
CLASSES=$BUILD/classes
TESTRES=$BUILD/test-classes/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$OUTDIR"
mkdir -p "$GEN" "$OUTDIR" "$CLASSES" "$TESTRES"

res_args=(-S "$BASEDIR/src/main/res")
pkgs=$EXTRA
shopt -s nullglob
for aar in "$AARS"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt (v1) does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ]; then pkgs="$pkgs:$pkg"; fi
  fi
  # AAR classes (and bundled libs/*.jar) go straight into target/classes
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$CLASSES"; fi
  done
done
# test-scope AARs (androidx.test:monitor from Robolectric): classes only, into target/test-classes
mkdir -p "$BUILD/test-classes"
for aar in "$BUILD"/test-aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qqo "$j" -d "$BUILD/test-classes"; fi
  done
done
rm -f "$CLASSES/module-info.class" "$BUILD/test-classes/module-info.class"

assets_args=()
if [ -d "$BASEDIR/src/main/assets" ]; then assets_args=(-A "$BASEDIR/src/main/assets"); fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" "${assets_args[@]}" \
  -J "$GEN" \
  --extra-packages "${pkgs#:}" \
  -F "$OUTDIR/resources.ap_"

cp "$BASEDIR/src/main/AndroidManifest.xml" "$OUTDIR/AndroidManifest.xml"
cat > "$TESTRES/test_config.properties" <<PROPS
android_merged_manifest=$OUTDIR/AndroidManifest.xml
android_resource_apk=$OUTDIR/resources.ap_
PROPS
echo "aapt: R classes for ${pkgs#:}"
