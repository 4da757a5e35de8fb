/*
 * Persists a boolean flag and eleven int settings as one record in the MIDP record store named
 * "pec". load reads the first record the enumeration yields, decoding the flag and then each
 * setting in array order. save deletes the whole store, recreates it and writes the same layout.
 * Record-store errors are swallowed, so a failed or short load leaves the fields at their prior or
 * partly read values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ConfigStore
{
  /**
   * Its length fixes how many ints load reads and save writes, so it must match the records
   * already stored.
   */
  int[] settings = new int[11];
  boolean flag;
  final String configFileName;
  RecordStore store;

  public ConfigStore()
  {
    this.configFileName = "config.ini";
  }

  void openStore()
  {
    try
    {
      this.store = RecordStore.openRecordStore("pec", true);
    }
    catch (Exception e)
    {
    }
  }

  void closeStore()
  {
    if (this.store != null)
    {
      try
      {
        this.store.closeRecordStore();
      }
      catch (Exception e)
      {
        return;
      }
      finally
      {
        // Runs even after the catch returns, so store is cleared whether or not closing succeeded.
        this.store = null;
      }
    }
  }

  void deleteStore()
  {
    try
    {
      RecordStore.deleteRecordStore("pec");
    }
    catch (Exception e)
    {
    }
  }

  void reset()
  {
    this.flag = false;
    load();
  }

  void load()
  {
    openStore();
    // Stays 0 if opening or enumerating failed; record IDs start at 1, so getRecord(0) then throws
    // and reading is skipped.
    int recordId = 0;
    try
    {
      RecordEnumeration records = this.store.enumerateRecords(null, null, false);
      if (records.numRecords() <= 0)
      {
        closeStore();
        return;
      }
      recordId = records.nextRecordId();
    }
    catch (Exception e)
    {
    }
    try
    {
      ByteArrayInputStream bytesIn = new ByteArrayInputStream(this.store.getRecord(recordId));
      DataInputStream in = new DataInputStream(bytesIn);
      this.flag = in.readBoolean();
      for (int k = 0; k < this.settings.length; k++)
        this.settings[k] = in.readInt();
      in.close();
      bytesIn.close();
    }
    catch (Exception e)
    {
    }
    closeStore();
  }

  boolean save()
  {
    // Deleting the store first keeps it to one record; the result is false when writing failed.
    deleteStore();
    openStore();
    ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytesOut);
    try
    {
      out.writeBoolean(this.flag);
      for (int i = 0; i < this.settings.length; i++)
        out.writeInt(this.settings[i]);
      byte[] record = bytesOut.toByteArray();
      this.store.addRecord(record, 0, record.length);
      out.close();
      bytesOut.close();
    }
    catch (Exception e)
    {
      closeStore();
      return false;
    }
    closeStore();
    return true;
  }

  void setSetting(int key, int value)
  {
    this.settings[key] = value;
  }

  int getSetting(int key)
  {
    return this.settings[key];
  }
}
