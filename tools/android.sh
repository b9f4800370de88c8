#!/bin/bash
# Android steps Maven can't do; run in generate-sources with the local repository as $1. Fetches the AARs
# (their POMs name AAR dependencies as jars), unpacks their classes into target/(test-)classes, links
# res with aapt into target/app.apk (read by Robolectric) and compiles the library R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target REPO=$1
FW=/usr/share/android-framework-res/framework-res.apk   # API 29 (Debian android-framework-res)
C=1.7.6 L=2.8.7
MAIN="androidx.activity:activity-compose:1.9.3 androidx.activity:activity-ktx:1.9.3 androidx.activity:activity:1.9.3
androidx.annotation:annotation-experimental:1.4.1 androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
androidx.compose.animation:animation-android:$C androidx.compose.animation:animation-core-android:$C
androidx.compose.foundation:foundation-android:$C androidx.compose.foundation:foundation-layout-android:$C
androidx.compose.runtime:runtime-android:$C androidx.compose.runtime:runtime-saveable-android:$C
androidx.compose.ui:ui-android:$C androidx.compose.ui:ui-geometry-android:$C androidx.compose.ui:ui-graphics-android:$C
androidx.compose.ui:ui-text-android:$C androidx.compose.ui:ui-unit-android:$C androidx.compose.ui:ui-util-android:$C
androidx.core:core-ktx:1.13.1 androidx.core:core:1.13.1 androidx.customview:customview-poolingcontainer:1.0.0
androidx.emoji2:emoji2:1.3.0 androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0
androidx.lifecycle:lifecycle-livedata-core:$L androidx.lifecycle:lifecycle-process:$L androidx.lifecycle:lifecycle-runtime-android:$L
androidx.lifecycle:lifecycle-runtime-compose-android:$L androidx.lifecycle:lifecycle-runtime-ktx-android:$L
androidx.lifecycle:lifecycle-viewmodel-android:$L androidx.lifecycle:lifecycle-viewmodel-ktx:$L
androidx.lifecycle:lifecycle-viewmodel-savedstate:$L androidx.profileinstaller:profileinstaller:1.3.1
androidx.savedstate:savedstate-ktx:1.2.1 androidx.savedstate:savedstate:1.2.1 androidx.startup:startup-runtime:1.1.1
androidx.tracing:tracing:1.1.0 androidx.versionedparcelable:versionedparcelable:1.1.1
org.jetbrains.compose.components:components-resources-android:1.7.3"
TEST="androidx.compose.ui:ui-test-android:$C androidx.compose.ui:ui-test-junit4-android:$C
androidx.test.espresso:espresso-core:3.5.0 androidx.test.espresso:espresso-idling-resource:3.7.0 androidx.test.ext:junit:1.1.5
androidx.test.services:storage:1.4.2 androidx.test:annotation:1.0.1 androidx.test:core:1.5.0 androidx.test:monitor:1.8.0
androidx.test:runner:1.5.0"

for kind in main test; do
  out=$T/classes; list=$MAIN; [ $kind = test ] && out=$T/test-classes list=$TEST
  mkdir -p "$out" $T/aar/$kind
  for gav in $list; do
    IFS=: read -r g a v <<<"$gav"
    aar=$REPO/${g//.//}/$a/$v/$a-$v.aar
    [ -f "$aar" ] || mvn -q dependency:get -Dartifact="$gav:aar" -Dtransitive=false
    x=$T/aar/$kind/$a
    rm -rf "$x"; unzip -qo "$aar" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d "$out"; fi
  done
done

res=(); pkgs=()
for x in $T/aar/main/*/; do
  [ -d "$x/res" ] && res+=(-S "$x/res")
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
# aapt 1 with API 29: drop android:lStar (API 31), write aapt2's <id name="x"/> as <item name="x" type="id"/>.
{ grep -rl 'android:lStar' $T/aar/main/*/res || true; } | xargs -r sed -i '/android:lStar/d'
{ grep -rl '<id name=' $T/aar/main/*/res || true; } | xargs -r sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g'

rm -rf $T/r && mkdir -p $T/r
aapt package -f --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I $FW \
  -S src/main/res "${res[@]}" \
  -F $T/app.apk -m -J $T/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

rm $T/r/com/calrario/control/R.java    # the committed src/main/java/com/calrario/control/R.java wins
javac -nowarn --release 17 -d $T/classes $(find $T/r -name R.java)
