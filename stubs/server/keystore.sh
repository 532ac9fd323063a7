#!/bin/sh
# Makes the stand-in web service's TLS key (for every host in stubs/server/hosts) and a trust store
# holding its certificate, which the app's JVM trusts (-Djavax.net.ssl.trustStore).
# usage: keystore.sh <target dir>
set -e
dir="$(dirname "$0")"
out="$1"
[ -f "$out/standin.jks" ] && [ "$out/standin.jks" -nt "$dir/hosts" ] && exit 0
rm -f "$out/standin.jks" "$out/standin-trust.jks" "$out/standin.crt"
san=$(grep -v '^#' "$dir/hosts" | awk 'NF {printf "%sdns:%s", sep, $2; sep=","}')
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in web service" \
  -ext "SAN=$san" -keystore "$out/standin.jks" -storepass changeit -keypass changeit -storetype JKS
keytool -exportcert -alias standin -keystore "$out/standin.jks" -storepass changeit -file "$out/standin.crt"
keytool -importcert -noprompt -alias standin -file "$out/standin.crt" -keystore "$out/standin-trust.jks" -storepass changeit -storetype JKS
