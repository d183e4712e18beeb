# Unpacks the AARs' classes (paths given by antrun) into target/classes; aapt makes R and packs res and assets.
cd target && mkdir -p gen && for a; do unzip -qop $a classes.jar >c.jar; unzip -qod classes c.jar; done
aapt package -f -m -J gen -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -F res.apk
