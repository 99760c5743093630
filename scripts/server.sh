#!/usr/bin/env bash
# Starts or stops the shop server's stand-in (stubs/server) on 127.0.0.1:443 with a certificate of
# its own, made here once; target/certs also gets the hosts file and trust store that the test
# JVM is pointed at (pom.xml, surefire's argLine), so the app's fixed https URLs reach it.
set -euo pipefail
cd "$(dirname "$0")/.."
certs=target/certs pass=changeit
case "${1:-}" in
start)
  mkdir -p "$certs" target/server
  if [ ! -f "$certs/truststore.p12" ]; then
    keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
      -ext SAN=DNS:shop.example,DNS:api.example,DNS:shop-api.example,DNS:www.shop.example \
      -keystore "$certs/server.p12" -storetype PKCS12 -storepass $pass -keypass $pass
    keytool -exportcert -alias server -keystore "$certs/server.p12" -storepass $pass -file "$certs/server.cer"
    keytool -importcert -noprompt -alias server -file "$certs/server.cer" \
      -keystore "$certs/truststore.p12" -storetype PKCS12 -storepass $pass
  fi
  echo "127.0.0.1 localhost shop.example api.example shop-api.example www.shop.example" > "$certs/hosts"
  javac -d target/server $(find stubs/server -name '*.java')
  java -cp target/server ShopServer 443 "$certs/server.p12" $pass stubs/server > target/server.log 2>&1 &
  echo $! > target/server.pid
  for _ in $(seq 60); do
    grep -q listening target/server.log && exit 0
    kill -0 "$(cat target/server.pid)" 2>/dev/null || break
    sleep 0.5
  done
  cat target/server.log; exit 1 ;;
stop)
  [ -f target/server.pid ] && kill "$(cat target/server.pid)" 2>/dev/null; rm -f target/server.pid ;;
*)
  echo "usage: $0 start|stop"; exit 2 ;;
esac
