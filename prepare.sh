# Puts the AARs' classes on the class paths, makes R and the resource apk that Robolectric reads, and the sign-in
# stand-in's certificate, trust store and host file.
set -e
T=$PWD/target
res=() packages=
mkdir -p $T/classes $T/generated-sources/r $T/android $T/test-classes/com/android/tools
for aar in $T/aar/*.aar; do
    x=$T/aar/x/$(basename $aar .aar)
    mkdir -p $x && (cd $x && jar xf $aar)
    for j in $x/classes.jar $x/libs/*.jar; do [ -f $j ] && (cd $T/classes && jar xf $j); done
    [ -d $x/res ] && res+=(-S $x/res) && packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets --extra-packages ${packages#:} -J $T/generated-sources/r -F $T/android/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.velnorex.android.exoplayer2.tvmaxplay\n' \
    $PWD/src/main/AndroidManifest.xml $T/android/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
if [ ! -f $T/trust.p12 ]; then
    keytool -genkeypair -keystore $T/stub.p12 -storepass changeit -alias stub -keyalg RSA -dname CN=api.service.example -ext SAN=dns:api.service.example
    keytool -exportcert -keystore $T/stub.p12 -storepass changeit -alias stub -file $T/stub.crt
    keytool -importcert -noprompt -keystore $T/trust.p12 -storepass changeit -alias stub -file $T/stub.crt
fi
printf '127.0.0.1 localhost api.service.example\n::1 localhost\n' > $T/hosts
