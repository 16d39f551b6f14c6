#!/usr/bin/env bash
# Android steps for a plain-Maven build; run by exec-maven-plugin in generate-sources.
#  1. unpacks every AAR dependency (lists written by dependency:build-classpath) and puts its
#     classes.jar (+ libs/*.jar) on Maven's class path: compile/runtime-scope AARs -> target/classes,
#     test-scope AARs (androidx.test:monitor ...) -> target/test-classes
#  2. compiles app + library resources with aapt (v1) into target/resources.ap_ and R.java;
#     each library package gets a tiny R whose inner classes extend the app's R classes
#  3. writes com/android/tools/test_config.properties so Robolectric loads those binary resources
# An AAR whose POM asks for the old support library (android.support.*) is first rewritten to the
# AndroidX names by jetifier, found on JETIFIER_CLASSPATH.
# usage: android-prepare.sh TARGET_DIR FRAMEWORK_RES_APK MANIFEST RES_DIR [ASSETS_DIR [JETIFIER_CLASSPATH]]
set -euo pipefail
T=$(realpath -m "$1"); FRAMEWORK=$2; MANIFEST=$(realpath "$3"); RES=$(realpath "$4"); ASSETS=${5:-}
JETIFIER_CP=${6:-}
GEN=$T/generated-sources/aapt
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$GEN"; mkdir -p "$T/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
main=$(tr ':' '\n' < "$T/aar-main.txt"); all=$(tr ':' '\n' < "$T/aar-test.txt")

jetify() {
  cat > "$T/Jetify.java" <<'JAVA'
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;
import java.io.File;
import java.util.Set;

public class Jetify {
    public static void main(String[] args) {
        Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(), false, false,
                false, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS())
            .transform2(Set.of(new FileMapping(new File(args[0]), new File(args[1]))), true, false);
    }
}
JAVA
  java -cp "$JETIFIER_CP" "$T/Jetify.java" "$1" "$2"
}

libres=(); pkgs=(); i=0
for aar in $all; do
  i=$((i+1)); d=$T/aar/$(printf %03d $i)-$(basename "$aar" .aar)
  src=$aar
  if grep -qs '<groupId>com.android.support</groupId>' "${aar%.aar}.pom"; then
    src=$T/jetified/$(basename "$aar")
    [ -f "$src" ] || { mkdir -p "$T/jetified"; jetify "$aar" "$src"; }
  fi
  mkdir -p "$d"; unzip -qo "$src" -d "$d"
  if grep -qxF "$aar" <<< "$main"; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  [ "$out" = "$T/classes" ] || continue
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that aapt v1 rejects: <id name=".."/>, format="" on android: attrs,
    # and forward references to ids ("@id/x" before "@+id/x")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    libres+=(-S "$d/res")
  fi
done

app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
assets=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && assets=(-A "$ASSETS")
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES" "${libres[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -F "$T/resources.ap_" -J "$GEN"

appR=$GEN/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
types=$(sed -n 's/^ *public static class \([A-Za-z0-9_]*\).*/\1/p' "$appR")
# the project's own packages that import a package-less R over the same table
pkgs+=(com.google.android.ads.consent unnamed)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  f=$GEN/${p//.//}/R.java; mkdir -p "$(dirname "$f")"
  { echo "package $p;"; echo "public final class R {"
    for c in $types; do echo "  public static final class $c extends $app.R.$c {}"; done
    echo "}"; } > "$f"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$app
PROPS
echo "android-prepare: $(wc -w <<< "$all") AARs, ${#pkgs[@]} library packages, resources -> $T/resources.ap_"
