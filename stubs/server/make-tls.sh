#!/usr/bin/env bash
# Server stand-in, build step: points every https host that the Java sources name at this machine.
# Writes, under $OUT (target/standin, never a tracked file):
#   hosts       "127.0.0.1 localhost <this machine> <host> ..." for the app JVM's -Djdk.net.hosts.file
#   server.p12  the stand-in's key pair, its SAN listing those hosts and 127.0.0.1 (password changeit)
#   trust.p12   a trust store holding its certificate (password changeit), for -Djavax.net.ssl.trustStore
#   server.pem  the same certificate as PEM (for curl --cacert)
# Env: SOURCES (src/main/java), OUT (target/standin). Skips the work when the outputs are newer
# than the sources; keeps the key pair while the host list stays the same.
set -euo pipefail
: "${SOURCES:?SOURCES not set}" "${OUT:?OUT not set}"
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
command -v "$KEYTOOL" >/dev/null 2>&1 || KEYTOOL=keytool
PASS=changeit

mkdir -p "$OUT"
if [[ -s "$OUT/hosts" && -s "$OUT/server.p12" && -s "$OUT/trust.p12" && -s "$OUT/server.pem" ]] \
   && [[ -z "$(find "$SOURCES" "$0" -newer "$OUT/hosts" -print -quit)" ]]; then
  exit 0
fi

hosts=$(grep -rhoE 'https://[A-Za-z0-9.-]+' "$SOURCES" --include='*.java' \
        | sed -e 's#^https://##' -e 's#\.*$##' | tr 'A-Z' 'a-z' | grep '\.' | sort -u | tr '\n' ' ')
hosts=${hosts% }
[[ -n "$hosts" ]] || { echo "make-tls.sh: no https hosts found under $SOURCES" >&2; exit 1; }
# localhost and this machine's name too: with jdk.net.hosts.file set, the JVM resolves from it alone
self=$(hostname 2>/dev/null || true)
line="127.0.0.1 localhost${self:+ $self} $hosts"

if [[ -s "$OUT/server.p12" && -s "$OUT/trust.p12" && -s "$OUT/server.pem" && -s "$OUT/hosts" ]] \
   && [[ "$(cat "$OUT/hosts")" == "$line" ]]; then
  touch "$OUT/hosts" "$OUT/server.p12" "$OUT/trust.p12" "$OUT/server.pem"
  exit 0
fi

san="ip:127.0.0.1"
for h in $hosts; do san="$san,dns:$h"; done

rm -f "$OUT/server.p12" "$OUT/trust.p12" "$OUT/server.pem" "$OUT/server.cer"
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stand-in \
  -ext "SAN=$san" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
"$KEYTOOL" -exportcert -alias standin -keystore "$OUT/server.p12" -storepass "$PASS" \
  -file "$OUT/server.cer" 2>/dev/null
"$KEYTOOL" -exportcert -rfc -alias standin -keystore "$OUT/server.p12" -storepass "$PASS" \
  -file "$OUT/server.pem" 2>/dev/null
"$KEYTOOL" -importcert -noprompt -alias standin -file "$OUT/server.cer" -keystore "$OUT/trust.p12" \
  -storetype PKCS12 -storepass "$PASS" 2>/dev/null
rm -f "$OUT/server.cer"
printf '%s\n' "$line" > "$OUT/hosts"
echo "make-tls.sh: $(wc -w <<<"$hosts") hosts -> 127.0.0.1, key pair and trust store in $OUT"
