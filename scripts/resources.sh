#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes into target/classes, and compiles src/main/res with the libraries' res
# through Debian's aapt into R classes (target/generated-sources/r) and target/resources.ap_.
# Writes the test_config.properties through which Robolectric finds those resources.
set -euo pipefail
APP=tw.dalvomex.musicplayer.musicplaylist.musicapp
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/tmp" "$T/test-classes/com/android/tools"
libres=() packages=()
for aar in $(find "$T/aar-files" -name '*.aar' | sort); do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  # Idioms of aapt2 that aapt 1 rejects.
  find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
  find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  libres+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${libres[@]}" \
  --custom-package $APP --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" "$APP" \
  > "$T/test-classes/com/android/tools/test_config.properties"
