/*
 * Keeps numbered byte records in the RMS record store named by STORE, opening and closing it on
 * every call so no handle is held between calls. Writing takes two calls that share static state:
 * openOutput buffers into out for outId, and flush stores that buffer, so each flush needs an
 * openOutput before it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordStore;

public final class Storage
{
	private static final String STORE = "data";
	private static ByteArrayOutputStream out;
	private static int outId;

	public static boolean hasStream(int id)
	{
		try
		{
			RecordStore rs = RecordStore.openRecordStore(STORE, true);
			try
			{
				return id < rs.getNextRecordID() && rs.getRecordSize(id) > 0;
			}
			finally
			{
				rs.closeRecordStore();
			}
		}
		catch(Exception e)
		{
			return false;
		}
	}

	public static DataInputStream openInput(int id) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		try
		{
			return new DataInputStream(new ByteArrayInputStream(rs.getRecord(id)));
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	// the record is written by flush()
	public static DataOutputStream openOutput(int id)
	{
		outId = id;
		out = new ByteArrayOutputStream();
		return new DataOutputStream(out);
	}

	public static void flush() throws Exception
	{
		byte[] b = out.toByteArray();
		RecordStore rs = RecordStore.openRecordStore(STORE, true);
		// Empty records pad the store up to outId so that setRecord can address it: with next id 2
		// and outId 4, ids 2 to 4 are added.
		try
		{
			while (rs.getNextRecordID() <= outId) rs.addRecord(null, 0, 0);
			rs.setRecord(outId, b, 0, b.length);
		}
		finally
		{
			rs.closeRecordStore();
		}
	}

	public static String getJadValue(String key)
	{
		return key == null ? null : HG.midlet.getAppProperty(key);
	}
}
