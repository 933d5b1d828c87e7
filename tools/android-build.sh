#!/usr/bin/env bash
# Run by Maven at generate-sources: puts each AAR's classes on the class path, compiles the app's
# and the libraries' resources with Debian's aapt into the package Robolectric loads, and builds the
# R classes of every library package and of ru.obvedor.staff (ru/obvedor/shop/R.java is committed).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/aar-res $T/gen-r $T/res

res_dirs=() pkgs=()
for scope in compile test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar) dir=$T/aar-res/$name
    if [ ! -e "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -q -o "$jar" -d $out
      done
      if [ -d "$dir/res" ]; then
        # aapt v1 doesn't know <id name=".."/> nor the API 31 attribute android:lStar.
        { grep -rl --include='*.xml' -e '<id name=' -e 'android:lStar' "$dir/res" || true; } | while read -r f; do
          sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' "$f"
        done
      fi
      touch "$dir/.done"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_dirs+=(-S "$dir/res")
  done
done

find $T/classes $T/test-classes -name module-info.class -delete
extra=$(printf '%s\n' "${pkgs[@]}" ru.obvedor.staff | sort -u | grep -vx ru.obvedor.shop | paste -sd:)
rm -rf $T/gen-r && mkdir -p $T/gen-r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_dirs[@]}" -I $FRAMEWORK -J $T/gen-r --extra-packages "$extra" \
  --output-text-symbols $T/res -F $T/res/resources.ap_

python3 - "$T" <<'PY'
import re, sys, pathlib
t = pathlib.Path(sys.argv[1])
# The committed R.java must keep its ids: fail the build when aapt gives any other value.
symbols = {(m[0], m[1]): int(m[2], 16) for m in re.findall(r'int (\w+) (\w+) (0x[0-9a-f]+)', (t / 'res/R.txt').read_text())}
kind = None
for line in pathlib.Path('src/main/java/ru/obvedor/shop/R.java').read_text().splitlines():
    m = re.search(r'class (\w+) \{', line)
    if m: kind = m.group(1)
    m = re.search(r'int (\w+) = (\d+);', line)
    if m and symbols.get((kind, m.group(1))) != int(m.group(2)):
        sys.exit(f'R.{kind}.{m.group(1)}: committed {m.group(2)}, aapt {symbols.get((kind, m.group(1)))}')
# androidx.core reads X_android_lStar, dropped above with the attribute: point it at X_lStar.
for f in t.glob('gen-r/**/R.java'):
    s = f.read_text()
    add = ''.join(f'    public static final int {n}_android_lStar = {v};\n'
                  for n, v in re.findall(r'public static final int (\w+)_lStar = (\d+);', s)
                  if f'{n}_android_lStar =' not in s)
    if add: f.write_text(s.replace('public static final class styleable {', 'public static final class styleable {\n' + add, 1))
PY

rm -f $T/gen-r/ru/obvedor/shop/R.java
find $T/gen-r -name R.java > $T/res/r-sources.txt
javac -nowarn -encoding UTF-8 --release 17 -d $T/classes @$T/res/r-sources.txt

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res/resources.ap_
android_custom_package=ru.obvedor.shop
PROPS
