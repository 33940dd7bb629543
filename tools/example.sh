#!/usr/bin/env bash
# Runs one example/ class (the host's part of a part of the project) under Robolectric.
# Usage: bash tools/example.sh <fully qualified example class>
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test-compile exec:java -Dexec.mainClass=org.junit.runner.JUnitCore -Dexec.classpathScope=test \
  -Dexec.args="$1" -Drobolectric.usePreinstrumentedJars=false
