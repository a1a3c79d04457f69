// Stand-in for the college's PHP notice server, written from what the app posts and reads.
// It answers form-encoded POSTs (and the GETs of notices.php and Pics/) by file name, whatever
// the folder before it, as the PHP scripts did. State lives in memory, loaded from seed.json.
// Usage: node notice-server.js  (NOTICE_PORT, default 8089; listens on 127.0.0.1 only)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const seed = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed.json'), 'utf8'));
const placeholder = fs.readFileSync(path.join(__dirname, 'placeholder.jpg'));
const { students, staff, admins, notices, messages, attendance, results } = seed;
const feedback = [];
const started = Date.now();
// seeded rows carry their age in minutes; stored ones their creation time
for (const row of notices.concat(messages)) row.created = started - row.age * 60000;

const same = (a, b) => String(a || '').toLowerCase() === String(b || '').toLowerCase();
const minutesOld = (row) => Math.floor((Date.now() - row.created) / 60000);
const today = () => new Date().toISOString().slice(0, 10);
const newestFirst = (rows) => rows.slice().sort((a, b) => b.created - a.created || b.id - a.id);

// SQL LIKE as MySQL's default collation applies it: no case, % any run, _ any one character
function like(value, pattern) {
  const re = String(pattern).replace(/[.*+?^${}()|[\]\\]/g, '\\$&').replace(/%/g, '.*').replace(/_/g, '.');
  return new RegExp('^' + re + '$', 'is').test(String(value));
}

const handlers = {
  'LoginUser.php': (p) => {
    const s = students.find((x) => x.mobile === p.mobile && x.password === p.password);
    if (!s) return null;
    const { regno, fname, sname, dob, email1, branch, div1, city, gender, bloodgrp, progid, yearid } = s;
    return [{ regno, fname, sname, dob, email1, branch, div1, city, gender, bloodgrp, progid, yearid }];
  },
  'LoginStaff.php': (p) => {
    const s = staff.find((x) => x.mobile === p.mobile && x.password === p.password);
    return s ? [s] : null;
  },
  'LoginAdmin.php': (p) => {
    const a = admins.find((x) => x.mobile === p.mobile && x.password === p.password);
    return a ? [{ id: a.id, first: a.first, last: a.last }] : null;
  },
  'getPassword.php': (p) => {
    if (p.whois === 'STAFF') {
      const s = staff.find((x) => x.mobile === p.mobile);
      return s ? [{ first: s.first, last: s.last, password: s.password }] : null;
    }
    const s = students.find((x) => x.mobile === p.mobile);
    return s ? [{ REGNO: s.regno, FNAME: s.fname, LNAME: s.sname, PASSWORD: s.password }] : null;
  },
  'RegisterUser.php': (p) => {
    if (!p.mobile || students.some((x) => x.mobile === p.mobile)) return false;
    students.push({ regno: p.regno, fname: p.fn, sname: p.ln, dob: '', email1: '', branch: '', div1: '', city: '',
      gender: '', bloodgrp: '', progid: '', yearid: '', mobile: p.mobile, password: p.pass });
    return true;
  },
  'ChangePassword.php': (p) => {
    const s = students.find((x) => same(x.regno, p.regno));
    if (!s) return 'fail';
    s.password = p.newpass;
    return 'success';
  },
  'insertNotice.php': (p) => {
    const id = notices.reduce((max, n) => Math.max(max, n.id), 0) + 1;
    const { title = null, body = null, dept = null, desig = null, sender = null } = p; // as NULL columns
    notices.push({ id, title, body, dept, desig, sender, date: today(), created: Date.now() });
    return true;
  },
  'display.php': (p) => {
    const lastId = parseInt(p.lastId, 10) || 0;
    return notices
      .filter((n) => n.id > lastId && (same(p.getDept, 'all') || like(n.dept, p.getDept)))
      .map((n) => ({ id: n.id, title: n.title, time: minutesOld(n), dept: n.dept, body: n.body, sender: n.sender, date: n.date }));
  },
  'notices.php': () => notices.map((n) => ({ id: n.id, title: n.title, time: minutesOld(n), body: n.body, dept: n.dept, sender: n.sender })),
  'putMessage.php': (p) => {
    messages.push({ whom: p.whom, dept: p.dept, year: p.year, sender: p.sender, message: p.message, created: Date.now() });
    return 'success';
  },
  'getMessages.php': (p) => newestFirst(messages)
    .filter((m) => (p.whose === 'STAFF'
      ? m.whom === '2' && (!m.dept || same(m.dept, p.dept))
      : m.whom === '1' && same(m.dept, p.dept) && same(m.year, p.year)))
    .map((m) => ({ sender: m.sender, message: m.message, time: minutesOld(m) })),
  'putFeedback.php': (p) => {
    feedback.push({ sender: p.sender, mobile: p.mobile, feedback: p.feedback });
    return 'success';
  },
  'getAttendance.php': (p) => {
    const rows = attendance
      .filter((a) => same(a.dept, p.dept) && same(a.year, p.year) && (!p.regno || same(a.regno, p.regno)));
    if (rows.length === 0) return null;
    return rows.map((a) => ({ subject: a.subject, type: a.type, present: a.present, total: a.total,
      per: (100 * a.present / a.total).toFixed(2) }));
  },
  'getResult.php': (p) => {
    const s = students.find((x) => same(x.regno, p.regno));
    const rows = results.filter((r) => same(r.regno, p.regno) && same(r.status, p.status) && same(r.year, p.year));
    if (!s || rows.length === 0) return null;
    return rows.map((r) => ({ name: s.fname + ' ' + s.sname, subject: r.subject, grade: r.grade }));
  },
  'getBirthdays.php': (p) => students
    .filter((s) => same(s.branch, p.dept) && same(s.yearid, p.year))
    .map((s) => ({ name: s.fname + ' ' + s.sname, dob: s.dob })),
};

function answer(res, status, type, body) {
  res.writeHead(status, { 'Content-Type': type });
  res.end(body);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, 'http://localhost');
  const file = decodeURIComponent(url.pathname.split('/').pop());
  const pic = url.pathname.match(/\/Pics\/([^/]+)\.jpg$/);
  if (req.method === 'GET' && pic) {
    const known = students.some((s) => s.regno === decodeURIComponent(pic[1]));
    return known ? answer(res, 200, 'image/jpeg', placeholder) : answer(res, 404, 'text/plain', 'Not Found');
  }
  const handler = handlers[file];
  if (!handler) return answer(res, 404, 'text/plain', 'Not Found');
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const params = Object.fromEntries(new URLSearchParams(body));
    for (const [k, v] of url.searchParams) if (!(k in params)) params[k] = v;
    const out = handler(params);
    // PHP's json_encode of a missing row is the text null; plain words are echoed as they are
    answer(res, 200, 'text/html', typeof out === 'string' ? out : JSON.stringify(out));
  });
});

server.listen(parseInt(process.env.NOTICE_PORT || '8089', 10), '127.0.0.1', () => {
  console.log('notice server on http://127.0.0.1:' + server.address().port + '/');
});
