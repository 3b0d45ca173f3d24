#!/usr/bin/env bash
# Unpacks the AndroidX AARs that maven-dependency-plugin copied, compiles all resources with Debian's aapt
# (generating the app's and the libraries' R classes; the assets are packed too) and writes Robolectric's binary-resource test config.
# Called by the pom (generate-sources) with: <aar dir> <test aar dir> <target dir>
set -e
A=$1; TA=$2; T=$3; R=$T/generated-sources/r
mkdir -p $T/classes $T/test-classes/com/android/tools $R
S=''; P=''
for f in $A/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -q -o $f -d $d
  unzip -q -o $d/classes.jar -d $T/classes -x 'META-INF/*'
  for j in $d/libs/*.jar; do [ ! -f $j ] || unzip -q -o $j -d $T/classes -x 'META-INF/*'; done
  if [ -d $d/res ]; then
    # aapt reads no <id> elements, and API 29's framework has no android:lStar
    [ ! -f $d/res/values/values.xml ] || sed -i -e 's/<id name=/<item type="id" name=/' -e '/android:lStar/d' $d/res/values/values.xml
    S="$S -S $d/res"
  fi
  P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $S --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -J $R -F $T/resources.ap_ --extra-packages ${P#:}
# androidx.core inflates ColorStateLists through R.styleable.ColorStateListItem_android_lStar
for r in $(grep -rl 'ColorStateListItem_lStar' $R); do
  sed -i -E 's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1\n        public static final int ColorStateListItem_android_lStar = \3;/' $r
done
for f in $TA/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -q -o $f -d $d; unzip -q -o $d/classes.jar -d $T/test-classes -x 'META-INF/*'
done
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=cn.rongcloud.sealmicandroid\n' \
  $PWD/src/main/AndroidManifest.xml $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
