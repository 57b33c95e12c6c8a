import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class SaveData {

      private final String storeName = "MemoryConfig";
      private final int version = 1;
      private RecordStore store;
      private boolean firstRun;
      public byte stage;
      public byte difficulty;
      private byte textLength;
      public String text;
      public byte speed;
      public byte settingBytes[];
      public int values[];

      public SaveData()
      {
        firstRun = false;
        stage = 1;
        difficulty = 0;
        textLength = 0;
        text = "";
        speed = 10;
        settingBytes = (new byte[] {
          0, 0, 0, 0, 0, 0, 0, 0, 0
        });
        values = (new int[] {
          0, 0, 0
        });

		try {
			store = RecordStore.openRecordStore(storeName, true);
			// The whole configuration lives in record 1; an empty store means nothing was saved,
			// and firstRun is set so callers can detect it.
			if (store.getNumRecords() != 0) {
				byte data[] = store.getRecord(1);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				stage = dataInputStream.readByte();
				difficulty = dataInputStream.readByte();
				speed = dataInputStream.readByte();
				// Field order here must match save exactly: stage, difficulty, speed, text length,
				// text chars, 9 setting bytes, 3 ints.
				textLength = dataInputStream.readByte();
				// A negative stored length makes this array allocation throw
				// NegativeArraySizeException, which neither catch handles.
				char character[] = new char[textLength];
				for (byte i = 0; i < textLength; i++) {
					character[i] = dataInputStream.readChar();
				}

				text = new String(character);
				for (byte i = 0; i < settingBytes.length; i++) {
					settingBytes[i] = dataInputStream.readByte();
				}

				for (byte i = 0; i < values.length; i++) {
					values[i] = dataInputStream.readInt();
				}

				dataInputStream.close();
				byteArrayInputStream.close();
			} else {
				firstRun = true;
			}
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception.toString());
		} catch (IOException ioexception) {
			System.out.println(ioexception.toString());
		}
      }

      public boolean isFirstRun()
      {
        return firstRun;
      }

      public void close()
      {
        try
        {
                store.closeRecordStore();
                text = null;
        }
        catch(RecordStoreException recordstoreexception)
        {
                System.out.println(recordstoreexception.toString());
        }
      }

      public void save()
      {
        try
        {
          ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
          DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
          dataoutputstream.writeByte(stage);
          dataoutputstream.writeByte(difficulty);
          dataoutputstream.writeByte(speed);
          // The length is cast to a byte, so text longer than 127 characters wraps; 200 characters
          // becomes -56 and then no characters are written.
          textLength = (byte)text.length();
          dataoutputstream.writeByte(textLength);
          for(byte i = 0; i < textLength; i++)
            dataoutputstream.writeChar(text.charAt(i));

          for(byte i = 0; i < settingBytes.length; i++)
            dataoutputstream.writeByte(settingBytes[i]);

          for(byte i = 0; i < values.length; i++)
            dataoutputstream.writeInt(values[i]);

          byte record[] = bytearrayoutputstream.toByteArray();
          dataoutputstream.close();
          bytearrayoutputstream.close();
          // The first save adds the record, which becomes ID 1, and later saves overwrite that
          // same ID.
          if(store.getNumRecords() == 0)
            store.addRecord(record, 0, record.length);
          else
            store.setRecord(1, record, 0, record.length);
        }
        catch(RecordStoreException recordstoreexception)
        {
          System.out.println(recordstoreexception.toString());
        }
        catch(IOException ioexception)
        {
          System.out.println(ioexception.toString());
        }
      }

}
