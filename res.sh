#!/bin/sh
# Run by antrun (args: <local repo> <offline>): fetches aars.txt's AARs, unpacks their classes into
# target/classes, runs aapt once for the app's and their resources (R for every package) and points
# Robolectric at the resulting apk.
set -e; T=$PWD/target; C=$T/classes; rm -rf $C $T/r; mkdir -p $C/META-INF $C/com/android/tools $T/r; S=; P=co.brivedex.imis.core.designsystem
A=$T/aar; mkdir -p $A; { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.8.1</version><configuration><stripVersion>true</stripVersion><prependGroupId>true</prependGroupId><outputDirectory>.</outputDirectory><artifactItems>'
  sed -n 's#^\([^:\#]*\):\([^:]*\):\([^:]*\)$#<artifactItem><groupId>\1</groupId><artifactId>\2</artifactId><version>\3</version><type>aar</type></artifactItem>#p' aars.txt
  echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > $A/pom.xml
mvn -q -B $([ "$2" = true ] && echo -o) -f $A/pom.xml -Dmaven.repo.local=$1 dependency:copy
for f in $A/*.aar; do d=${f%.aar}; n=${d##*/}; rm -rf $d; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] || continue; unzip -qo $j -x 'META-INF/*' -d $C 2>/dev/null || :
    unzip -qoj $j 'META-INF/*.kotlin_module' -d $d/km 2>/dev/null || :; done
  for m in $d/km/*.kotlin_module; do [ ! -f $m ] || cp $m $C/META-INF/$n-${m##*/}; done
  if [ -d $d/res ]; then S="$S -S $d/res" # aapt 1 knows <item type="id">, not <id>; API-29 framework lacks android:lStar
    V=$d/res/values/values.xml; [ ! -f $V ] || sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' -e '/"android:lStar"/d' $V; fi
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $P -J $T/r -F $T/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=co.brivedex.imis\n' \
  $T/app.ap_ $PWD/src/main/AndroidManifest.xml > $C/com/android/tools/test_config.properties
