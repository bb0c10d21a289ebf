#!/bin/bash
# Puts the AARs' classes on the class paths with R classes of their own ids,
# and compiles the library's resources with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
r=target/generated-sources/r
mkdir -p target/classes $r
for aar in target/aar/*.aar; do
    dir=target/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
    [ -s "$dir/R.txt" ] && echo "$package" > "$dir/package"
done
# Each id name gets one value of its own; other ints are 0; styleables stay as they are.
awk -v out=$r '
FNR == 1 { package = ""; getline package < (substr(FILENAME, 1, length(FILENAME) - 5) "package") }
{ types[package, $2] = 1; packages[package] = 1 }
$1 == "int" && $2 == "id" { if (!($3 in ids)) ids[$3] = 2130706432 + 1048576 + n++; value = ids[$3] }
$1 == "int" && $2 != "id" { value = ($2 == "styleable") ? $4 : 0 }
$1 == "int" { body[package, $2] = body[package, $2] "public static int " $3 " = " value ";\n" }
$1 == "int[]" { $1 = $2 = ""; sub(/^ +/, ""); sub(/ /, " = "); body[package, "styleable"] = body[package, "styleable"] "public static int[] " $0 ";\n" }
END {
    for (p in packages) {
        dir = out "/" p; gsub(/\./, "/", dir); system("mkdir -p " dir); file = dir "/R.java"
        print "package " p ";\npublic final class R {" > file
        for (k in types) { split(k, pt, SUBSEP); if (pt[1] == p) print "public static final class " pt[2] " {\n" body[k] "}" > file }
        print "}" > file
    }
}' $(for f in target/aar/*/package; do echo "${f%package}R.txt"; done)
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J $r
