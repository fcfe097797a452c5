#!/usr/bin/env bash
# Turns the AARs that Maven copied to target/aar into class files and resources, then runs aapt:
# R classes into target/generated-sources/r, the resource table into target/resources.ap_,
# and Robolectric's test_config.properties into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res_args=(-S src/main/res)
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  # Test-only AARs (androidx.test) go on the test class path only.
  out="$T/classes"; case "$name" in androidx.test*) out="$T/test-classes";; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  case "$name" in androidx.test*) continue;; esac
  res="$T/aar-res/$name"; cp -r "$dir/res" "$res"
  # aapt2 output that aapt v1 refuses: <id name=/>, format on android: attrs in styleables,
  # and @id/ names that the library's layouts use but declare elsewhere.
  find "$res" -path '*/values*/*.xml' -exec perl -0pi -e \
    's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
  ids=$(comm -23 <(grep -rhoE '@id/[A-Za-z0-9_]+' "$res" | sed 's#@id/##' | sort -u) \
    <(grep -rhoE '<item [^>]*type="id"[^>]*>' "$res" | grep -oE 'name="[A-Za-z0-9_]+"' | cut -d'"' -f2 | sort -u) || true)
  if [ -n "$ids" ]; then
    mkdir -p "$res/values"
    { echo '<resources>'; for i in $ids; do echo "<item type=\"id\" name=\"$i\"/>"; done; echo '</resources>'; } > "$res/values/zz_ids.xml"
  fi
  res_args+=(-S "$res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # androidx.cardview keeps the R class that src/main/java holds.
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.cardview ]; then packages+=("$pkg"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.tallevex.tv
PROPS
