#!/usr/bin/env python3
# Stand-in for the IRC server's NickServ service (a sign-in service): an IRC
# client with nick NickServ and login Services, oper with snomask +c, that
# keeps the registrations (nick -> password, mail) in a JSON file.
# Its texts are the ones CybeVia_2.onNotice parses word by word.
#
# Usage: nickserv.py [registrations.json] (default: stubs/run/nickserv.json)

import json
import os
import re
import socket
import sys
import threading

HOST, PORT = "127.0.0.1", 6667
OPER_NAME, OPER_PASSWORD = "NickServ", "stubs"  # oper block in stubs/inspircd.conf
PROMPT_DELAY = 1.0  # seconds; the client must have finished its login first

PROMPT = ("Dieser Chatname ist registriert und geschützt. Wenn es dein Chatname ist, "
          "dann gib bitte /msg NickServ IDENTIFY Passwort ein. "
          "Andernfalls wähle bitte einen anderen Chatnamen.")
NOT_REGISTERED = "Dein Chatname ist nicht registriert."
REGISTERED = "Der Chatname {} wurde auf dich registriert."
ALREADY_REGISTERED = "Der Chatname {} ist bereits registriert."
TOO_SHORT = "Versuchen Sie es bitte mit einem ungewöhnlicheren Passwort."
ACCEPTED = "Passwort akzeptiert - du bist jetzt identifiziert."
WRONG = "Falsches Passwort - bitte versuche es erneut."
DROPPED = "Der Chatname {} wurde gelöscht."
UNKNOWN = "Unbekannter Befehl. Befehle: IDENTIFY Passwort, REGISTER Passwort Mail, DROP Passwort"

CONNECT = re.compile(r"\*\*\* CONNECT: Client connecting .*?: ([^!\s]+)!")

path = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "run", "nickserv.json")
lock = threading.Lock()


def load():
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return {}


def save():
    os.makedirs(os.path.dirname(os.path.abspath(path)), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        json.dump(nicks, f, indent=1, ensure_ascii=False)


nicks = load()  # lower-case nick -> {"password": ..., "mail": ...}
sock = socket.create_connection((HOST, PORT))


def send(line):
    with lock:
        sock.sendall((line + "\r\n").encode("utf-8"))


def notice(nick, text):
    send("NOTICE " + nick + " :" + text)


def greet(nick):
    notice(nick, PROMPT if nick.lower() in nicks else NOT_REGISTERED)


def command(nick, text):
    words = text.split()
    cmd = words[0].lower() if words else ""
    arg = words[1] if len(words) > 1 else ""
    entry = nicks.get(nick.lower())
    if cmd == "register":
        if len(arg) < 5:
            notice(nick, TOO_SHORT)
        elif entry is not None:
            notice(nick, ALREADY_REGISTERED.format(nick))
        else:
            nicks[nick.lower()] = {"password": arg, "mail": words[2] if len(words) > 2 else ""}
            save()
            notice(nick, REGISTERED.format(nick))
    elif cmd in ("identify", "drop"):
        if entry is None:
            notice(nick, NOT_REGISTERED)
        elif entry["password"] != arg:
            notice(nick, WRONG)
        elif cmd == "identify":
            notice(nick, ACCEPTED)
        else:
            del nicks[nick.lower()]
            save()
            notice(nick, DROPPED.format(nick))
    else:
        notice(nick, UNKNOWN)


send("NICK NickServ")
send("USER Services 0 * :NickServ (Stand-in)")
buf = b""
while True:
    data = sock.recv(4096)
    if not data:
        print("Verbindung zum Server beendet", flush=True)
        break
    buf += data
    while b"\r\n" in buf:
        raw, buf = buf.split(b"\r\n", 1)
        line = raw.decode("utf-8", "replace")
        prefix = ""
        if line.startswith(":"):
            prefix, _, line = line[1:].partition(" ")
        cmd, _, rest = line.partition(" ")
        if cmd == "PING":
            send("PONG " + rest)
        elif cmd == "001":
            send("OPER " + OPER_NAME + " " + OPER_PASSWORD)
        elif cmd == "381":  # now an operator
            send("MODE NickServ +s +c")
        elif cmd == "MODE" and "+s" in rest:  # snomask set
            print("NickServ bereit: " + rest, flush=True)
        elif cmd in ("433", "491", "464"):
            print("Fehler: " + line, flush=True)
            sys.exit(1)
        elif cmd == "NOTICE" and "!" not in prefix:
            m = CONNECT.search(rest)
            if m:
                threading.Timer(PROMPT_DELAY, greet, (m.group(1),)).start()
        elif cmd == "PRIVMSG" and "!" in prefix:
            text = rest.partition(" :")[2]
            command(prefix.split("!")[0], text)
