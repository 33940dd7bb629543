#!/usr/bin/env bash
# Android build step run by Maven (exec-maven-plugin, phase generate-sources).
#  1. puts the classes of the unpacked AARs on the class paths
#     (main AARs -> target/classes, test-only AARs -> target/test-classes);
#  2. compiles res/ + the AARs' res/ + AndroidManifest.xml + assets/ with Debian's aapt into
#     R.java (app package and every AAR package) and the resource APK Robolectric reads;
#  3. writes com/android/tools/test_config.properties for Robolectric.
# All inputs come from environment variables set in pom.xml.
set -euo pipefail

: "${ANDROID_PACKAGE:?}" "${ANDROID_MANIFEST:?}" "${ANDROID_RES:?}" "${ANDROID_ASSETS:?}"
: "${AAR_MAIN_DIR:?}" "${AAR_TEST_DIR:?}" "${OUT_DIR:?}" "${GEN_DIR:?}"
: "${CLASSES_DIR:?}" "${TEST_CLASSES_DIR:?}" "${TEST_CONFIG_DIR:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# Framework attributes newer than the API level of FRAMEWORK_RES (29) that AARs declare in
# <declare-styleable>; each is turned into a local attr with the same R field name.
TOO_NEW_ANDROID_ATTRS=${TOO_NEW_ANDROID_ATTRS:-lStar}

die() { echo "android-res.sh: $*" >&2; exit 1; }
command -v aapt >/dev/null || die "aapt not found; run tools/install-build-deps.sh"
command -v unzip >/dev/null || die "unzip not found; run tools/install-build-deps.sh"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing; run tools/install-build-deps.sh"
[ -f "$ANDROID_MANIFEST" ] || die "no manifest at $ANDROID_MANIFEST"

# AAR_MAIN_DIR holds the .aar files of the compile+runtime class path, AAR_TEST_DIR those of the
# test class path (Maven copied them, named groupId.artifactId-version.aar). Each is unzipped
# into $OUT_DIR/aars/{main,test}/<name>/; test keeps only the AARs that main lacks.
explode() {
  local from=$1 to=$2 aar
  rm -rf "$to"; mkdir -p "$to"
  [ -d "$from" ] || return 0
  for aar in "$from"/*.aar; do
    [ -f "$aar" ] || continue
    unzip -qo "$aar" -d "$to/$(basename "$aar" .aar)"
  done
}
explode "$AAR_MAIN_DIR" "$OUT_DIR/aars/main"
explode "$AAR_TEST_DIR" "$OUT_DIR/aars/test"
for d in "$OUT_DIR"/aars/test/*/; do
  if [ -d "$d" ] && [ -d "$OUT_DIR/aars/main/$(basename "$d")" ]; then rm -rf "$d"; fi
done
AAR_MAIN_DIR="$OUT_DIR/aars/main"
AAR_TEST_DIR="$OUT_DIR/aars/test"
aars() { if [ -d "$1" ]; then find "$1" -mindepth 1 -maxdepth 1 -type d | LC_ALL=C sort; fi; }

# 1. AAR classes (classes.jar and libs/*.jar) onto the class paths: javac and surefire both
#    read target/classes, and Maven offers no other way to add a folder or a jar made during
#    the build to the compile class path (a system-scope jar must exist before the build starts).
unpack_classes() {
  local root=$1 dest=$2 aar jar
  mkdir -p "$dest"
  for aar in $(aars "$root"); do
    for jar in "$aar/classes.jar" "$aar"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$dest"
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
}
unpack_classes "$AAR_MAIN_DIR" "$CLASSES_DIR"
unpack_classes "$AAR_TEST_DIR" "$TEST_CLASSES_DIR"

# 2. Resources: app res first (it wins), then each main AAR's res as an overlay.
res_args=(-S "$ANDROID_RES")
extra_pkgs=()
rm -rf "$OUT_DIR/lib-res"
for aar in $(aars "$AAR_MAIN_DIR"); do
  name=$(basename "$aar")
  pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] || die "no package in $aar/AndroidManifest.xml"
  # An AAR's classes use <its package>.R; an empty R.txt means they use none.
  if [ ! -f "$aar/R.txt" ] || [ -s "$aar/R.txt" ]; then extra_pkgs+=("$pkg"); fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    dest="$OUT_DIR/lib-res/$name"
    mkdir -p "$dest"
    cp -R "$aar/res/." "$dest/"
    # Debian's aapt is aapt 1 (Android 10): it knows <item type="id" name=".."/> but not the
    # aapt2 shorthand <id name=".."/>; and it links against Android 10's framework, which lacks
    # attributes such as android:lStar (API 31) that <declare-styleable>s name. Such an attr is
    # turned into a local one whose R field has the same name (Styleable_android_lStar).
    sed_prog='s#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
    for attr in $TOO_NEW_ANDROID_ATTRS; do
      sed_prog="$sed_prog;s#<attr name=\"android:$attr\"[[:space:]]*/>#<attr name=\"android_$attr\" format=\"float\"/>#g"
    done
    find "$dest" -path '*/values*' -name '*.xml' -exec sed -i "$sed_prog" {} +
    res_args+=(-S "$dest")
  fi
done

assets_args=()
if [ -d "$ANDROID_ASSETS" ]; then assets_args=(-A "$ANDROID_ASSETS"); fi
extra_args=()
if [ ${#extra_pkgs[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(printf '%s\n' "${extra_pkgs[@]}" | LC_ALL=C sort -u | paste -sd:)")
fi

mkdir -p "$OUT_DIR" "$GEN_DIR"
tmp_gen="$OUT_DIR/r-tmp"
rm -rf "$tmp_gen"; mkdir -p "$tmp_gen"
aapt package -f -m --auto-add-overlay \
  -M "$ANDROID_MANIFEST" "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$tmp_gen" -F "$OUT_DIR/resources.ap_" \
  "${extra_args[@]}"

# Copy R.java files only when they changed, so that an unchanged build does not recompile.
(cd "$tmp_gen" && find . -name '*.java') | while read -r f; do
  if ! cmp -s "$tmp_gen/$f" "$GEN_DIR/$f"; then
    mkdir -p "$(dirname "$GEN_DIR/$f")"; cp "$tmp_gen/$f" "$GEN_DIR/$f"
  fi
done
(cd "$GEN_DIR" && find . -name '*.java') | while read -r f; do
  [ -f "$tmp_gen/$f" ] || rm -f "$GEN_DIR/$f"
done
rm -rf "$tmp_gen"

# 3. Robolectric's build-system API file (read from the test class path).
mkdir -p "$TEST_CONFIG_DIR/com/android/tools"
cat > "$TEST_CONFIG_DIR/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ANDROID_MANIFEST
android_resource_apk=$OUT_DIR/resources.ap_
android_custom_package=$ANDROID_PACKAGE
PROPS
