#!/usr/bin/env bash
# Starts the stand-in company server (stubs/server) on 127.0.0.1.
# Usage: tools/server.sh [port] [work-dir]   (defaults: 8080, run-output/server: what the app sends is kept there)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B -o test-compile 2>/dev/null || mvn -q -B test-compile
mvn -q -B -o dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/host-cp.txt >/dev/null
exec java -cp "target/test-classes:$(cat target/host-cp.txt)" stubserver.StubServer "${1:-8080}" stubs/server/data "${2:-run-output/server}"
