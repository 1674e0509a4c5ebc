#!/bin/bash
# Links app res + every AAR's res with Debian's aapt (v1) against framework-res.apk.
# Output: target/resources.ap_, R.java for every library package, Robolectric's test_config.properties.
# raw/ytdlp is made here from Debian's yt-dlp package (a zip of its yt_dlp folder); it is not committed.
set -euo pipefail
cd "$(dirname "$0")"
T=target; AAR=$T/aar; GEN=$T/generated-sources/r; GENRES=$T/generated-res
FW=/usr/share/android-framework-res/framework-res.apk
YTDLP=${YTDLP_PACKAGE:-/usr/lib/python3/dist-packages/yt_dlp}
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
rm -rf $GEN $T/aar-res $AAR $GENRES && mkdir -p $GEN $T/classes/com/android/tools $AAR $GENRES/raw
(cd "$(dirname "$YTDLP")" && python3 - "$OLDPWD/$GENRES/raw/ytdlp.zip" "$(basename "$YTDLP")" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[1], 'w', zipfile.ZIP_DEFLATED) as z:
    for root, dirs, files in os.walk(sys.argv[2]):
        dirs[:] = [d for d in dirs if d != '__pycache__']
        for f in files:
            z.write(os.path.join(root, f))
PY
)
# unpack each AAR (jar xf: no unzip needed); its classes.jar (+ libs/*.jar) into target/classes
for f in $T/aar-files/*.aar; do
  d=$AAR/$(basename "$f" .aar); mkdir -p "$d"
  (cd "$d" && jar xf "$OLDPWD/$f" classes.jar AndroidManifest.xml res libs 2>/dev/null || true)
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "$OLDPWD/$j"); done
done
rm -f $T/classes/META-INF/MANIFEST.MF
res=(-S src/main/res -S $GENRES); pkgs=()
for d in $AAR/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # aapt v1 cannot link some newer res: copy and filter (filter-res.sh)
    out=$T/aar-res/$(basename "$d"); mkdir -p "$out"; cp -r "$d/res/." "$out/"
    res+=(-S "$out")
  fi
done
bash filter-res.sh $T/aar-res
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml "${res[@]}" -I $FW \
  -J $GEN --extra-packages "$extra" -F $T/resources.ap_
# the R classes that src/main/java holds stay as given
for p in com/v3000/app androidx/lifecycle/runtime com/google/accompanist/drawablepainter com/google/accompanist/pager/indicators; do
  rm -f $GEN/$p/R.java
done
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
P
echo "aapt: $(find $GEN -name R.java | wc -l) R classes, apk $(stat -c %s $T/resources.ap_) bytes"
