#!/usr/bin/env bash
# README's start command: builds the app, then starts it in Robolectric (the Application from the
# manifest, then the launcher activity) and runs the steps of a script against the screen in front.
# Usage: tools/start.sh [script-file]   (KEEP=1 keeps the app's files from the last run)
# Output: the texts of each screen on stdout, screenshots and the app's files under run-output/.
set -euo pipefail
cd "$(dirname "$0")/.."
script=$(mktemp); [ $# -gt 0 ] && cp "$1" "$script"; echo "shot start" >> /dev/null
[ -s "$script" ] || echo "shot start" > "$script"
mvn -q -B -o test-compile 2>/dev/null || mvn -q -B test-compile
mvn -q -B -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host-cp.txt >/dev/null
mkdir -p run-output; [ "${KEEP:-0}" = 1 ] || rm -rf run-output/state
total=$(wc -l < "$script"); from=0
while :; do
  java -Djava.security.manager=allow --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dhost.script="$script" \
    -Dhost.from=$from -Dhost.out=run-output -cp "target/test-classes:target/classes:$(cat target/host-cp.txt)" \
    org.junit.runner.JUnitCore host.AppHost 2>run-output/host-stderr.log | grep -avE '^(JUnit version|\.|Time: )' || true
  next=$(cat run-output/next-step 2>/dev/null || echo "$total")
  [ "$next" -lt "$total" ] || break
  from=$next
done
