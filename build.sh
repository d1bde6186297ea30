#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs of target/aar into target/classes and compiles
# src/main/res with the AARs' resources into target/app.ap_ with Debian's aapt, the app's ids pinned
# to R.java by a generated public.xml; writes Robolectric's pointer to that package.
set -eu
t=target
rm -rf $t/x $t/gen $t/pub
mkdir -p $t/classes $t/x $t/gen $t/pub/values $t/test-classes/com/android/tools
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=$t/x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ] && [ -f "$d/R.txt" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# aapt 10 knows neither android:lStar nor <id name=".."/>.
find $t/x -path '*/res/values*' -name '*.xml' -exec sed -i -e '/android:lStar/d' \
  -e 's/<id name=/<item type="id" name=/' {} +
{
  echo '<resources>'
  awk '/final class/ { type = $5 }
    /static int/ { name = $4; if (type == "style") gsub("_", ".", name); sub(";", "", $6)
      printf "<public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, $6 }' \
    src/main/java/com/lordarel/app/R.java
  echo '</resources>'
} > $t/pub/values/public.xml
# aapt 10 (API 29) rejects the manifest attributes that came later.
sed -E 's/ android:(dataExtractionRules|localeConfig)="[^"]*"//' src/main/AndroidManifest.xml > $t/AndroidManifest.xml
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --non-constant-id -M $t/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S $t/pub "${res[@]}" \
  --extra-packages "$extra" -F $t/app.ap_ -m -J $t/gen
rm $t/gen/com/lordarel/app/R.java
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
printf "android_resource_apk=$PWD/$t/app.ap_\nandroid_merged_manifest=$PWD/src/main/AndroidManifest.xml\n" > $t/test-classes/com/android/tools/test_config.properties
