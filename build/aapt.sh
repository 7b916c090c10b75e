#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, links the app's and the AARs' resources with
# Debian's aapt into R.java and target/resources.ap_, and writes Robolectric's test_config.
set -euo pipefail
t=target
app=nl.dalravan.dalravan_android
gen=$t/generated-sources/r
rm -rf $t/aarx $gen
mkdir -p $t/aarx $gen $t/classes $t/test-classes/com/android/tools
res=()
pkgs=()
for aar in $t/aar/main/*.aar $t/aar/test/*.aar; do
  d=$t/aarx/$(basename "$aar" .aar)
  [ -d "$d" ] && continue
  unzip -qo "$aar" -d "$d"
  out=$t/classes
  [[ $aar == */test/* ]] && out=$t/test-classes
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [[ $aar == */test/* ]] && continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] || continue
  # aapt v1 (Android 10) can't read these: newer config folders, <id> tags,
  # formats on android: attrs, the API 31 attribute android:lStar, and ids used before
  # their @+id in a layout.
  rm -rf "$d"/res/*-v3? "$d"/res/*-v4?
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $gen -F $t/resources.ap_
r=$gen/${app//.//}/R.java
# Library code reads its own package's R: each gets one whose classes extend the app's.
sed -i -E -e 's/public static final class/public static class/' \
  -e 's/^(\s*public static final int )ColorStateListItem_lStar( = .*)$/&\n\1ColorStateListItem_android_lStar\2/' "$r"
classes=$(sed -n -E 's/^\s*public static class (\w+) \{.*/\1/p' "$r")
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = $app ] && continue
  mkdir -p "$gen/${p//.//}"
  { echo "package $p; public final class R {"
    for c in $classes; do echo "public static class $c extends $app.R.$c {}"; done
    echo "}"; } > "$gen/${p//.//}/R.java"
done
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$app
PROPS
