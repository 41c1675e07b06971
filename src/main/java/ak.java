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
		players = new Player[data.length / 11];
	}

	// Player
	public final void createPlayer(final int trk) {
		try {
			final int s = trk * 11;
			final int flags = data[s + 1];
			Player p = players[trk];
			String mime = null;

			if (p == null && flags != -1) {
				final int snd = data[s + 2];
				switch (snd) {
					case 6: 	mime = "audio/x-wav"; break;
					case 1: 	mime = "audio/midi"; break;
					case 2: 	mime = "audio/amr"; break;
					case 7: 	mime = "audio/mpeg"; break;
					case 4: 	mime = "audio/mmf"; break;
					default:	mime = null; break;
				}
				players[trk] = p = Manager.createPlayer(SoundBank.openEntry(trk), mime);
				if (p != null) {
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

	public static void startPlayer(final int pl) {
		try {
			Player p = players[pl];
			int state = 0;
			if (p != null) state = p.getState();
			if (p == null) return;

			if (state != 300 && state != 0) {
				p.prefetch();
			}

			VolumeControl vc = null;

			int lv = 0;

			if (data[pl * 11 + 7] != -1) {
				if ((data[pl * 11 + 1] & 48) == 48) {
					lv = Math.max(HG.getOption(4), HG.getOption(5));
				} else {
					lv = HG.getOption(data[pl * 11 + 7]);
				}
				vc = (VolumeControl) p.getControl("VolumeControl");
				if (vc != null) vc.setLevel(lv);
			}

			p.start();

			data[pl * 11] = 0;
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void stopPlayer(final int pl) {
		try {
			final int s = pl * 11;
			final Player p = players[pl];
			data[s] = 1;

			if (p != null && p.getState() != 0) {
				if (p.getState() == 400) {
					try {
						p.stop();
					} catch (Throwable t) { }
				}

				if ((data[s + 1] & 2) == 0) {
					try {
						p.removePlayerListener(this);
						if (p.getState() == 300)  p.deallocate();
						if (p.getState() == 200 || p.getState() == 100)  p.close();
						players[pl] = null;
					} catch (Throwable t) { }
				}
			}
		} catch (Throwable t) {
		}
	}

	public static void pauseAll() {
		for (int p = 0; p < SoundBank.entryCount; p++) {
			if (data[p * 11] == 0) {
				SoundBank.stopEntry(p);
				data[p * 11] = 3;
			}
		}
	}

	public static void resumeAll() {
		for (int p = 0; p < SoundBank.entryCount; p++) {
			if (data[p * 11] == 3) {
				SoundBank.playEntry(p);
			}
		}
	}

	public final void playerUpdate(final Player player, final String event, final Object data1) {
		try {
			int pl = -1;
			for (int a = 0; a < SoundBank.entryCount; a++) {
				if (players[a] == player) {
					pl = a;
					break;
				}
			}
			if (pl != -1 && event.equals(PlayerListener.END_OF_MEDIA)) {
				SoundBank.removeEntry(pl);
			}
		} catch (Throwable t) { }
	}

	public static void onSoundRequest(final int trk, final int pl) {
		int gmp = -1;
		if (trk == 4) {
			// find a running music player
			for (int a = 0; a < players.length; a++) {
				if (data[a * 11] == 0 && (data[a * 11 + 1] & 16) != 0) {
					gmp = a;
					break;
				}
			}
		}
		if (gmp != -1) {
			VolumeControl vc1 = null;
			if (data[gmp * 11 + 7] != -1) {
				vc1 = (VolumeControl) players[gmp].getControl("VolumeControl");
				if (vc1 != null) vc1.setLevel(HG.getOption(data[gmp * 11 + 7]));
			}
		} else {
			SoundBank.playEntry(pl);
		}
	}

	public final void refreshPlayers() {
		for (int pl = 0; pl < players.length; pl++) {
			if (data[pl * 11 + 9] == 0) {
				if (players[pl] != null) {
					players[pl].close();
				}
				players[pl] = null;
			} else {
				if (data[pl * 11 + 9] == 1 && players[pl] == null) {
					createPlayer(pl);
				}
			}
		}
	}

	public static void resumeIfEnabled() {
		if (HG.getOption(4) > 0) {
			int gmp = -1;
			// find a running music player
			for (int a = 0; a < players.length; a++) {
				if (data[a * 11] == 0 && (data[a * 11 + 1] & 16) != 0) {
					gmp = a;
					break;
				}
			}
			if (gmp != -1) {
				VolumeControl vc1 = null;
				if (data[gmp * 11 + 7] != -1) {
					vc1 = (VolumeControl) players[gmp].getControl("VolumeControl");
					if (vc1 != null) vc1.setLevel(HG.getOption(data[gmp * 11 + 7]));
				}
			}
			SoundBank.playRandomOf(SoundBank.getTrack());
		}
	}
}
