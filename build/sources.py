#!/usr/bin/env python3
"""Chooses which files of src/main/java the build compiles.

build/sources.txt holds glob patterns relative to src/main/java, one a line ('**' spans folders);
a line starting with '!' leaves matching files out again; '#' starts a comment. The chosen files are
linked into target/selected-sources (same relative paths), which both kotlinc and javac compile, so
the first commit's files stay where they are while they are brought into the build one by one.
"""
import os, re, shutil, sys

base = sys.argv[1]
src = os.path.join(base, 'src', 'main', 'java')
out = os.path.join(base, 'target', 'selected-sources')


def regex(pattern):
    r = ''
    i = 0
    while i < len(pattern):
        if pattern.startswith('**/', i):
            r += '(?:.*/)?'
            i += 3
        elif pattern.startswith('**', i):
            r += '.*'
            i += 2
        elif pattern[i] == '*':
            r += '[^/]*'
            i += 1
        else:
            r += re.escape(pattern[i])
            i += 1
    return re.compile(r + '$')


rules = []
for line in open(os.path.join(base, 'build', 'sources.txt'), encoding='utf-8'):
    line = line.split('#', 1)[0].strip()
    if line:
        rules.append((line.startswith('!'), regex(line.lstrip('!'))))

chosen = []
for root, _, names in os.walk(src):
    for n in names:
        rel = os.path.relpath(os.path.join(root, n), src).replace(os.sep, '/')
        keep = False
        for neg, rx in rules:
            if rx.match(rel):
                keep = not neg
        if keep and n.endswith(('.kt', '.java')):
            chosen.append(rel)

shutil.rmtree(out, ignore_errors=True)
for rel in chosen:
    dst = os.path.join(out, rel)
    os.makedirs(os.path.dirname(dst), exist_ok=True)
    os.symlink(os.path.join(src, rel), dst)
print('sources: %d of src/main/java chosen by build/sources.txt' % len(chosen))
