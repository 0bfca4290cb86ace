#!/usr/bin/env bash
# Stand-in: starts the chat push server (Debian's prosody, installed when missing) on 127.0.0.1:5222
# for the domain "xmpp-client", once per machine, and gives it an account for each employee in
# stubs/data/employees.json with the password that AgentChat.checkLoginXMPP derives (the plain id),
# and one, "chatserver", that the chat stand-in sends its pushes from.
#   start.sh                    start (or keep) the server and make the accounts
#   start.sh account ID PASS    (re)set one account's password
set -e
cd "$(dirname "$0")"
config="$PWD/prosody.cfg.lua"
employees="$PWD/../data/employees.json"
run=/tmp/hrchat-xmpp
if ! command -v prosody >/dev/null; then
  apt-get update -qq && apt-get install -y -qq prosody
  service prosody stop >/dev/null 2>&1 || true
fi
mkdir -p "$run/data"
cd "$run"
if [ "$1" = account ]; then
  prosodyctl --config "$config" register "$2" xmpp-client "$3" >/dev/null
  exit
fi
if ! { [ -f data/prosody.pid ] && kill -0 "$(cat data/prosody.pid)" 2>/dev/null; }; then
  prosody --config "$config" -D
fi
for id in $(grep -o '"empId": *"[^"]*"' "$employees" | sed 's/.*"\([^"]*\)"$/\1/') chatserver; do
  prosodyctl --config "$config" register "$id" xmpp-client "$id" >/dev/null
done
for i in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit
  sleep 0.2
done
echo "prosody did not start; see $run/data/prosody.err" >&2
exit 1
