import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's settings and records. Sound, mode, the levels opened in each mode and both records
 * tables are kept in the first record of a RecordStore, so they survive a restart; gameInProgress
 * lives only while the MIDlet runs.
 */
public class GameSettings
{
    static final String STORE_NAME = "DriftNPark";

    public boolean soundMuted = false;
    public boolean normalMode = true;
    public boolean gameInProgress = false;
    public boolean pauseSuppressed = false;
    // Slots 0 to 4 hold the normal mode table and 5 to 9 the hard mode table, highest first.
    public String[] recordNames = new String[10];
    public int[] recordScores = new int[10];
    // Levels opened in each mode. GameScreen raises them as levels are cleared.
    public int normalModeUnlocked = 1;
    public int altModeUnlocked = 1;

    /**
     * A first run gets the tables that the reset prompt writes: RACER, 50 down to 10, in both.
     */
    public GameSettings()
    {
        for (int i = 0; i < 10; i++)
        {
            recordNames[i] = "RACER";
            recordScores[i] = 50 - (i % 5) * 10;
        }
    }

    public final void load()
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0)
            {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                soundMuted = in.readBoolean();
                normalMode = in.readBoolean();
                normalModeUnlocked = in.readInt();
                altModeUnlocked = in.readInt();
                for (int i = 0; i < 10; i++)
                {
                    recordNames[i] = in.readUTF();
                    recordScores[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    public final void save()
    {
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeBoolean(soundMuted);
            out.writeBoolean(normalMode);
            out.writeInt(normalModeUnlocked);
            out.writeInt(altModeUnlocked);
            for (int i = 0; i < 10; i++)
            {
                out.writeUTF(recordNames[i]);
                out.writeInt(recordScores[i]);
            }
            byte[] data = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0)
                store.addRecord(data, 0, data.length);
            else
                store.setRecord(1, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Called as Settings opens from the main menu: what is set so far is saved.
     */
    public final void prepareSettings()
    {
        save();
    }
}
