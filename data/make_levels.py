#!/usr/bin/env python3
# Writes /d (src/main/resources/d) from data/levels.txt: chunk 53466 = level table (LevelData.loadLevelParams),
# then chunk 53467 = track profiles (LevelData.loadTrackProfiles). Each chunk: int32 id, int32 payload size, payload.
import os, struct

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'resources', 'd')
NAMES = ['chassis', 'body', 'armor', 'track', 'turret', 'weapon0', 'weapon1']

grid, offer, track = {}, {}, {}
for line in open(os.path.join(HERE, 'levels.txt')):
    f = line.split('#')[0].split()
    if not f:
        continue
    level = int(f[1])
    if f[0] == 'grid':
        grid[level] = [int(v) for v in f[2:]]
    elif f[0] == 'offer':
        parts = dict(p.split('=') for p in f[2:])
        offer[level] = [sum(1 << int(k) for k in parts[n].split(',') if k != '-') for n in NAMES]
    elif f[0] == 'track':
        track.setdefault(level, []).append([int(v) for v in f[2:6]])

levels = sorted(grid)
# level table: int8 levels, int8 columns, int32 grid, int8 columns, int32 offers
table = struct.pack('>bb', len(levels), len(grid[0]))
table += b''.join(struct.pack('>%di' % len(grid[l]), *grid[l]) for l in levels)
table += struct.pack('>b', len(offer[0])) + b''.join(struct.pack('>7i', *offer[l]) for l in levels)
# profiles: int8 levels, then per level int8 rows and rows of int16 x, centre, width, height, ended by x = -1
tracks = struct.pack('>b', len(levels))
for l in levels:
    rows = track[l] + [[-1, 0, 0, 0]]
    tracks += struct.pack('>b', len(rows)) + b''.join(struct.pack('>4h', *r) for r in rows)

with open(OUT, 'wb') as out:
    for chunk, data in ((53466, table), (53467, tracks)):
        out.write(struct.pack('>ii', chunk, len(data)) + data)
