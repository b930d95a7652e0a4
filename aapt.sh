# Puts the AARs' classes on the class paths, then makes R and the resource apk that Robolectric reads.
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
