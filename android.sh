#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied into target/aar-files,
# puts their classes into target/classes, makes R and target/resources.ap_ with Debian's aapt, tells
# Robolectric where the manifest and resources are, and makes the wallpaper server stand-in's
# certificate and the hosts file that points its name at this machine.
set -euo pipefail
t=target
res=(); packages=()
for aar in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  rm -rf "$d"; mkdir -p "$d" $t/classes; unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
mkdir -p $t/generated-sources/r $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.telnorex.proanime_wallpapers
PROPS
echo "127.0.0.1 wallpapers.example" > $t/hosts
if [ ! -f $t/server.p12 ]; then
  keytool -genkeypair -alias srv -keyalg RSA -keysize 2048 -validity 3650 -dname CN=wallpapers.example \
    -ext SAN=dns:wallpapers.example,ip:127.0.0.1 -keystore $t/server.p12 -storetype PKCS12 -storepass wallpapers
fi
