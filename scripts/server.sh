#!/bin/bash
# Starts the store's server stand-in (stubs/server) on 127.0.0.1:443, after making what it and its
# clients need in target/: a self-signed certificate for the store's hosts (server.p12, and
# truststore.p12 for the clients) and a hosts file that points those hosts at this machine. The
# tests' JVM and the start read both through -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore.
#   scripts/server.sh            the server alone, in the foreground (after mvn test-compile)
#   scripts/server.sh --build    run by the build: in the background until the build's JVM ends
set -e
cd "$(dirname "$0")/.."
T=target
HOSTS="bookstore.example www.bookstore.example ebookstore.example www.ebookstore.example books.example"
mkdir -p $T
if [ ! -f $T/truststore.p12 ]; then
	san=$(for h in $HOSTS localhost; do printf 'dns:%s,' $h; done)ip:127.0.0.1
	rm -f $T/server.p12 $T/server.cer
	keytool -genkeypair -alias store -keyalg RSA -keysize 2048 -validity 3650 -dname CN=bookstore.example \
		-ext SAN=$san -storetype PKCS12 -keystore $T/server.p12 -storepass changeit -keypass changeit
	keytool -exportcert -alias store -keystore $T/server.p12 -storepass changeit -file $T/server.cer
	keytool -importcert -noprompt -alias store -file $T/server.cer -storetype PKCS12 -keystore $T/truststore.p12 -storepass changeit
fi
printf '127.0.0.1 %s\n127.0.0.1 %s\n' "$HOSTS" "$(hostname)" > $T/hosts

server=(java -cp "$T/test-classes:$(cat $T/server.classpath)" bookstore.StoreServer --data stubs/server/catalogue.tsv
	--keystore $T/server.p12 --password changeit)
if [ "$1" != --build ]; then
	exec "${server[@]}"
fi
# the build's JVM is this script's parent: the server exits with it
rm -f $T/server.ready
"${server[@]}" --ready $T/server.ready --watch $PPID > $T/server.log 2>&1 < /dev/null &
for i in $(seq 600); do
	[ -s $T/server.ready ] && break
	sleep 0.1
done
if [ "$(cat $T/server.ready 2>/dev/null)" != ok ]; then
	echo "The store's server stand-in did not start: $(cat $T/server.ready 2>/dev/null || tail -5 $T/server.log)" >&2
	exit 1
fi
