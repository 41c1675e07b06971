import java.io.InputStream;
import java.util.Random;

public class MathUtil
{
	private static final Random rnd = new Random();

	// uniform value in [0, n); 0 when there is no range
	public static int random(int n)
	{
		// Random.nextInt rejects n <= 0, hence the guard.
		return n <= 0 ? 0 : rnd.nextInt(n);
	}

	public static InputStream openResource(String name)
	{
		return MathUtil.class.getResourceAsStream(name);
	}

	public static int pack16(int hi, int lo)
	{
		// Only the low byte of each half counts: (0x12, 0x34) gives 0x1234.
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	public static int packChar(byte hi, byte lo)
	{
		return ((hi & 0xFF) << 8) | (lo & 0xFF);
	}

	public static int clamp(int v, int max)
	{
		// When max is negative the result is 0: the lower bound wins.
		if (v > max) v = max;
		return v < 0 ? 0 : v;
	}

	// extra line of the info page, from the JAD
	public static String getDescription()
	{
		return Storage.getJadValue("MIDlet-Description");
	}
}
