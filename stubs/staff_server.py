#!/usr/bin/env python3
"""Stand-in for the staff server, which cannot be had here.

A small working replacement for the endpoints the app calls, for runs on this machine:
    python3 stubs/staff_server.py [--port N] [--from house|weixiu|paotui]
It answers POSTs (a JSON body, or none) with {"error": "0", "message": "", "data": {...}}, or an
error other than "0" with a message. Its state lives in memory, seeded from staff_data.json beside
it; every answer is computed from that state and the request. The SMS codes it sends are printed
on its console instead.
"""
import argparse
import json
import os
import random
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_SIZE = 10


class Refused(Exception):
    """A request the server turns down; the message goes back to the app."""


class Staff:
    def __init__(self, seed, kind):
        self.cates = seed['cates']
        self.provinces = seed['provinces']
        self.account = dict(seed['account'])
        if kind:
            self.account['from'] = kind
        self.orders = seed['orders']
        self.applications = {mobile: None for mobile in seed['applied']}
        self.codes = {}

    def cate(self, request):
        kind = request.get('from')
        if kind not in self.cates:
            raise Refused('没有这种入驻类型')
        return {'items': self.cates[kind]}

    def entry_city(self, request):
        return {'provinces': self.provinces}

    def send_sms(self, request):
        mobile = str(request.get('mobile', ''))
        if not re.fullmatch(r'\d{11}', mobile):
            raise Refused('手机号不正确')
        self.codes[mobile] = '%06d' % random.randrange(1000000)
        print('验证码 %s: %s' % (mobile, self.codes[mobile]), flush=True)
        return {}

    def combine(self, request):
        mobile = str(request.get('mobile', ''))
        if mobile not in self.codes or self.codes[mobile] != str(request.get('sms_code')):
            raise Refused('验证码不正确')
        if mobile in self.applications:
            raise Refused('该手机号已经申请过了')
        self.applications[mobile] = request
        print('入驻申请: %s' % json.dumps(request, ensure_ascii=False), flush=True)
        return {}

    def account_index(self, request):
        a = self.account
        return {'face': a['face'], 'name': a['name'], 'mobile': a['mobile'], 'sex': a['sex'],
                'verify': {'verify': a['verify']}, 'account_info': {'account_name': a['account_name']},
                'tech_number': str(len(a['skills'])), 'intro': a['intro'], 'from': a['from']}

    def account_sex(self, request):
        sex = str(request.get('sex'))
        if sex not in ('1', '2'):
            raise Refused('性别只能是男或女')
        self.account['sex'] = sex
        return {}

    def order_list(self, kind, request):
        page, status = int(request.get('page', 1)), int(request.get('status', 1))
        orders = self.orders[kind]
        chosen = [o for o in orders if o['status'] == status]
        items = [{'order_id': o['order_id'], 'type': o['type'], 'title': o['title']}
                 for o in chosen[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]]
        return {'items': items, 'total_count': str(len(chosen)),
                'wait_count': str(sum(1 for o in orders if o['status'] == 2))}

    def answer(self, api, request):
        routes = {'staff/staff/cate': self.cate, 'staff/entry-city': self.entry_city,
                  'magic/sendsms': self.send_sms, 'staff/entry/combine': self.combine,
                  'staff/account/index': self.account_index, 'staff/account/sex': self.account_sex}
        for kind in self.orders:
            routes['staff/%s/order' % kind] = lambda r, kind=kind: self.order_list(kind, r)
        if api not in routes:
            raise Refused('没有这个接口')
        return routes[api](request)


def handler(staff):
    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
            try:
                request = json.loads(body) if body.strip() else {}
                answer = {'error': '0', 'message': '', 'data': staff.answer(self.path.strip('/'), request)}
            except (Refused, ValueError, TypeError) as e:
                answer = {'error': '1', 'message': str(e) or '请求不正确', 'data': {}}
            self.send(200, 'application/json; charset=utf-8', json.dumps(answer, ensure_ascii=False).encode('utf-8'))

        def do_GET(self):
            name = self.path[len('/attachs/'):] if self.path.startswith('/attachs/') else None
            if name != staff.account['face'] or not os.path.isfile(os.path.join(HERE, name)):
                self.send(404, 'text/plain', b'not found')
                return
            with open(os.path.join(HERE, name), 'rb') as f:
                self.send(200, 'image/png', f.read())

        def send(self, code, content_type, data):
            self.send_response(code)
            self.send_header('Content-Type', content_type)
            self.send_header('Content-Length', str(len(data)))
            self.end_headers()
            self.wfile.write(data)

    return Handler


def main():
    parser = argparse.ArgumentParser(description='Stand-in for the staff server.')
    parser.add_argument('--port', type=int, default=8086)
    parser.add_argument('--from', dest='kind', choices=['house', 'weixiu', 'paotui'])
    args = parser.parse_args()
    with open(os.path.join(HERE, 'staff_data.json'), encoding='utf-8') as f:
        staff = Staff(json.load(f), args.kind)
    server = ThreadingHTTPServer(('127.0.0.1', args.port), handler(staff))
    print('staff server stand-in on http://127.0.0.1:%d/ (%s)' % (args.port, staff.account['from']), flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
