#!/bin/bash
# Starts the stand-ins in the background: the IRC server (Debian's inspircd with
# stubs/inspircd.conf), the NickServ stand-in (nickserv.py) and the IP echo
# (ipecho.py); logs and pid files go to stubs/run/. Returns once the server
# answers on port 6667 and NickServ is connected.
#   stubs/start.sh        start (what already runs is left running)
#   stubs/start.sh stop   stop them
cd "$(dirname "$0")" || exit 1
STUBS=$PWD
export S3STUBS_RUN=$STUBS/run
mkdir -p "$S3STUBS_RUN"

running() {  # a process that has ended but was not reaped (state Z) counts as stopped
	[ -f "$S3STUBS_RUN/$1.pid" ] && ps -o stat= -p "$(cat "$S3STUBS_RUN/$1.pid")" | grep -qv Z
}

answers() {  # port
	(exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

stop() {
	for name in ipecho nickserv inspircd; do
		if running $name; then
			kill "$(cat "$S3STUBS_RUN/$name.pid")"
		fi
		rm -f "$S3STUBS_RUN/$name.pid"
	done
	wait_for 10 '! answers 6667 && ! answers 8099'
}

wait_for() {  # seconds, test command
	local i
	for ((i = 0; i < $1 * 10; i++)); do
		eval "$2" && return 0
		sleep 0.1
	done
	echo "start.sh: Zeitüberschreitung bei: $2" >&2
	return 1
}

if [ "$1" = "stop" ]; then
	stop
	exit
fi

if ! running inspircd; then
	# inspircd writes its own pid file (see inspircd.conf)
	inspircd --runasroot --nofork --config "$STUBS/inspircd.conf" >"$S3STUBS_RUN/inspircd.out" 2>&1 &
	wait_for 10 'answers 6667' || exit 1
fi

if ! running nickserv; then
	python3 "$STUBS/nickserv.py" >"$S3STUBS_RUN/nickserv.log" 2>&1 &
	echo $! >"$S3STUBS_RUN/nickserv.pid"
	wait_for 10 'grep -q "NickServ bereit" "$S3STUBS_RUN/nickserv.log"' || exit 1
fi

if ! running ipecho; then
	python3 "$STUBS/ipecho.py" >"$S3STUBS_RUN/ipecho.log" 2>&1 &
	echo $! >"$S3STUBS_RUN/ipecho.pid"
	wait_for 10 'answers 8099' || exit 1
fi
