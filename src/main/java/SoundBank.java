/*
 * plays sound entries described by the table in "/st", loading each entry's data on demand from
 * the record stream "/s". loadEntries must run before any call that reads the table. initPlayer
 * creates the ak instance held in player; without it entry play, queue and stop calls do nothing.
 * Music plays by group: setTrack picks a random member, and onEntryEnded loops it or chains to a
 * follow-up. Effects either play directly through playEntry, which settles clashes by priority, or
 * go through the 20-slot queue that updateChannels drains one entry per call.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class SoundBank {

	private static DataInputStream dataStream = null;

	private static int currentEntry = -1;

	protected static int entryCount = 0;

	// 11 ints per entry: [0] play state, [1] flags, [3] priority, [4] group,
	// [5] follow-up entry, [7] option index, [9] preload mark, [10] alias entry
	protected static int[] entries = null;

	private static ak player = null;

	private static int currentTrack = -1;

	private static int lastStarted = -1;

	/**
	 * each slot holds an entry number, -1 when free, and a countdown of updates it may still wait
	 */
	private static int[][] queue = null;

	public SoundBank() {
	}

	public static final void loadEntries() {
		try {
			int base;
			int flags;
			DataInputStream stream = new DataInputStream(MathUtil.openResource("/st"));
			SoundBank.entries = new int[11
					* (SoundBank.entryCount = stream.readShort())];

			for (int entry = 0; entry < SoundBank.entryCount; ++entry) {
				base = 11 * entry;
				flags = SoundBank.entries[base + 1] = stream
						.readByte();
				// a flags byte of -1 marks an unused entry: no further bytes are read and it gets
				// defaults, with -1 in element 2 so playEntry ignores it
				if (flags != -1) {
					SoundBank.entries[base + 2] = stream
							.readByte();
					SoundBank.entries[base + 3] = stream
							.readByte();
					SoundBank.entries[base + 4] = stream
							.readByte();
					SoundBank.entries[base + 5] = stream
							.readByte();
					SoundBank.entries[base + 6] = stream
							.readInt();
					SoundBank.entries[base + 7] = stream
							.readByte();
					SoundBank.entries[base + 9] = 0;
					// play state starts at -1; every check in this class treats 0 as playing
					SoundBank.entries[base] = -1;
					SoundBank.entries[base + 10] = stream
							.readByte();
				} else {
					SoundBank.entries[base + 1] = 0;
					SoundBank.entries[base + 2] = -1;
					SoundBank.entries[base + 3] = 0;
					SoundBank.entries[base + 4] = -1;
					SoundBank.entries[base + 5] = -1;
					SoundBank.entries[base + 6] = -1;
					SoundBank.entries[base + 7] = -1;
					SoundBank.entries[base + 9] = 0;
					SoundBank.entries[base] = -1;
					SoundBank.entries[base + 10] = -1;
				}
			}

			// a read failure after the count is swallowed and leaves later entries all zero
			stream.close();
		} catch (Throwable e) {
		}

	}

	public static void initPlayer() {
		try {
			// the class is loaded by name, so a failure here leaves player null
			SoundBank.player = (ak) Class.forName("ak").newInstance();
			if (SoundBank.dataStream != null) {
				SoundBank.dataStream.close();
				SoundBank.dataStream = null;
			}

			SoundBank.queue = new int[20][2];

			for (int slot = 0; slot < 20; ++slot) {
				SoundBank.queue[slot][0] = -1;
			}
		} catch (Throwable e) {
		}

	}

	protected static InputStream openEntry(int entry) {
		ByteArrayInputStream result = null;

		try {
			short size = -1;
			if (SoundBank.dataStream == null) {
				SoundBank.dataStream = new DataInputStream(MathUtil
						.openResource("/s"));
				SoundBank.currentEntry = -1;
			}

			// records are a short id, a short size and the data, in rising id order; the open
			// stream only moves forward, so an id below currentEntry is never found until the
			// stream is closed and reopened
			while (SoundBank.currentEntry < entry) {
				SoundBank.currentEntry = SoundBank.dataStream.readShort();
				size = SoundBank.dataStream.readShort();
				if (SoundBank.currentEntry < entry) {
					SoundBank.dataStream.skipBytes(size);
				}
			}

			// returns null when the scan passed the id without a match or any read failed
			if (SoundBank.currentEntry == entry) {
				byte[] data = new byte[size];

				int read;
				for (read = 0; read < size; read += SoundBank.dataStream.read(
						data, read, size - read)) {
				}

				result = new ByteArrayInputStream(data);
			}
		} catch (Throwable e) {
		}

		return result;
	}

	public static void setTrack(int track) {
		if (SoundBank.currentTrack != track) {
			stopAll();
			SoundBank.currentTrack = track;
			// a track of -1 means silence; otherwise music starts only if option 4, 1 or 3 is
			// enabled
			if (SoundBank.currentTrack != -1
					&& (HG.getOption(4) > 0 || HG.getOption(1) != 0 || HG.getOption(3) != 0)) {
				playRandomOf(SoundBank.currentTrack);
			}
		}

	}

	public static int getTrack() {
		return SoundBank.currentTrack;
	}

	public static int getLastStarted() {
		return SoundBank.lastStarted;
	}

	public static void queueEntry(int entry) {
		if (SoundBank.player != null) {
			for (int slot = 0; slot < 20; ++slot) {
				if (SoundBank.queue[slot][0] == -1) {
					SoundBank.queue[slot][0] = entry;
					// the entry survives two updateChannels calls before being dropped
					SoundBank.queue[slot][1] = 2;
					slot = 20;
				}
			}
		}

	}

	public static void updateChannels() {
		if (SoundBank.player != null) {
			int best = -1;
			int bestPriority = -1;

			for (int slot = 0; slot < 20; ++slot) {
				if (SoundBank.queue[slot][0] >= 0) {
					SoundBank.queue[slot][1]--;
					// e.g. a countdown of 2 becomes 1, then 0, and at -1 the slot is freed
					// unpicked; the strict comparison keeps the earliest slot on ties and never
					// picks a negative priority
					if (SoundBank.queue[slot][1] == -1) {
						SoundBank.queue[slot][0] = -1;
					} else {
						int priority;
						if ((priority = SoundBank.entries[11 * SoundBank.queue[slot][0] + 3]) > bestPriority) {
							bestPriority = priority;
							best = slot;
						}
					}
				}
			}

			if (bestPriority >= 0) {
				playEntry(SoundBank.queue[best][0]);
				SoundBank.queue[best][0] = -1;
			}
		}

	}

	public static final void playEntry(int entry) {
		try {
			if (SoundBank.player != null) {
				int base = 11 * entry;
				// one level of alias is followed, and the alias entry supplies all the data
				// checked below
				if (SoundBank.entries[base + 10] != -1) {
					base = 11 * (entry = SoundBank.entries[base + 10]);
				}

				if (SoundBank.entries[11 * entry + 2] == -1) {
					return;
				}

				// with both 0x30 bits set the entry plays if option 4 or 5 is positive; otherwise
				// an option index of 4 or 5 requires that option alone
				if ((SoundBank.entries[base + 1] & 0x30) == 48) {
					if (Math.max(HG.getOption(4), HG.getOption(5)) <= 0) {
						return;
					}
				} else {
					if (SoundBank.entries[base + 7] == 4 && HG.getOption(4) <= 0) {
						return;
					}

					if (SoundBank.entries[base + 7] == 5 && HG.getOption(5) <= 0) {
						return;
					}
				}

				if (SoundBank.entries[base] == 0) {
					return;
				}

				int priority = SoundBank.entries[base + 3];

				// a playing entry of equal or higher priority wins, lower ones are stopped
				for (int other = 0; other < SoundBank.entryCount; ++other) {
					if (SoundBank.entries[11 * other] == 0) {
						int otherPriority;
						if ((otherPriority = SoundBank.entries[11 * other + 3]) >= priority) {
							return;
						}

						if (otherPriority < priority) {
							stopEntry(other);
						}
					}
				}

				SoundBank.player.createPlayer(entry);
				ak.startPlayer(entry);
				// closing the data stream makes the next openEntry scan from the first record
				if (SoundBank.dataStream != null) {
					SoundBank.dataStream.close();
					SoundBank.dataStream = null;
				}

				SoundBank.lastStarted = entry;
			}
		} catch (Throwable e) {
		}

	}

	public static final void playRandomOf(int group) {
		int count = 0;

		int entry;
		for (entry = 0; entry < SoundBank.entryCount; ++entry) {
			if (SoundBank.entries[11 * entry + 4] == group) {
				++count;
			}
		}

		if (count > 0) {
			// e.g. a group of three entries with pick 1 plays the second member in table order
			int pick = MathUtil.random(count);
			count = 0;

			for (entry = 0; entry < SoundBank.entryCount; ++entry) {
				if (SoundBank.entries[11 * entry + 4] == group) {
					if (count == pick) {
						playEntry(entry);
						return;
					}

					++count;
				}
			}
		}

	}

	public static final void stopEntry(int entry) {
		if (SoundBank.player != null) {
			if (SoundBank.entries[11 * entry + 10] != -1) {
				entry = SoundBank.entries[11 * entry + 10];
			}

			SoundBank.player.stopPlayer(entry);
			// cleared even when the stopped entry is not the last one started
			SoundBank.lastStarted = -1;
		}

	}

	public static final void stopAll() {
		if (SoundBank.player != null) {
			for (int entry = 0; entry < SoundBank.entryCount; ++entry) {
				if (SoundBank.entries[11 * entry] == 0) {
					SoundBank.player.stopPlayer(entry);
				}
			}

			SoundBank.lastStarted = -1;
		}

	}

	public static final void resumeAll() {
		try {
			if (SoundBank.player != null) {
				ak.resumeAll();
			}
		} catch (Throwable e) {
		}

	}

	public static final void pauseAll() {
		try {
			if (SoundBank.player != null) {
				ak.pauseAll();
			}
		} catch (Throwable e) {
		}

	}

	public static void markPreload(int group) {
		int entry = 0;
		if (group >= 0) {
			for (entry = 0; entry < SoundBank.entryCount; ++entry) {
				if (SoundBank.entries[11 * entry + 4] == group
						&& (entry >= 0 && entry < SoundBank.entryCount
								&& SoundBank.entries[11 * entry + 10] == -1 && (SoundBank.entries[11 * entry + 1] & 1) != 0)) {
					// only non-aliased group members with flag bit 1 get the mark
					SoundBank.entries[11 * entry + 9] = 1;
				}
			}
		}

	}

	public static void stopAndClose() {
		try {
			SoundBank.player.refreshPlayers();
			if (SoundBank.dataStream != null) {
				SoundBank.dataStream.close();
				SoundBank.dataStream = null;
			}
		} catch (Throwable e) {
		}

	}

	public static void resumeMusic() {
		ak.resumeIfEnabled();
	}

	public static void previewVolume(int option, int entry) {
		ak.setVolumeOrPlay(option, entry);
	}

	protected static void onEntryEnded(int entry) {
		int base = 11 * entry;
		stopEntry(entry);
		// flag 8 repeats the entry, through a fresh random group member when it has a group
		if ((SoundBank.entries[base + 1] & 8) != 0) {
			int group;
			if ((group = SoundBank.entries[base + 4]) != -1) {
				playRandomOf(group);
			} else {
				playEntry(entry);
			}
		}

		if (SoundBank.entries[base + 5] != -1) {
			int next = SoundBank.entries[base + 5];
			int nextGroup = SoundBank.entries[11 * next + 4];
			// a looping follow-up makes its group the current track, so a later setTrack with that
			// group does not restart it
			if ((SoundBank.entries[11 * next + 1] & 8) != 0) {
				SoundBank.currentTrack = nextGroup;
			}

			playEntry(next);
		}

	}

}
