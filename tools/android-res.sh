#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): puts the AAR libraries to use and makes R.
#   main: unzips each AAR of target/aar/main, adds its classes to target/classes, then runs
#         aapt over the app's res/ and the AARs' res/ to write R.java for the app and every
#         library package, and the resource apk that Robolectric reads.
#   test: unpacks the classes of the test-only AARs (target/aar/test) to target/test-aar-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() { # $1 = folder of AARs in repository layout, $2 = class folder
  mkdir -p "$2"
  find "$t/aar/$1" -name '*.aar' | sort | while read -r aar; do
    d="$t/aars/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qqo "$j" -d "$2" -x 'META-INF/*'; done
    echo "$aar=$d"
  done
}
case "$1" in
main)
  dirs=$(unpack main "$t/classes")
  res=() pkgs=()
  for e in $dirs; do
    d=${e#*=}
    [ -s "$d/R.txt" ] || continue
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    # AndroidX 1.0.0 repeats the support 28 resources, which aapt refuses twice
    case "${e%%=*}" in */androidx/*) continue ;; esac
    [ -d "$d/res" ] && res+=(-S "$d/res")
  done
  mkdir -p "$t/generated-sources/r"
  extra=$(IFS=:; echo "${pkgs[*]}")
  assets=() && [ -d src/main/assets ] && assets=(-A src/main/assets)
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" "${assets[@]}" \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
  ;;
test)
  unpack test "$t/test-aar-classes" > /dev/null
  ;;
esac
