import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The game's own loaders, run as the game boots, read from the shipped files what their sources in data/
 * say: texts by id, sprite frame sizes, the sound table and the level table.
 */
public class DataFilesTest {
	private Phone phone;

	@Before
	public void boot() throws Exception {
		phone = new Phone();
		// Every boot loads the game afresh, so each test starts from the sound menu.
		phone.waitFor("the sound menu after loading", () -> phone.menu() == 7);
	}

	@After
	public void close() throws Exception {
		phone.close();
	}

	@Test
	public void loadersReadWhatTheSourcesSay() throws Exception {
		for (String line : Files.readAllLines(Paths.get("data/texts.txt"))) {
			if (!line.trim().isEmpty() && !line.trim().startsWith("#")) { // GROUP INDEX TEXT
				String[] f = line.split(" ", 3);
				// CAREER ids are offset by 65536, so "CAREER 5" is id 65541.
				int id = (f[0].equals("CAREER") ? 65536 : 0) + Integer.parseInt(f[1]);
				// A line with no text expects "". A literal backslash-n in the source stands for a
				// newline.
				assertEquals("text " + id, f.length < 3 ? "" : f[2].replace("\\n", "\n"), phone.call("TextTable", "getString", id));
			}
		}

		// Every id below 676 must be listed in sprites.txt, or size[id] is null when it is
		// compared.
		int[][] size = new int[676][];
		for (String[] f : fields("sprites.txt")) { // IDS COLS ROWS CELLW CELLH [CACHE [ANCHOR]], later lines win
			if (!f[0].equals("font") && !f[0].equals("colour")) {
				List<Integer> ids = ids(f[0]);
				for (int n = 0; n < ids.size(); n++) {
					// Cell sizes given as comma lists are taken per id in turn and wrap around
					// (see nth).
					size[ids.get(n)] = new int[] {nth(f[3], n), nth(f[4], n)};
				}
			}
		}
		for (int id = 0; id < size.length; id++) {
			assertEquals("frame width of sprite " + id, size[id][0], phone.call("SpriteCache", "getFrameWidth", id));
			assertEquals("frame height of sprite " + id, size[id][1], phone.call("SpriteCache", "getFrameHeight", id));
		}

		int[] entries = (int[]) phone.get("SoundBank", "entries");
		int count = 0;
		for (String[] f : fields("sounds.txt")) { // ID FLAGS TYPE PRIORITY GROUP NEXT OPTION ALIAS SECONDS
			int id = Integer.parseInt(f[0]), e = 11 * id;
			// Slots 0, 6, 8 and 9 are set at run time and are not compared. The seventh source
			// column is checked against slot 10.
			int[] loaded = {entries[e + 1], entries[e + 2], entries[e + 3], entries[e + 4], entries[e + 5], entries[e + 7],
					entries[e + 10]};
			for (int i = 0; i < loaded.length; i++) {
				// Integer.decode also accepts hex values such as 0x30.
				assertEquals("sound " + id + " field " + (i + 1), (int) Integer.decode(f[i + 1]), loaded[i]);
			}
			// The count is the highest id + 1, so gaps in the ids still count.
			count = Math.max(count, id + 1);
		}
		assertEquals("sound entries", count, phone.get("SoundBank", "entryCount"));
		assertEquals("sound 3, not listed, is off", -1, entries[11 * 3 + 2]);

		int[][] grid = (int[][]) phone.get("LevelData", "levelParams");
		for (String[] f : fields("levels.txt")) { // grid LEVEL c0 .. c25
			if (f[0].equals("grid")) {
				// A grid line must hold 26 columns after the level number.
				for (int c = 0; c < 26; c++) {
					assertEquals("level " + f[1] + " column " + c, Integer.parseInt(f[c + 2]), grid[Integer.parseInt(f[1])][c]);
				}
			}
		}
	}

	@Test
	public void newPartsOfALevelFitTheGaragesList() throws Exception {
		int[][] offers = (int[][]) phone.get("LevelData", "levelOffers");
		for (int a = 0; a < offers.length; a++) {
			for (int b = 0; b < offers.length; b++) {
				int parts = 0;
				for (int i = 1; i < 7; i++) { // body .. weapon1
					// The parts level b offers that level a does not, counted as set bits over
					// columns 1..6.
					parts += Integer.bitCount(offers[b][i] & ~offers[a][i]);
				}
				assertTrue("parts of level " + b + " that level " + a + " lacks: " + parts + " (Shop.showNewItems lists 31)",
						parts <= 31);
			}
		}
	}

	/** The fields of each line of a data source, '#' comments dropped. */
	private static List<String[]> fields(String file) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get("data", file))) {
			// Everything from '#' to the end of the line is dropped.
			String s = line.replaceAll("#.*", "").trim();
			if (!s.isEmpty()) {
				rows.add(s.split("\\s+"));
			}
		}
		return rows;
	}

	/** "38-45,62-69" as make_sprites.py reads it. */
	private static List<Integer> ids(String spec) {
		List<Integer> ids = new ArrayList<>();
		for (String part : spec.split(",")) {
			String[] ab = part.split("-");
			// A single number such as "7" has no dash, so it yields just 7.
			for (int i = Integer.parseInt(ab[0]); i <= Integer.parseInt(ab[ab.length - 1]); i++) {
				ids.add(i);
			}
		}
		return ids;
	}

	/** The n-th value of a comma list, taken in turn. */
	private static int nth(String list, int n) {
		String[] v = list.split(",");
		// The index wraps, e.g. nth("16,24", 3) is 24.
		return Integer.parseInt(v[n % v.length]);
	}
}
