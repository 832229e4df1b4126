#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path and makes every R class and
# target/resources.ap_ with Debian's aapt (the AARs' aapt2 resources rewritten for aapt v1 first).
set -euo pipefail
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/generated-res/font"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1
    done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -exec sed -E -i \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#"@id/#"@+id/#g' {} +
    fi
  fi
  # The old support library serves classes only.
  case "$(basename "$aar")" in com.android.support.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

# Font Awesome 5, from the registry's webjar. The free regular font lacks glyphs that the code draws with the
# regular resource (the bottom tabs' icons among them); the solid font holds every one, so it serves as regular too.
webfonts=META-INF/resources/webjars/font-awesome/5.15.4/webfonts
for style in brands:brands-400 regular:solid-900 solid:solid-900; do
  unzip -p "$target/aar/font-awesome.jar" "$webfonts/fa-${style#*:}.ttf" > "$target/generated-res/font/fontawesome_${style%%:*}.ttf"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res -S "$target/generated-res" "${res_dirs[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" > "$target/aapt.log" 2>&1 && status=0 || status=$?
grep -v 'nothing matches overlay file' "$target/aapt.log" || true
[ "$status" -eq 0 ] || exit "$status"
echo "aapt made R for nl.alvinor.socie and $(echo "$extra" | tr : '\n' | wc -l) libraries"
