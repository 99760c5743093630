#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs onto the class path and links the resources
# with Debian's aapt2 into the R classes and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aapt
rm -rf "$out" && mkdir -p "$out/aars" "$out/flat" "$out/gen" "$out/assets" target/classes target/test-classes
main=" $(tr ':' ' ' < target/aars-main.txt) "
res=() pkgs=()
for aar in $(tr ':' ' ' < target/aars-test.txt); do
  name=$(basename "$aar" .aar) dir="$out/aars/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  dest=target/classes
  [[ "$main" == *" $aar "* ]] || dest=target/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' > /dev/null 2>&1
  done
  [ "$dest" = target/classes ] || continue
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    res+=(-R "$out/flat/$name.zip")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$out/assets/"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then pkgs+=("$pkg"); fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"
cp src/main/AndroidManifest.xml "$out/AndroidManifest.xml"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$out/AndroidManifest.xml" --java "$out/gen" --extra-packages "$extra" \
  --auto-add-overlay -A "$out/assets" "${res[@]}" -R "$out/flat/app.zip"
