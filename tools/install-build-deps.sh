#!/usr/bin/env bash
# Debian packages the Maven build and the runs need besides the JDK and Maven: aapt (Android 10's
# Asset Packaging Tool), the Android 10 framework resources it links against, unzip, ping
# (iputils-ping) and gcc. Installs only what is missing.
set -euo pipefail
need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v ping >/dev/null || need+=(iputils-ping)
command -v gcc >/dev/null || need+=(gcc)
if [ ${#need[@]} -gt 0 ]; then
  SUDO=""; [ "$(id -u)" -eq 0 ] || SUDO=sudo
  $SUDO apt-get update -q
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -q --no-install-recommends "${need[@]}"
fi
aapt version
