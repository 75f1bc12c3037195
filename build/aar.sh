#!/bin/bash
# Maven puts no AAR on a class path: unpack each AAR's classes into the output folders, then make
# every R class (the app's and the AARs') with Debian's aapt, and tell Robolectric where the app is.
set -e
T=$1; A=$T/aars; cd "$(dirname "$0")/.."
rm -rf $A; mkdir -p $A $T/classes $T/test-classes/com/android/tools $T/r
res=; pkgs=
for f in $T/aar/*/*.aar; do
    d=$A/$(basename $f .aar); unzip -qo $f -d $d
    out=$T/classes; case $f in */test/*) out=$T/test-classes;; esac
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $out -x 'META-INF/*' 2>/dev/null; done
    [ $out = $T/test-classes ] && continue
    [ -d $d/res ] && res="$res -S $d/res"
    [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# Debian's aapt is aapt 1: it knows neither <id name=".."/> nor the attribute android:lStar.
find $A -path '*/res/values*' -name '*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res $res --extra-packages ${pkgs#:} -J $T/r -F $T/app-res.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" \
    "$(realpath $T)/app-res.apk" > $T/test-classes/com/android/tools/test_config.properties
