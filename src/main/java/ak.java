/*
 * Wraps MIDP media Players for the entries of SoundBank.entries, a flat int table read in records
 * of 11 ints. Offset 0 is a state code, 1 holds flag bits, 2 the format, 7 an option index used
 * for volume, and 9 is read by refreshPlayers. The constructor must run first, since it binds the
 * table and sizes the player array. startPlayer writes 0 and stopPlayer writes 1 into offset 0.
 * pauseAll turns 0 into 3 so that resumeAll knows what to restart. END_OF_MEDIA callbacks go to
 * SoundBank.onEntryEnded.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class ak implements PlayerListener {
	/**
	 * Sound player class
	 */

	// Data table from sound engine class
	private static int[] data = null;
	// Player instance table
	private static Player[] players = null;

	public ak() {
		data = SoundBank.entries;
		// One player slot per 11-int record; a partial record at the end gets no slot.
		players = new Player[data.length / 11];
	}

	// Player
	public final void createPlayer(final int entry) {
		try {
			final int base = entry * 11;
			final int flags = data[base + 1];
			Player p = players[entry];
			String mime = null;

			// Flags of -1 mean the entry gets no player, and an existing player is reused.
			if (p == null && flags != -1) {
				final int format = data[base + 2];
				switch (format) {
					case 6: 	mime = "audio/x-wav"; break;
					case 1: 	mime = "audio/midi"; break;
					case 2: 	mime = "audio/amr"; break;
					case 7: 	mime = "audio/mpeg"; break;
					case 4: 	mime = "audio/mmf"; break;
					// An unknown format passes a null content type to Manager.createPlayer.
					default:	mime = null; break;
				}
				players[entry] = p = Manager.createPlayer(SoundBank.openEntry(entry), mime);
				if (p != null) {
					// Failures in realize and prefetch are ignored so the listener is still
					// attached.
					try {
						p.realize();
					} catch (Throwable t) { }
					try {
						p.prefetch();
					} catch (Throwable t) { }
					p.addPlayerListener(this);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void startPlayer(final int entry) {
		try {
			Player p = players[entry];
			int state = 0;
			if (p != null) state = p.getState();
			if (p == null) return;

			// MIDP states: 300 is PREFETCHED and 0 is CLOSED; any other state is prefetched again
			// before start.
			if (state != 300 && state != 0) {
				p.prefetch();
			}

			VolumeControl vc = null;

			int level = 0;

			if (data[entry * 11 + 7] != -1) {
				// When flag bits 16 and 32 are both set, the larger of options 4 and 5 is used.
				if ((data[entry * 11 + 1] & 48) == 48) {
					level = Math.max(HG.getOption(4), HG.getOption(5));
				} else {
					level = HG.getOption(data[entry * 11 + 7]);
				}
				vc = (VolumeControl) p.getControl("VolumeControl");
				if (vc != null) vc.setLevel(level);
			}

			p.start();

			data[entry * 11] = 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void stopPlayer(final int entry) {
		try {
			final int base = entry * 11;
			final Player p = players[entry];
			data[base] = 1;

			if (p != null && p.getState() != 0) {
				if (p.getState() == 400) {
					try {
						p.stop();
					} catch (Throwable t) { }
				}

				// Flag bit 2 keeps the player after a stop; otherwise its resources are freed
				// according to its state and the slot is cleared, so createPlayer builds a new
				// one.
				if ((data[base + 1] & 2) == 0) {
					try {
						p.removePlayerListener(this);
						if (p.getState() == 300)  p.deallocate();
						if (p.getState() == 200 || p.getState() == 100)  p.close();
						players[entry] = null;
					} catch (Throwable t) { }
				}
			}
		} catch (Throwable t) {
		}
	}

	public static void pauseAll() {
		for (int entry = 0; entry < SoundBank.entryCount; entry++) {
			if (data[entry * 11] == 0) {
				SoundBank.stopEntry(entry);
				// Written after stopEntry, so the entry ends up tagged 3 for resumeAll.
				data[entry * 11] = 3;
			}
		}
	}

	public static void resumeAll() {
		for (int entry = 0; entry < SoundBank.entryCount; entry++) {
			if (data[entry * 11] == 3) {
				SoundBank.playEntry(entry);
			}
		}
	}

	public final void playerUpdate(final Player player, final String event, final Object data1) {
		try {
			int entry = -1;
			for (int i = 0; i < SoundBank.entryCount; i++) {
				if (players[i] == player) {
					entry = i;
					break;
				}
			}
			if (entry != -1 && event.equals(PlayerListener.END_OF_MEDIA)) {
				SoundBank.onEntryEnded(entry);
			}
		} catch (Throwable t) { }
	}

	public static void setVolumeOrPlay(final int option, final int entry) {
		int music = -1;
		if (option == 4) {
			// find a running music player
			for (int i = 0; i < players.length; i++) {
				// A running entry has state 0 and flag bit 16.
				if (data[i * 11] == 0 && (data[i * 11 + 1] & 16) != 0) {
					music = i;
					break;
				}
			}
		}
		if (music != -1) {
			VolumeControl vc = null;
			if (data[music * 11 + 7] != -1) {
				vc = (VolumeControl) players[music].getControl("VolumeControl");
				if (vc != null) vc.setLevel(HG.getOption(data[music * 11 + 7]));
			}
		} else {
			SoundBank.playEntry(entry);
		}
	}

	public final void refreshPlayers() {
		for (int entry = 0; entry < players.length; entry++) {
			// Offset 9 at 0 closes and drops the player, and 1 loads it if missing; other values
			// leave the slot alone.
			if (data[entry * 11 + 9] == 0) {
				if (players[entry] != null) {
					players[entry].close();
				}
				players[entry] = null;
			} else {
				if (data[entry * 11 + 9] == 1 && players[entry] == null) {
					createPlayer(entry);
				}
			}
		}
	}

	public static void resumeIfEnabled() {
		if (HG.getOption(4) > 0) {
			int music = -1;
			// find a running music player
			for (int i = 0; i < players.length; i++) {
				if (data[i * 11] == 0 && (data[i * 11 + 1] & 16) != 0) {
					music = i;
					break;
				}
			}
			if (music != -1) {
				VolumeControl vc = null;
				if (data[music * 11 + 7] != -1) {
					vc = (VolumeControl) players[music].getControl("VolumeControl");
					if (vc != null) vc.setLevel(HG.getOption(data[music * 11 + 7]));
				}
			}
			// Plays a random track whenever option 4 is above zero, even after adjusting a running
			// music player's volume.
			SoundBank.playRandomOf(SoundBank.getTrack());
		}
	}
}
