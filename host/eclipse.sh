#!/bin/bash
# Runs com.fenvavio.utils in the Eclipse 4.31 IDE workbench made of the pinned Maven Central jars.
#   host/eclipse.sh bundles   (mvn package) fix the platform jars in target/plugins, pack the stand-in bundles
#   host/eclipse.sh start [-debug] [eclipse args...]   build if needed, then start the IDE on $DISPLAY
#   host/eclipse.sh test      (mvn verify) run the JUnit tests inside the started workbench, under Xvfb
#                             when no DISPLAY is set; TESTS=<regex> runs the matching test classes only
# CRT_INSTALL: the install folder the plug-in reads; unless it is set, target/crt_install is made.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD T=$ROOT/target PL=$ROOT/target/plugins BU=$ROOT/target/bundles

manifest() { if [ -d "$1" ]; then cat "$1/META-INF/MANIFEST.MF"; else unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null; fi \
  | tr -d '\r' | sed -e ':a;N;$!ba;s/\n //g'; }
bsn() { manifest "$1" | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p'; }

# The batik jars have no OSGi manifest: wrap them as the one bundle org.apache.batik.css that e4 css requires.
wrap_batik() {
  local IN="batik-css-1.17.jar batik-util-1.17.jar batik-constants-1.17.jar batik-i18n-1.17.jar batik-shared-resources-1.17.jar
            xmlgraphics-commons-2.9.jar xml-apis-ext-1.3.04.jar commons-logging-1.0.4.jar" W j p
  [ -f "$PL/batik-css-1.17.jar" ] || return 0
  W=$(mktemp -d)
  for j in $IN; do (cd "$W" && unzip -qqo "$PL/$j" -x 'META-INF/*' 2>/dev/null || true); done
  { printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\n'
    printf 'Bundle-Version: 1.17.0\nDynamicImport-Package: *\n'
    printf 'Export-Package: org.w3c.css.sac;version="1.3.0",\n org.w3c.css.sac.helpers;version="1.3.0"\n'
    for p in $(cd "$W" && find . -name '*.class' -printf '%h\n' | sed 's|^\./||; s|/|.|g' | sort -u); do
      case $p in org.w3c.css.sac|org.w3c.css.sac.helpers) ;; *) echo " ,$p;version=\"1.17.0\"";; esac; done
  } > "$W.mf"
  jar cfm "$PL/org.apache.batik.css-1.17.0.jar" "$W.mf" -C "$W" .
  for j in $IN; do rm -f "$PL/$j"; done
  rm -rf "$W" "$W.mf"
}

# commons-jxpath 1.3 imports javax.servlet*, org.jdom*, beanutils as mandatory: make them optional.
patch_jxpath() {
  local J="$PL/commons-jxpath-1.3.jar" W exp o
  [ -f "$J" ] && ! unzip -p "$J" META-INF/MANIFEST.MF | grep -q 'resolution:=optional' || return 0
  W=$(mktemp -d); (cd "$W" && unzip -qq "$J")
  exp=$(tr -d '\r' < "$W/META-INF/MANIFEST.MF" | sed -e ':a;N;$!ba;s/\n //g' | sed -n 's/^Export-Package: //p')
  { printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.commons.jxpath\nBundle-Version: 1.3.0\n'
    echo "Import-Package: javax.xml.parsers,javax.xml.transform,javax.xml.transform.dom,org.w3c.dom,"
    for o in javax.servlet javax.servlet.http javax.servlet.jsp org.apache.commons.beanutils org.jdom org.jdom.input; do echo " $o;resolution:=optional,"; done
    echo " org.apache.commons.jxpath;version=\"1.3\""
    echo "Export-Package: $(echo "$exp" | sed 's/,/,\n /g')"
  } > "$W.mf"
  rm "$W/META-INF/MANIFEST.MF" "$J"; jar cfm "$J" "$W.mf" -C "$W" .; rm -rf "$W" "$W.mf"
}

