#!/bin/sh
# Puts the classes of each AAR on the class path and links the app's resources with Debian's aapt:
# main AARs into target/classes, test ones into target/test-classes, R into generated-sources/r.
set -e
T=$(pwd)/target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar/x
RES="-S src/main/res"
PKGS=""
for scope in main test; do
  [ "$scope" = main ] && out=$T/classes || out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    dir=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$dir"; mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd $out && jar xf "$dir/classes.jar")
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      RES="$RES -S $dir/res"
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      PKGS="$PKGS${PKGS:+:}$pkg"
    fi
  done
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $RES -A src/main/assets -J $T/generated-sources/r \
  -F $T/app.ap_ --extra-packages "$PKGS"
