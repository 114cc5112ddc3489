#!/usr/bin/env bash
# Unpacks the AARs onto the class path and makes R (app + libraries) and resources.ap_ with Debian's aapt.
# Usage: tools/android-res.sh <target dir> <android-all jar> <framework-res.apk>
set -euo pipefail
target=$1; android_all=$2; framework=$3
top=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars; work=$aars/unpacked; res=$aars/res
rm -rf "$work" "$res" "$target/classes" "$target/generated-sources/r"
mkdir -p "$work" "$res/ids/values" "$target/classes" "$target/generated-sources/r"
packages=()
ids=$res/ids/values/ids.xml
echo '<?xml version="1.0" encoding="utf-8"?><resources>' > "$ids.tmp"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then
    cp -r "$dir/res" "$res/$name"
    find "$res/$name" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    awk '$1=="int" && $2=="id" {print "<item type=\"id\" name=\"" $3 "\"/>"}' "$dir/R.txt" >> "$ids.tmp"
  fi
done
sort -u "$ids.tmp" | grep -v '^<?xml\|^<resources' > "$ids.body" || true
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat "$ids.body"; echo '</resources>'; } > "$ids"
rm -f "$ids.tmp" "$ids.body"
extra="com.dorvavo.magclonerbase:com.jfc.component_views"
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do extra="$extra:$p"; done
sargs=(-S "${RES_DIR:-$top/src/main/res}")
for d in "$res"/*; do [ "$(basename "$d")" = ids ] || sargs+=(-S "$d"); done
sargs+=(-S "$res/ids")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" "${sargs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"
find "$target/generated-sources/r" -name '*.java' > "$target/r-sources.txt"
javac -J-Xmx2g -nowarn -encoding UTF-8 -source 8 -target 8 -cp "$android_all" -d "$target/classes" @"$target/r-sources.txt" 2>&1 | grep -v '^warning\|^[0-9]* warning' || true
