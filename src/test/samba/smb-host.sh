#!/usr/bin/env bash
# The project's own Samba test host: Debian's smbd and nmbd in network namespace "rcpsmb", reached
# from this machine through the veth pair rcpsmb0 (10.78.71.1/24, this side) - rcpsmb1 (10.78.71.2/24,
# namespace side). The namespace has no other route, so nothing it sends leaves this machine.
#   smb-host.sh up     (re)creates it: workgroup RCPTEST, host RCPSMB, local master browser, SMB1 allowed;
#                      share "public" (guest): Music/ramp.wav, readme.txt; share "private" (user rcpuser,
#                      password rcp-pass-1): ramp.wav. Data and state under $SMB_HOST_DIR (/tmp/rcpsmb).
#   smb-host.sh ready  returns once nmbd has won the browser election (about 25 s after up); browsing fails before that
#   smb-host.sh down   stops the daemons, removes namespace, veth, user rcpuser and the folder.
set -eu
NS=rcpsmb HOST=10.78.71.1 ADDR=10.78.71.2 USR=rcpuser PASS=rcp-pass-1
DIR=${SMB_HOST_DIR:-/tmp/rcpsmb}

down() {
	for p in "$DIR"/var/*.pid; do [ -f "$p" ] && kill "$(cat "$p")" 2>/dev/null || true; done
	ip netns del $NS 2>/dev/null || true
	ip link del rcpsmb0 2>/dev/null || true
	id $USR >/dev/null 2>&1 && userdel $USR
	rm -rf "$DIR"
}

up() {
	down
	mkdir -p "$DIR"/var "$DIR"/public/Music "$DIR"/private
	# 8 kHz 8-bit mono WAV, 8192 bytes of a rising ramp (byte n of the data is n % 256)
	ramp=$(for i in $(seq 0 255); do printf '\\x%02x' "$i"; done)
	{ printf 'RIFF\x24\x20\x00\x00WAVEfmt \x10\x00\x00\x00\x01\x00\x01\x00\x40\x1f\x00\x00\x40\x1f\x00\x00\x01\x00\x08\x00data\x00\x20\x00\x00'
	  for i in $(seq 32); do printf "$ramp"; done; } > "$DIR"/public/Music/ramp.wav
	echo "not media" > "$DIR"/public/readme.txt
	cp "$DIR"/public/Music/ramp.wav "$DIR"/private/ramp.wav
	cat > "$DIR"/smb.conf <<EOF
[global]
	workgroup = RCPTEST
	netbios name = RCPSMB
	server string = RC Player test host
	interfaces = $ADDR/24
	bind interfaces only = yes
	server role = standalone server
	server min protocol = NT1
	local master = yes
	preferred master = yes
	os level = 65
	dns proxy = no
	map to guest = bad user
	guest account = nobody
	load printers = no
	disable spoolss = yes
	passdb backend = tdbsam:$DIR/var/passdb.tdb
	lock directory = $DIR/var
	state directory = $DIR/var
	cache directory = $DIR/var
	pid directory = $DIR/var
	private dir = $DIR/var
	ncalrpc dir = $DIR/var/ncalrpc
	log file = $DIR/var/log.%m
[public]
	path = $DIR/public
	guest ok = yes
	read only = yes
[private]
	path = $DIR/private
	valid users = $USR
	read only = yes
EOF
	useradd --system --no-create-home --shell /usr/sbin/nologin $USR
	chmod -R a+rX "$DIR"
	chown -R $USR "$DIR"/private
	chmod -R go-rwx "$DIR"/private
	printf '%s\n%s\n' $PASS $PASS | smbpasswd -c "$DIR"/smb.conf -s -a $USR >/dev/null
	ip netns add $NS
	ip link add rcpsmb0 type veth peer name rcpsmb1
	ip link set rcpsmb1 netns $NS
	ip addr add $HOST/24 brd + dev rcpsmb0
	ip link set rcpsmb0 up
	ip netns exec $NS ip addr add $ADDR/24 brd + dev rcpsmb1
	ip netns exec $NS ip link set rcpsmb1 up
	ip netns exec $NS ip link set lo up
	ip netns exec $NS smbd -D -s "$DIR"/smb.conf
	ip netns exec $NS nmbd -D -s "$DIR"/smb.conf
}

ready() {
	# ready once nmbd has won the browser election (about 25 s); browsing fails before that
	for i in $(seq 120); do
		grep -q 'now a local master browser' "$DIR"/var/log.nmbd 2>/dev/null && return
		sleep 0.5
	done
	echo "nmbd did not become local master browser" >&2; exit 1
}

case "${1:-}" in
	up) up ;;
	ready) ready ;;
	down) down ;;
	*) echo "usage: $0 up|ready|down" >&2; exit 2 ;;
esac
