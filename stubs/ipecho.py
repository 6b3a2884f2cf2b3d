#!/usr/bin/env python3
# Stand-in for the web page that tells the lobby its own address
# (config url/ip, read by IpViaUrlRetriever): answers every GET on
# 127.0.0.1:8099 with the caller's address as the first line.

from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        body = (self.client_address[0] + "\n").encode("ascii")
        self.send_response(200)
        self.send_header("Content-Type", "text/plain")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", 8099), Handler).serve_forever()
