#!/bin/sh
# Builds the app, then runs its tests under Robolectric.
set -e
T=target; D=$T/dependency; C=$T/classes; P=$T/package/capacitor/src/main
dep() { echo "<dependency><groupId>$1</groupId><artifactId>$2</artifactId><version>$3</version>${4:+<type>$4</type>}</dependency>"; }
cat > pom.xml <<POM
<project><modelVersion>4.0.0</modelVersion><groupId>tw.zenrinia</groupId><artifactId>backrooms</artifactId><version>1</version><dependencies>
$(dep androidx.appcompat appcompat 1.4.2 aar)
$(dep androidx.coordinatorlayout coordinatorlayout 1.2.0 aar)
$(dep androidx.webkit webkit 1.12.1 aar)
$(dep org.apache.cordova framework 10.1.1 aar)
$(dep org.robolectric android-all 14-robolectric-10818077)
$(dep org.robolectric robolectric 4.18.1)
$(dep junit junit 4.13.2)
</dependencies></project>
POM
mkdir -p $T/r
(cd $T && tar xzf $(npm pack -q @capacitor/android@6.2.1))
mvn -q dependency:copy-dependencies
S=; X=com.getcapacitor.android
for a in $D/*.aar; do
  n=${a%.aar}; unzip -qo $a -d $n; unzip -qo $n/classes.jar -d $C
  [ -d $n/res ] && S="$S -S $n/res"
  X=$X:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $n/AndroidManifest.xml)
done
find $D -path '*/values*.xml' -exec sed -i 's/<id name=\("[^"]*"\)[^>]*>/<item type="id" name=\1\/>/' {} +
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $P/res $S -A src/main/assets -A $P/assets \
  -I $D/android-all-*.jar -J $T/r -F $T/app.ap_ --extra-packages $X
rm $T/r/tw/zenrinia/backrooms/R.java
javac -d $C -cp "$C:$D/*" $(find $T/r $P/java -name '*.java')
mvn test -Dmaven.compiler.source=17 -Dmaven.compiler.target=17
