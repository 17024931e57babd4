#!/usr/bin/env bash
# Plays the Android build's part for Maven: unpacks the AARs that maven-dependency-plugin copied to
# target/aars (their classes into target/classes, as an APK carries them), packages the app's manifest
# and resources with the libraries' ones through Debian's aapt into target/resources.ap_, writes one
# small R class per library package, and points Robolectric at the packaged resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install aapt android-framework-res" >&2; exit 1; }
stamp=$T/aar/.done
if [ ! -f "$stamp" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$stamp" | head -1)" ]; then
  rm -rf "$T/aar" "$T/r-app" "$T/generated-sources/r"
  mkdir -p "$T/aar" "$T/classes" "$T/r-app" "$T/generated-sources/r" "$T/assets"
  resdirs=()
  for aar in "$T"/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' \
        'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' 'META-INF/versions/*/module-info.class'
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 10 reads neither <id name=".."/> in values files, nor a format on android: attrs in
      # styleables, nor "@id/" for an id that the file itself brings.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
        -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" \(name="android:\)/<attr \1/g' {} +
      find "$d/res" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
        -exec sed -i 's/"@id\//"@+id\//g' {} +
      resdirs+=(-S "$d/res")
    fi
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res \
    "${resdirs[@]}" -I "$FRAMEWORK" -J "$T/r-app" --output-text-symbols "$T/r-app" -F "$T/resources.ap_" \
    --min-sdk-version 21 --target-sdk-version 34
  # One R class per library package with that library's own names and the ids aapt gave them; the
  # app's own R is the committed one.
  for d in "$T"/aar/*/; do
    [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != com.example.moddio ] || continue
    echo "$pkg $d/R.txt"
  done | sort | awk -v out="$T/generated-sources/r" -v all="$T/r-app/R.txt" '
    BEGIN { while ((getline line < all) > 0) { split(line, f, " "); key = f[2] " " f[3];
              v = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[key] = v; kind[key] = f[1] } }
    function flush() { if (pkg == "") return; path = pkg; gsub(/\./, "/", path); path = out "/" path;
      system("mkdir -p " path); file = path "/R.java";
      print "package " pkg ";\n\npublic final class R {" > file
      for (t in types) { print "  public static final class " t " {" > file; print types[t] > file; print "  }" > file }
      print "}" > file; close(file); delete types; delete seen }
    { if ($1 != pkg) { flush(); pkg = $1 }
      while ((getline line < $2) > 0) { split(line, f, " "); key = f[2] " " f[3];
        if (!(key in val) || (key in seen)) continue; seen[key] = 1
        v = val[key]; if (kind[key] == "int[]") { gsub(/[{}]/, "", v); v = "{" v "}" }
        types[f[2]] = types[f[2]] "    public static " kind[key] " " f[3] " = " v ";\n" }
      close($2) }
    END { flush() }'
  touch "$stamp"
fi
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.example.moddio
EOF
