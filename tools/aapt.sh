#!/usr/bin/env bash
# Maven's initialize step (pom.xml): unzips the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes on the class paths and makes R with Debian's aapt, as the Android
# Gradle plugin would. The app's R goes to generated-sources/r-app, the libraries' R to r.
set -e
cd "$(dirname "$0")/.."
t=target g=target/generated-sources
rm -rf $t/aar-x $g/r $g/r-app
mkdir -p $t/aar-x $t/classes $t/test-classes $g/r $g/r-app/com/bratedex/poison
res=() pkgs=()
for a in $t/aar/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    case $a in */monitor-*|*/espresso-idling-resource-*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $out
    done
    if [ -d "$d/res" ]; then
        # aapt v1 can't read <id name=""/>, format= on android: attrs, nor a forward "@id/
        find "$d/res" -name '*.xml' -exec sed -i -E \
            -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/(<attr name="android:[^"]*")\s+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*"\s+(name="android:)/<attr \1/g' {} +
        find "$d/res" -type f \( -path '*/layout*' -o -path '*/xml*' -o -path '*/menu*' \) |
            xargs -r sed -i 's/"@id\//"@+id\//g'
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" -J $g/r -F $t/resources.ap_
mv $g/r/com/bratedex/poison/R.java $g/r-app/com/bratedex/poison/