# Each stand-in in stubs/<name> becomes a bundle of its own: its META-INF, plugin.xml and files,
# with its classes taken from target/classes (compiled there with the plug-in, left out of its jar).
pack_stubs() {
  local d name W pkg
  rm -rf "$BU"; mkdir -p "$BU"
  for d in "$ROOT"/stubs/*/; do
    name=$(basename "$d"); W=$(mktemp -d)
    (cd "$d" && find . -path ./src -prune -o -type f ! -path ./META-INF/MANIFEST.MF -print | xargs -r cp --parents -t "$W")
    for pkg in $(manifest "$d" | sed -n 's/^Export-Package: *//p' | tr ',' '\n' | sed 's/;.*//; s/ //g; s|\.|/|g'); do
      mkdir -p "$W/$pkg"; cp "$T/classes/$pkg"/*.class "$W/$pkg/"
    done
    jar cfm "$BU/$name.jar" "$d/META-INF/MANIFEST.MF" -C "$W" .
    rm -rf "$W"
  done
  cp "$T"/com.fenvavio.utils-*.jar "$BU/"
}

# The folder layout Utils' *Home lookups read; tools/bin points at the ARM toolchain where it is installed.
install_folder() {
  if [ -z "${CRT_INSTALL:-}" ]; then
    export CRT_INSTALL=$T/crt_install
    mkdir -p "$CRT_INSTALL"/{bin,tools/bin,buildtools,Data,Wizards,Examples}
    mkdir -p "$CRT_INSTALL/pages"; echo '<html><body><p>Welcome (placeholder page)</p></body></html>' > "$CRT_INSTALL/pages/registered.htm"
    for t in objcopy c++filt; do
      if command -v arm-none-eabi-$t >/dev/null; then ln -sf "$(command -v arm-none-eabi-$t)" "$CRT_INSTALL/tools/bin/"; fi
    done
  fi
}

config() {   # config.ini for the run folder $1 with the extra bundles $2...
  local C=$1/config f b e entries=(); shift
  rm -rf "$C"; mkdir -p "$C"
  for f in "$PL"/*.jar "$BU"/*.jar "$@"; do
    b=$(bsn "$f" || true)
    case "$b" in
      ""|org.eclipse.osgi|org.eclipse.equinox.launcher|org.eclipse.equinox.launcher.*) continue ;;
      org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) e="reference:file:$f@2:start" ;;
      org.eclipse.core.runtime) e="reference:file:$f@4:start" ;;
      *) e="reference:file:$f" ;;
    esac
    entries+=("$e")
  done
  { echo "osgi.bundles=$(IFS=,; echo "${entries[*]}")"
    echo "osgi.bundles.defaultStartLevel=4"
    echo "osgi.configuration.cascaded=false"
    echo "eclipse.product=com.fenvavio.product.product"
    echo "eclipse.application=org.eclipse.ui.ide.workbench"
    echo "osgi.splashPath=file:$BU/product.jar"
  } > "$C/config.ini"
}

launch() {   # run folder, then arguments for Eclipse
  local R=$1 p=$((49152 + RANDOM % 16000)); shift
  # the software-package start-up job downloads from a port of this machine that is free at start (the tests serve it)
  while (exec 3<>/dev/tcp/127.0.0.1/$p) 2>/dev/null; do p=$((49152 + RANDOM % 16000)); done
  ${TIMEOUT:-} java --add-modules=ALL-SYSTEM -Dcom.fenvavio.utils.softwarePackageUrl=http://127.0.0.1:$p/ ${HOST_JAVA_OPTS:-} -Dosgi.framework=file:"$(ls "$PL"/org.eclipse.osgi-*.jar)" \
    -jar "$(ls "$PL"/org.eclipse.equinox.launcher-*.jar)" -configuration "file:$R/config" -data "$R/ws" -consoleLog "$@"
}

case "${1:-}" in
  bundles)
    wrap_batik; patch_jxpath; pack_stubs ;;
  start)
    shift
    if [ ! -d "$BU" ] || [ -n "$(find src stubs META-INF plugin.xml -newer "$BU" -print -quit)" ]; then
      mvn -B -q -DskipTests package
    fi
    install_folder
    R=$T/run; rm -rf "$R/ws"; config "$R"
    # the splash (the product's splash.bmp) needs the native launcher library
    unzip -qqo -j "$PL"/org.eclipse.equinox.launcher.gtk.linux.*.jar 'eclipse_*.so' -d "$T/launcher"
    args=(--launcher.library "$(ls "$T"/launcher/eclipse_*.so)" -showsplash)
    if [ "${1:-}" = -debug ]; then shift; args+=(-debug "$ROOT/.options"); fi
    launch "$R" "${args[@]}" "$@" ;;
  test)
    install_folder
    R=$T/host-tests; rm -rf "$R"; mkdir -p "$R"
    export DEBUGLOG=$R/debug.log   # the log file DebugLogging.getLog("DEBUGLOG") writes in the tests
    config "$R" "$T/test-classes"
    xvfb=""
    if [ -z "${DISPLAY:-}" ]; then
      n=$(mktemp); Xvfb -displayfd 3 -screen 0 1280x1024x24 -nolisten tcp 3>"$n" >/dev/null 2>&1 & xvfb=$!
      for i in $(seq 100); do [ -s "$n" ] && break; sleep 0.1; done
      export DISPLAY=:$(cat "$n"); rm -f "$n"
    fi
    set +e
    HOST_JAVA_OPTS="${HOST_JAVA_OPTS:-} -Duser.home=$R/home -Dhost.tests.result=$R/result.txt -Dhost.tests=${TESTS:-.*}" TIMEOUT="timeout 1500" \
      launch "$R" -debug "$ROOT/.options" 2>&1 | tee "$R/console.log"
    [ -n "$xvfb" ] && kill $xvfb
    set -e
    [ -f "$R/result.txt" ] || { echo "host tests: no result (see $R/console.log)"; exit 1; }
    cat "$R/result.txt"
    grep -q ' 0 failed' "$R/result.txt" ;;
  *) sed -n '2,6p' "$0"; exit 2 ;;
esac
