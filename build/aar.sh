#!/usr/bin/env bash
# Maven puts no AAR on a class path: this takes classes.jar out of every AAR that Maven copied to
# target/aars into target/classes, and links the app's res/ with every AAR's res/ in one aapt run,
# which writes R for the app and for the library packages, and hands the result to Robolectric.
set -euo pipefail
t=target
pkg=colection.wallpaper.hd.backgrounds.live.uhd.high.quality
libs=android.support.asynclayoutinflater:android.support.compat:android.support.coordinatorlayout
libs=$libs:android.support.coreui:android.support.coreutils:android.support.customview
libs=$libs:android.support.design:android.support.drawerlayout:android.support.fragment
libs=$libs:android.support.graphics.drawable:android.support.loader:android.support.slidingpanelayout
libs=$libs:android.support.swiperefreshlayout:android.support.transition:android.support.v7.appcompat
libs=$libs:android.support.v7.cardview:android.support.v7.preference:android.support.v7.recyclerview
libs=$libs:android.support.v7.viewpager
rm -rf $t/aar $t/generated-sources/aapt
mkdir -p $t/classes $t/generated-sources/aapt $t/test-classes/com/android/tools
res=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$d"
  # unzip exits 11 when an AAR has no res/
  unzip -qo "$aar" classes.jar 'res/*' -d "$d" || [ $? -eq 11 ]
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$libs" \
  -J $t/generated-sources/aapt -F $t/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n' \
  "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" $pkg \
  > $t/test-classes/com/android/tools/test_config.properties
