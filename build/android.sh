#!/bin/bash
# Build step for Maven: unpacks the AARs that target/aar holds, compiles the resources with
# Debian's aapt (the resource package that Robolectric reads and the libraries' R classes), and
# makes the stand-in's certificate and the hosts file that send the app's hosts to this machine.
# Arguments: the target folder, keytool, the key store's password.
set -e
T=$1; KEYTOOL=$2; PASS=$3
cd "$(dirname "$0")/.."
RES=(); PKGS=()
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for aar in "$T"/aar/all/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar/unpacked/$name"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    if [ -f "$T/aar/main/$name.aar" ]; then out="$T/classes"; else out="$T/test-classes"; fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ]; then
        # aapt v1 rejects the <id name=.../> shorthand and attributes newer than its framework.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
            -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' {} +
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_" \
    -J "$T/generated-sources/r" --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
# The app's own R.java is a source of the project.
rm -f "$T/generated-sources/r/com/example/antistorm2/R.java"

rm -f "$T/stub.p12"
"$KEYTOOL" -genkeypair -alias stub -keyalg RSA -validity 3650 -storetype PKCS12 \
    -keystore "$T/stub.p12" -storepass "$PASS" -dname CN=antistorm.eu \
    -ext SAN=dns:antistorm.eu,dns:danepubliczne.imgw.pl 2>/dev/null
printf '127.0.0.1 antistorm.eu danepubliczne.imgw.pl\n127.0.0.1 localhost\n' > "$T/hosts"
