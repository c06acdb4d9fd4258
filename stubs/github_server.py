#!/usr/bin/env python3
"""Stand-in for GitHub's REST API (releases only), for tests and local runs.

Answers GET /repos/{owner}/{repo}/releases/latest with {tag_name, html_url, name} from
github_releases.json beside this file (keys "owner/repo"), or from the file named by argv[2];
the file is read on every request. An unknown repository gets 404 like GitHub's.
Usage: python3 github_server.py PORT [DATA_FILE]; point the app at it with
-Dvetro.github.api=http://127.0.0.1:PORT
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "github_releases.json")


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        match = re.fullmatch(r"/repos/([^/]+)/([^/]+)/releases/latest", self.path.split("?")[0])
        with open(DATA, encoding="utf-8") as f:
            release = json.load(f).get(f"{match[1]}/{match[2]}") if match else None
        if release is None:
            self.send(404, {"message": "Not Found"})
        else:
            self.send(200, {k: release[k] for k in ("tag_name", "html_url", "name")})

    def send(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
