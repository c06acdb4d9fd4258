"""Stand-in for AniList's GraphQL API (https://graphql.anilist.co) for local runs and tests.

GraphQL over HTTP on 127.0.0.1, port from argv[1]. POST a JSON body {query, operationName,
variables}. Operation SearchMedia: the first Media in anilist_data.json (beside this file) whose
romaji or english title equals, or else contains, variables.q (case-insensitive) and whose type is
the one the document asks (type: ANIME); the reply holds the fields the app's query selects.
No match -> data.Media null with a 404 error, as AniList answers. Anything else -> a GraphQL error.
apollo-runtime 4.4.3 POSTs {operationName, variables, query, extensions: {clientLibrary}} (the
plain document, no persisted-query hash); extensions are ignored here.
"""
import json
import os
import re
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'anilist_data.json'), encoding='utf-8') as f:
    MEDIA = json.load(f)


def search(q, media_type):
    q = (q or '').strip().lower()
    pool = [m for m in MEDIA if m['type'] == media_type]
    names = lambda m: [t.lower() for t in m['title'].values() if t]
    return (next((m for m in pool if q in names(m)), None)
            or next((m for m in pool if q and any(q in t for t in names(m))), None))


def answer(body):
    query = body.get('query') or ''
    if body.get('operationName') != 'SearchMedia' or not re.search(r'\bMedia\s*\(', query):
        return {'data': None, 'errors': [{'message': 'Unsupported operation: send the SearchMedia document.', 'status': 400}]}
    kind = re.search(r'type:\s*(\w+)', query)
    media = search((body.get('variables') or {}).get('q'), kind.group(1) if kind else 'ANIME')
    if media is None:
        return {'data': {'Media': None}, 'errors': [{'message': 'Not Found.', 'status': 404}]}
    return {'data': {'Media': media}}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        try:
            reply = answer(json.loads(self.rfile.read(int(self.headers.get('Content-Length') or 0)) or b'{}'))
        except (ValueError, AttributeError):
            reply = {'data': None, 'errors': [{'message': 'Invalid JSON body.', 'status': 400}]}
        self.send(reply)

    def do_GET(self):
        self.send({'data': None, 'errors': [{'message': 'Use POST.', 'status': 400}]})

    def log_message(self, *args):
        pass

    def send(self, reply):
        data = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
