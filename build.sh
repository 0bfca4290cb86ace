#!/usr/bin/env bash
# Builds the app and runs every test; installs the Debian packages it needs when they are missing
# and starts the chat push server (stubs/xmpp/start.sh).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
bash stubs/xmpp/start.sh
mvn -B test "$@"
