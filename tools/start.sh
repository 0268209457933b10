#!/usr/bin/env bash
# Starts the backend stand-in (stubs/) on this machine, then the app under Robolectric pointed at it.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8089}
mvn -B -q test-compile
java -cp "target/test-classes:$(find ~/.m2/repository/com/google/code/gson/gson/2.8.5 -name '*.jar')" \
  com.renromex.attendance.stub.BackendStub "$port" stubs/data.json &
server=$!
trap 'kill $server' EXIT
mvn -B -q surefire:test -Dtest=StartApp -Dattendance.server="http://127.0.0.1:$port/"
