#!/usr/bin/env bash
# Called by exec-maven-plugin at generate-sources, after maven-dependency-plugin copied the AARs
# into target/aars/{main,test}. It
#   1. unpacks classes.jar (+ libs/*.jar) of every main AAR into target/classes and of every
#      test-only AAR into target/test-classes, so javac/kotlinc/surefire see them;
#   2. packages the app's res/ together with the AARs' res/ with aapt v1 into target/app.ap_,
#      generating R.java for the library packages (the app's own R.java is committed: dropped);
#   3. writes com/android/tools/test_config.properties so Robolectric uses binary resources.
set -euo pipefail
BASE=$(cd "$1" && pwd)
T="$BASE/target"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
X="$T/aar-x"
rm -rf "$X" "$T/generated-sources/r" "$T/res-filtered"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/res-filtered"

unpack_classes() { # $1 = exploded aar dir, $2 = destination classes dir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit code 11 = "an excluded name did not occur": fine (and its "caution" lines are noise)
    local rc=0 out
    out=$(unzip -qqo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' 2>&1) || rc=$?
    [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "$out" >&2; return $rc; }
  done
}

RES_ARGS=()
PKGS=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  d="$X/$name"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # aapt v1 only knows the API 29 framework-res: fix what it rejects in a filtered copy.
    # (If a future AAR breaks on a -v31+ folder, drop such folders here with
    #  find "$f" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[1-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} + )
    f="$T/res-filtered/$name"
    cp -r "$d/res" "$f"
    # android:lStar (API 31) is used only in declare-styleable entries: drop those lines.
    { grep -rl 'android:lStar' "$f" || true; } | xargs -r sed -i '/android:lStar/d'
    # aapt v1 does not know aapt2's short <id name="x"/> form.
    { grep -rl '<id name=' "$f" || true; } | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
    RES_ARGS+=(-S "$f")
    PKGS+=("$pkg")
  fi
done

# Test-only AARs (ui-test, androidx.test monitor/core/runner, espresso...): classes only.
for aar in "$T"/aars/test/*.aar; do
  [ -f "$T/aars/main/$(basename "$aar")" ] && continue
  d="$X/test-$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  unpack_classes "$d" "$T/test-classes"
done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
ASSETS="$BASE/src/main/assets"; [ -d "$ASSETS" ] || { ASSETS="$T/assets"; mkdir -p "$ASSETS"; }
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -m -J "$T/generated-sources/r" \
  -F "$T/app.ap_"
# The app's own R.java is committed by hand: drop the generated one.
rm -f "$T/generated-sources/r/${APP_PKG//.//}/R.java"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/app.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
EOF
# The Dagger javac pass (dagger-compile) only recompiles when its own two inputs are stale, but its output
# depends on every class it sees: delete its outputs so it runs on every build (kapt regenerates Room's
# sources each build, so java-compile always rebuilds anyway).
find "$T/classes" \( -name '*_HiltComponents*.class' -o -name 'Hilt_AuraApplication*.class' \) -delete

echo "android-prep: $(ls "$T"/aars/main/*.aar | wc -l) main AARs, ${#PKGS[@]} with res, R for: $(ls -d "$T"/generated-sources/r/*/ 2>/dev/null | wc -l) roots"
