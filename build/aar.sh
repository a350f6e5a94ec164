#!/bin/sh
# Unpacks the AARs that Maven copied to target/aars (their classes go to target/classes) and runs
# aapt once over the app's resources and theirs: it writes R for the app and for each library
# package, and target/resources.ap_ for Robolectric.
set -e
cd target
rm -rf aar && mkdir -p aar classes generated-sources/r
res=""
packages=""
for file in aars/*.aar; do
	dir=aar/$(basename "$file" .aar)
	unzip -qo "$file" -d "$dir"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		if [ -f "$jar" ]; then unzip -qo "$jar" -d classes; fi
	done
	if [ -n "$(ls "$dir/res" 2>/dev/null)" ]; then
		# aapt 1 does not read <id name="x"/>
		find "$dir/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
		res="$res -S $dir/res"
		packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
	fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
	-I /usr/share/android-framework-res/framework-res.apk -A ../src/main/assets \
	-J generated-sources/r -F resources.ap_ --extra-packages "${packages#:}" -S ../src/main/res $res
