#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R and the resource apk with Debian's aapt.
# Called by Maven in generate-sources; arguments: the framework-res.apk to link against, the build folder.
set -euo pipefail
framework=$1
t=${2:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar/x
res=() packages=()
classes() { # unzips a jar's classes; an empty jar is no error
  [ -f "$1" ] || return 0
  unzip -qo "$1" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]
}
for aar in $t/aar/main/*.aar; do
  name=$(basename "$aar" .aar); dir=$t/aar/x/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do classes "$jar" $t/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $t/aar/all/*.aar; do
  [ -f "$t/aar/main/$(basename "$aar")" ] && continue
  dir=$t/aar/x/test-$(basename "$aar" .aar)
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  classes "$dir/classes.jar" $t/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(realpath $t/resources.ap_)
android_custom_package=com.elberex.assist
PROPS
