#!/usr/bin/env bash
# Builds the app and runs every test; installs the Debian packages it needs when they are missing.
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
mvn -B test "$@"
