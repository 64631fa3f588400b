#!/bin/bash
# Run by the build (pom.xml, phase generate-sources) from the project's root.
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes; test-only AARs into target/test-classes), and links the app's
# resources with theirs through Debian's aapt: R into target/generated-sources/r, the resource
# table and assets into target/resources.ap_ (read by Robolectric, see test_config.properties).
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FRAMEWORK ] || {
	echo "aapt and $FRAMEWORK are needed: apt-get install -y aapt android-framework-res" >&2
	exit 1
}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes

resources=()
packages=()
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
	[ -f "$aar" ] || continue
	name=$(basename "$aar" .aar)
	dir=$T/aar/$name
	[ -d "$dir" ] && continue
	classes=$T/classes
	[ -f $T/aars/main/$name.aar ] || classes=$T/test-classes
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -d $classes -x 'META-INF/*'
	done
	[ $classes = $T/classes ] && [ -d "$dir/res" ] || continue
	# aapt v1 does not know <id name="x"/> in values
	grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g'
	resources+=(-S "$dir/res")
	packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
done

app=()
[ -d src/main/res ] && app+=(-S src/main/res)
[ -d src/main/assets ] && app+=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${app[@]}" "${resources[@]}" \
	-I $FRAMEWORK -J $T/generated-sources/r ${extra:+--extra-packages $extra} -F $T/resources.ap_
