#!/usr/bin/env bash
# The backend stand-in (stubs/server) for the tests and the start command. Everything it makes goes to
# ${BUILD_DIR:-target}/stub-server.
# STUB_IP picks the loopback address it serves on (default 127.0.0.1), so that several build folders can
# each run one.
#   setup: the hosts file (every host name in src/main/java -> STUB_IP), a self-signed certificate for
#          them (server.p12) and the trust store truststore.p12 (password changeit), remade only when the
#          names change; and the compiled server.
#   start: runs it in the background (HTTPS 127.0.0.1:443, HTTP :80) and waits until it listens.
#          SMS codes go to sms-outbox.txt, one "<time> <phone> <code>" line each.
#   stop:  ends the server that start began.
set -euo pipefail
cd "$(dirname "$0")/.."
dir=${BUILD_DIR:-target}/stub-server
ip=${STUB_IP:-127.0.0.1}
mkdir -p "$dir"
case ${1:-} in
setup)
  names=$({ grep -rhoE "https?://[a-zA-Z0-9.-]+" src/main/java | sed -E 's#^https?://##'; echo www.assist.example; } | grep '\.' | sort -u)
  if [ ! -f "$dir/truststore.p12" ] || [ "$ip $names" != "$(cat "$dir/names" 2>/dev/null)" ]; then
    rm -f "$dir/server.p12" "$dir/truststore.p12"
    { echo "127.0.0.1 localhost"; for n in $names; do echo "$ip $n"; done; } > "$dir/hosts"
    san=$(for n in $names localhost; do printf 'dns:%s,' "$n"; done)ip:127.0.0.1
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=$san" \
      -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -rfc -alias stub -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.crt"
    keytool -importcert -noprompt -alias stub -file "$dir/server.crt" -keystore "$dir/truststore.p12" \
      -storetype PKCS12 -storepass changeit
    echo "$ip $names" > "$dir/names"
  fi
  if [ ! -f "$dir/classes/StubServer.class" ] || [ -n "$(find stubs/server -newer "$dir/classes/StubServer.class")" ]; then
    rm -rf "$dir/classes"
    javac -encoding UTF-8 -d "$dir/classes" stubs/server/*.java
  fi
  ;;
start)
  : > "$dir/sms-outbox.txt"
  java -Dsun.net.httpserver.nodelay=true -Dstub.ip="$ip" -Dstub.keystore="$dir/server.p12" -Dstub.data=stubs/server/catalogue.txt \
    -Dstub.sms.outbox="$dir/sms-outbox.txt" -cp "$dir/classes" StubServer < /dev/null > "$dir/server.log" 2>&1 &
  pid=$!
  echo $pid > "$dir/server.pid"
  for _ in $(seq 150); do
    if grep -q listening "$dir/server.log"; then exit 0; fi
    kill -0 $pid 2>/dev/null || break
    sleep 0.2
  done
  echo "stub server did not start:" >&2
  cat "$dir/server.log" >&2
  kill $pid 2>/dev/null || true
  rm -f "$dir/server.pid"
  exit 1
  ;;
stop)
  if [ -f "$dir/server.pid" ]; then
    pid=$(cat "$dir/server.pid")
    rm -f "$dir/server.pid"
    kill "$pid" 2>/dev/null || true
    for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
  fi
  ;;
*)
  echo "usage: $0 setup|start|stop" >&2
  exit 2
  ;;
esac
