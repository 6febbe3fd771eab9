#!/bin/bash
# Starts the program under Robolectric, as Android would, and acts on it as a user would.
#   ./start.sh [--map] [APP] [STEP ...]
# --map: start in the Maps v1 host (MOMLMapAppActivity) instead of the launcher.
# APP: "" for the bundled example, or a folder holding an app (its appinfo.xml), or an app-info
#      file inside such a folder. The folder is put where embed:/ reads (assets/app/).
# STEP: tap:ID  type:ID=TEXT  back  dialog:yes|dialog:no  gps:LAT,LON  wait:MS
# After each step the view tree, any dialog and the latest toast are printed; the screenshot is
# written to target/start/screen.png.
set -e
cd "$(dirname "$0")"
host=org.fenmevex.moml.framework.pub.core.MOMLAppActivity
if [ "$1" = "--map" ]; then host=org.fenmevex.moml.framework.pub.core.MOMLMapAppActivity; shift; fi
app="$1"; [ $# -gt 0 ] && shift
out=target/start
mvn -q -DskipTests test-compile dependency:build-classpath \
	-Dmdep.outputFile=$out/cp.txt -Dmdep.includeScope=test
apk=target/moml.apk
appInfo=""
if [ -n "$app" ]; then
	dir="$app"; file=appinfo.xml
	if [ -f "$app" ]; then dir=$(dirname "$app"); file=$(basename "$app"); fi
	rm -rf $out/assets && mkdir -p $out/assets
	cp -r src/main/assets/. $out/assets/
	mkdir -p $out/assets/app && cp -r "$dir"/. $out/assets/app/
	apk=$out/moml.apk
	aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml \
		-S src/main/res -A $out/assets \
		-I /usr/share/android-framework-res/framework-res.apk -F $apk
	appInfo="app/$file"
fi
mkdir -p $out/config/com/android/tools
cat > $out/config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=org.fenmevex.moml.framework
PROPS
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.useRealSpinnerSelection=true --add-opens java.base/java.io=ALL-UNNAMED -Dmoml.start.activity=$host \
	-cp "$out/config:target/test-classes:target/classes:$(cat $out/cp.txt):target/aar/monitor/classes.jar" \
	org.fenmevex.moml.start.Start "$appInfo" "$@"
