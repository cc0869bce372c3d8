#!/usr/bin/env python3
"""Loopback REST service for 001_flow's juju operation (scripts/tomcat.sh starts it).

Answers every GET/POST/PUT/DELETE with an XML document made from the request it got:
<reply method=".." path=".." type="request content type"><body>request body</body></reply>.
Usage: rest_echo.py PORT  (listens on 127.0.0.1 only)
"""
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape, quoteattr


class Echo(BaseHTTPRequestHandler):
    def answer(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length).decode("utf-8", "replace")
        reply = "<reply method=%s path=%s type=%s><body>%s</body></reply>" % (
            quoteattr(self.command), quoteattr(self.path),
            quoteattr(self.headers.get("Content-Type") or ""), escape(body))
        data = reply.encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/xml; charset=UTF-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_PUT = do_DELETE = answer


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Echo).serve_forever()
