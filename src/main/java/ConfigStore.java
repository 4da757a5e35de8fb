import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps one flag and eleven ints as a single record in the record store "pec": a boolean byte
 * followed by eleven 4-byte ints, 45 bytes in all.
 */
public class ConfigStore
{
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
    catch (Exception localException)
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
      catch (Exception localException)
      {
        return;
      }
      finally
      {
        // Runs even when closing throws, so a repeated closeStore does nothing.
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
    catch (Exception localException)
    {
    }
  }

  void reset()
  {
    // Cleared first so it stays false when the store holds no record.
    this.flag = false;
    load();
  }

  void load()
  {
    openStore();
    int i = 0;
    try
    {
      RecordEnumeration localRecordEnumeration = this.store.enumerateRecords(null, null, false);
      if (localRecordEnumeration.numRecords() <= 0)
      {
        closeStore();
        return;
      }
      // Only the first enumerated record is read; a read that fails partway leaves earlier fields
      // updated and the rest as they were.
      i = localRecordEnumeration.nextRecordId();
    }
    catch (Exception localException1)
    {
    }
    try
    {
      ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(this.store.getRecord(i));
      DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
      this.flag = localDataInputStream.readBoolean();
      for (int k = 0; k < this.settings.length; k++)
        this.settings[k] = localDataInputStream.readInt();
      localDataInputStream.close();
      localByteArrayInputStream.close();
      localByteArrayInputStream = null;
      localDataInputStream = null;
    }
    catch (Exception localException2)
    {
    }
    closeStore();
  }

  boolean save()
  {
    // Deleting the store first keeps it to one record; the result is false when writing failed.
    deleteStore();
    openStore();
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try
    {
      localDataOutputStream.writeBoolean(this.flag);
      for (int i = 0; i < this.settings.length; i++)
        localDataOutputStream.writeInt(this.settings[i]);
      byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
      this.store.addRecord(arrayOfByte, 0, arrayOfByte.length);
      localDataOutputStream.close();
      localByteArrayOutputStream.close();
      arrayOfByte = null;
    }
    catch (Exception localException)
    {
      closeStore();
      return false;
    }
    finally
    {
      localByteArrayOutputStream = null;
      localDataOutputStream = null;
    }
    closeStore();
    return true;
  }

  void setSetting(int paramInt1, int paramInt2)
  {
    this.settings[paramInt1] = paramInt2;
  }

  int getSetting(int paramInt)
  {
    return this.settings[paramInt];
  }
}
