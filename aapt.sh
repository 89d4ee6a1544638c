#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unpacks the support-library AARs, puts their
# classes on the class path (target/classes) and makes the R classes and resources.ap_ with aapt.
set -e
aars=$1; classes=$2; gen=$3; target=$4
res=""; pkgs=""
mkdir -p "$classes" "$gen"
for f in "$aars"/*.aar; do
	d=${f%.aar}
	if [ ! -d "$d" ]; then
		mkdir -p "$d"
		(cd "$d" && jar xf "$f")
		(cd "$classes" && jar xf "$d/classes.jar" && for j in "$d"/libs/*.jar; do [ -f "$j" ] && jar xf "$j"; done; rm -rf META-INF)
	fi
	[ -d "$d/res" ] && res="$res -S $d/res"
	if [ -s "$d/R.txt" ]; then
		pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
	fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	-J "$gen" -F "$target/resources.ap_" --extra-packages "${pkgs#:}"
