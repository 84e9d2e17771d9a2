#!/bin/sh
# Run by Maven (generate-sources): unpacks the support-library AARs that Maven copied to target/aars,
# puts their classes on the class path (the test AARs' apart, so that Surefire does not scan them),
# makes R with Debian's aapt, the resource apk and the Robolectric config, and the self-signed
# keystore that the TMDb stand-in serves HTTPS with.
set -e
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-aar-classes $T/generated-sources/r $T/unpacked
RES="" PKGS=""
for aar in $T/aars/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$T/unpacked/$(basename "$aar" .aar)
    out=$T/classes
    [ "$scope" = compile ] || out=$T/test-aar-classes
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        rm -rf $out/META-INF
    fi
    if [ -d "$dir/res" ]; then
        RES="$RES -S $dir/res"
    fi
    PKGS="$PKGS $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I $FW \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$PKGS"
mkdir -p $T/test-classes/com/android/tools $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.pelrarix.movieportal
PROPS
[ -f $T/tmdb-stub.p12 ] || keytool -genkeypair -noprompt -alias tmdb -keyalg RSA -keysize 2048 \
    -validity 3650 -dname CN=api.themoviedb.org -ext SAN=dns:api.themoviedb.org -storetype PKCS12 \
    -keystore $T/tmdb-stub.p12 -storepass changeit -keypass changeit 2>/dev/null
