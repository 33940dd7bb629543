#!/usr/bin/env bash
# Runs one example/ class (the host's part of a part of the project) under Robolectric, in a JVM
# of its own whose name lookups go to tools/hosts only (this machine, and the latency service's
# host mapped to its stand-in).
# Usage: bash tools/example.sh <fully qualified example class>
set -euo pipefail
cd "$(dirname "$0")/.."
exec mvn -B -q test-compile exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  "-Dexec.args=-Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=$PWD/tools/hosts -Djava.library.path=$PWD/target/native -cp %classpath org.junit.runner.JUnitCore $1"
