#!/usr/bin/env bash
# Builds the stand-in for the INTL core's native library (stubs/native/intl_core.c) with gcc and the
# JDK's JNI headers into target/native/libintlcore.so (run by Maven; tests and examples put
# target/native on java.library.path).
set -euo pipefail
cd "$(dirname "$0")/.."
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/intl_core.c -o target/native/libintlcore.so
