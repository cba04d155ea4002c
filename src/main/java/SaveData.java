/*
 * Keeps one saved progress record in an MIDP record store: the constructor opens or creates the
 * named store and, when a record exists, splits it into fields. save writes the level index and a
 * continue flag as text such as "3%1" into record 1.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveData {

    public RecordStore store;

    public String storeName;

    public String data;

    /**
     * The two '%'-separated parts of the stored text, level index then continue flag, each
     * starting empty.
     */
    public String[] fields;

    public int recordCount;


    public SaveData(String name)
    {
        storeName = "";
        data = "";
        fields = (new String[] {
            "", ""
        });
        recordCount = 0;
        open(name);
    }

    private void open(String storeName)
    {
        try
        {
            this.storeName = storeName;
            this.store = RecordStore.openRecordStore(this.storeName, true);
            recordCount = getRecordCount();
            if (recordCount > 0)
                load();
        }
        catch (RecordStoreException storeException)
        {
            storeException.printStackTrace();
        }
    }

    /**
     * Appends each char to the current field and moves to the next field at each '%', so the text
     * must hold at most one '%'.
     */
    private void load()
    {
        if (getRecordCount() > 0)
        {
            data = readRecord();
            int i = 0;
            for (int j = 0; j < data.length(); j++)
            {
                if (data.charAt(j) == '%')
                    i++;
                else
                {
                    fields[i] = new StringBuffer().append(fields[i]).append(data.charAt(j)).toString();
                }
            }
        }
    }

    /**
     * Overwrites record 1 when the store holds any record, otherwise adds the first one; level 3
     * with continueEnabled gives "3%1".
     */
    public final void save(int levelIndex, boolean continueEnabled)
    {
        byte temp[];
        int j;
        try
        {
            j = 0;
            if (continueEnabled)
                j = 1;
            data = "";
            data = (new StringBuffer()).append(data).append(levelIndex).append("%").append(j).toString();
            if (data != "" && store != null)
            {
                temp = data.getBytes();
                if (store.getNumRecords() > 0)
                    store.setRecord(1, temp, 0, temp.length);
                else
                    store.addRecord(temp, 0, temp.length);
            }
        }
        catch (RecordStoreException storeException)
        {
            storeException.printStackTrace();
        }
    }

    /**
     * Returns 1 when the store holds at least one record and 0 otherwise, including when it is
     * unopened or the query fails, rather than the actual count.
     */
    public final int getRecordCount()
    {
        try
        {
            if (store != null && store.getNumRecords() > 0)
                return 1;
        }
        catch (RecordStoreException storeException)
        {
            storeException.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads record 1 as text in the platform default encoding; returns null if the read fails.
     */
    private String readRecord()
    {
        String temp = null;
        try
        {
            byte[] buffer = store.getRecord(1);
            temp = new String(buffer, 0, buffer.length);
        }
        catch (RecordStoreException storeException)
        {
            storeException.printStackTrace();
        }
        return temp;
    }
}
