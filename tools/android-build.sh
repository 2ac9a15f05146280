# Builds the Android parts Maven cannot: unpacks the AARs onto the class paths, runs Debian's aapt
# for R and the resource apk, and writes the config Robolectric reads (see README).
set -euo pipefail; BASE=$1; OUT=$2; FW=$3
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
AARDIR=$OUT/android/aars; GEN=$OUT/generated-sources/r; TESTRES=$OUT/generated-test-resources/android/com/android/tools
rm -rf "$AARDIR" "$GEN"; mkdir -p "$AARDIR" "$GEN" "$TESTRES" "$OUT/classes" "$OUT/test-classes"
main_list=$(tr ':' '\n' < "$OUT/android/aars-main.txt" | sed '/^$/d'); all_list=$(tr ':' '\n' < "$OUT/android/aars-all.txt" | sed '/^$/d')
res_args=(); pkgs=(); [ -d "$BASE/src/main/res" ] && res_args+=(-S "$BASE/src/main/res")   # app first: it wins
for aar in $all_list; do
  d=$AARDIR/$(basename "$aar" .aar); mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  if grep -qxF "$aar" <<<"$main_list"; then dest=$OUT/classes; else dest=$OUT/test-classes; fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$dest"; done
  rm -f "$dest/module-info.class"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets_args=(); [ -d "$BASE/src/main/assets" ] && assets_args=(-A "$BASE/src/main/assets")
APK=$OUT/android/resources.ap_
if ! out=$(aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${assets_args[@]}" -I "$FW" -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$APK" 2>&1); then
  echo "$out" >&2; exit 1; fi
grep -v '^nothing matches overlay file' <<<"$out" || true
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$APK" "$BASE/src/main/AndroidManifest.xml" "$APP_PKG" > "$TESTRES/test_config.properties"
