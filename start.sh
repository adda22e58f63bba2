#!/usr/bin/env bash
# Starts the stand-in game server (stubs/java/kingserver) and the client (GMIDlet) in MicroEmulator's window.
# Without a display it runs under Xvfb (xvfb-run). Extra arguments go to MicroEmulator.
# The phone is 480x320 (the game lays its screens out for 480x320: LoginMenu, MapGridScreen, RoleCreateScreen ...).
set -eu
cd "$(dirname "$0")"
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
cp="target/classes:$(cat target/cp.txt)"
java -cp "$cp" kingserver.Main &
server=$!
trap 'kill $server 2>/dev/null' EXIT
sleep 1
if [ -z "${DISPLAY:-}" ]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
  xvfb-run -a java -cp "$cp" org.microemu.app.Main --resizableDevice 480 320 com.evrabex.king.Control.GMIDlet "$@"
else
  java -cp "$cp" org.microemu.app.Main --resizableDevice 480 320 com.evrabex.king.Control.GMIDlet "$@"
fi
