#!/bin/bash
# Run by maven-antrun-plugin in generate-sources, right after dependency:copy-dependencies
# has copied every .aar dependency to target/aars/.   Usage: aapt-build.sh <project.build.directory>
# env JETIFIER_CP: classpath of com.android.tools.build.jetifier:jetifier-processor (antrun plugin classpath)
# Produces:
#   target/classes/**                    classes.jar (+ libs/*.jar) of every AAR, extracted
#   target/generated-sources/r/**/R.java R for the app package and for every library package
#   target/aapt/resources.ap_            binary resources (resources.arsc + AndroidManifest + res/) for Robolectric
set -euo pipefail
BASE="$(cd "$(dirname "$0")" && pwd)"
OUT="${1:-$BASE/target}"
FRAMEWORK="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$BASE/src/main/AndroidManifest.xml"
APP_RES="$BASE/src/main/res"
X="$OUT/aar-x"                      # one extracted dir per AAR
GEN="$OUT/generated-sources/r"
mkdir -p "$X" "$OUT/classes" "$OUT/aapt"

# (0) Jetifier: third-party AARs still built on android.support.* get rewritten to androidx
#     (classes, layouts, R references), like Gradle's android.enableJetifier=true.
J="$OUT/aars-jetified"; mkdir -p "$J"
JOBS=()
for aar in "$OUT"/aars/*.aar; do
  n="$(basename "$aar")"
  case "$n" in androidx.*|com.google.*) continue;; esac
  if [ -f "$J/$n" ] && [ ! "$aar" -nt "$J/$n" ]; then continue; fi
  t="$(mktemp -d)"; unzip -q -o "$aar" classes.jar 'res/*' -d "$t" 2>/dev/null || true
  if { [ -f "$t/classes.jar" ] && unzip -p "$t/classes.jar" | grep -ac 'android/support/' >/dev/null; } ||
     grep -rqs 'android\.support\.' "$t/res"; then
    JOBS+=("$aar" "$J/$n")
  fi
  rm -rf "$t"
done
if [ ${#JOBS[@]} -gt 0 ]; then
  java -cp "${JETIFIER_CP:?JETIFIER_CP not set: run through mvn (antrun passes the jetifier classpath)}" "$BASE/build-tools/Jetify.java" "${JOBS[@]}"
fi

# aapt v1: the FIRST -S wins on duplicate resources (dirs are prepended internally, later ones are
# compiled first).  Order: app, androidx, other libs.
mapfile -t AARS < <(ls "$OUT"/aars/*.aar | awk '{print (/\/androidx\./?0:1)" "$0}' | sort | cut -d' ' -f2-)

for aar in "${AARS[@]}"; do
  d="$X/$(basename "$aar" .aar)"
  if [ -f "$d/.done" ] && [ ! "$aar" -nt "$d/.done" ] && [ ! "$J/$(basename "$aar")" -nt "$d/.done" ]; then continue; fi
  src="$aar"; if [ -f "$J/$(basename "$aar")" ]; then src="$J/$(basename "$aar")"; fi
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$src" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do     # AAR classes -> target/classes (on every classpath)
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT/classes"; fi
  done
  if [ -d "$d/res" ]; then
    for f in $(grep -rl -e 'android:lStar' -e '<id name=' "$d/res" || true); do
      # (1) android:lStar is API 31, framework-res here is API 29 -> "ERROR: In <declare-styleable>
      #     ColorStateListItem, unable to find attribute android:lStar". Make it a local attr android_lStar: the R field
      #     keeps its name (R.styleable.ColorStateListItem_android_lStar) which core's classes reference.
      # (2) aapt v1 does not know the <id name=".."/> tag ("Found tag id where item is expected").
      sed -i -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' \
             -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' "$f"
    done
  fi
  touch "$d/.done"
done

RES_ARGS=(-S "$APP_RES")
PKGS=(common loading app.agesignals)   # the app's own extra R packages
for aar in "${AARS[@]}"; do
  d="$X/$(basename "$aar" .aar)"
  pkg="$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
  # an R class is only needed for libraries that have resources (R.txt not empty)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then PKGS+=("$pkg"); fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done

ASSET_ARGS=()   # Robolectric 4.18.1 reads assets from the .ap_ only (android_merged_assets is ignored)
if [ -d "$BASE/src/main/assets" ]; then ASSET_ARGS=(-A "$BASE/src/main/assets"); fi

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)" \
  -F "$OUT/aapt/resources.ap_" > "$OUT/aapt/aapt.log" 2>&1 && rc=0 || rc=$?
grep -v -e '^nothing matches overlay file' -e '^$' "$OUT/aapt/aapt.log" || true   # harmless overlay warnings
[ $rc -eq 0 ] || { echo "aapt failed (rc=$rc)"; exit $rc; }
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java, $(stat -c %s "$OUT/aapt/resources.ap_") bytes resources.ap_"
