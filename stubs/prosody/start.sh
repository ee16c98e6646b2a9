#!/usr/bin/env bash
# Starts the stand-in for the app's XMPP server: Debian's prosody with prosody.cfg.lua beside this
# script, in the background, unless something already answers on 127.0.0.1:5222.
set -u
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
up && exit 0
mkdir -p /tmp/prosody-elneren/data
setsid nohup prosody --config "$cfg" -F >/tmp/prosody-elneren/stdout.log 2>&1 &
for i in $(seq 1 100); do up && exit 0; sleep 0.1; done
echo "prosody did not start; see /tmp/prosody-elneren/" >&2
exit 1
