#!/bin/bash
# Usage: android-prepare.sh <basedir> <builddir> <app-package> [classes-only-regex] [framework-res.apk] ["more R packages"]
# Expects the AARs copied by maven-dependency-plugin:copy-dependencies into
#   <builddir>/aar-files (main) and <builddir>/test-aar-files (test only).
# 1. unpacks each AAR into <builddir>/aars/<name>/
# 2. extracts AAR classes (classes.jar + libs/*.jar) into <builddir>/classes (main) or
#    <builddir>/test-aar-classes (test only)  -> they are on javac's and surefire's class paths
# 3. aapt (v1, Debian, API 29 framework-res.apk): app res + AAR res -> resources.ap_ and
#    R.java for the app package, the packages given and every AAR package that has an R.txt (--extra-packages)
# 4. writes com/android/tools/test_config.properties for Robolectric into test-classes
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3; CLASSES_ONLY=${4:-'^$'}
FRAMEWORK=${5:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
STAMP=$OUT/android-prepare.stamp
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

shopt -s nullglob
# --- unpack AARs (only if the set of AARs changed) ---
sig=$(cd "$OUT" && ls aar-files/*.aar test-aar-files/*.aar 2>/dev/null | xargs -r md5sum | md5sum)
if [ ! -f "$STAMP" ] || [ "$(cat "$STAMP")" != "$sig" ]; then
  # AAR set changed: drop everything extracted before, including AAR classes in target/classes
  rm -rf "$OUT/aars" "$OUT/test-aars" "$OUT/test-aar-classes" "$OUT/classes"
  mkdir -p "$OUT/aars" "$OUT/classes" "$OUT/test-aar-classes"
  # unpack <copied AARs> <unpacked AARs> <their classes>
  unpack() {
    for f in "$OUT/$1"/*.aar; do
      d="$OUT/$2/$(basename "$f" .aar)"
      x "$f" "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$OUT/$3"; done
    done
  }
  unpack aar-files aars classes
  unpack test-aar-files test-aars test-aar-classes
  rm -rf "$OUT/classes/META-INF/MANIFEST.MF"
  # aapt v1 does not know aapt2's <id name="x"/> short form: rewrite to <item type="id" .../>
  find "$OUT/aars" -path '*/res/values*/*.xml' -exec sed -i -E \
    's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]+)">[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
  echo "$sig" > "$STAMP"
fi

# --- aapt ---
args=(-S "$BASE/src/main/res")
pkgs=()
for d in "$OUT"/aars/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  if [[ "$(basename "$d")" =~ $CLASSES_ONLY ]]; then continue; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  fi
done
for p in ${6:-}; do pkgs+=("$p"); done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")
cmd=(aapt package -f --auto-add-overlay --no-crunch
  -M "$BASE/src/main/AndroidManifest.xml"
  -I "$FRAMEWORK" "${args[@]}" "${assets[@]}"
  -m -J "$GEN" ${extra:+--extra-packages "$extra"}
  -F "$OUT/resources.ap_")
# rerun aapt only when its inputs changed (aapt -f rewrites R.java, which makes javac recompile everything)
in_sig=$( { echo "${cmd[*]}"; cat "$STAMP"; find "$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" ${assets[1]:+"${assets[1]}"} -type f -print0 | sort -z | xargs -0 md5sum; } | md5sum)
if [ ! -f "$OUT/resources.ap_" ] || [ ! -f "$GEN/${APP_PKG//.//}/R.java" ] || [ "$(cat "$OUT/aapt.stamp" 2>/dev/null)" != "$in_sig" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  echo "${cmd[*]}" > "$OUT/aapt-command.txt"
  "${cmd[@]}"
  echo "$in_sig" > "$OUT/aapt.stamp"
fi

# --- Robolectric build-system integration file ---
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
