#!/usr/bin/env bash
# The start command: runs the real MainApplication and the launcher activity under Robolectric against the
# stand-in server, prints the screen it lands on and saves target/start.png.
cd "$(dirname "$0")/.."
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "$@"
