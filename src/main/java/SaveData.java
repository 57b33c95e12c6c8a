/*
 * Keeps the game's settings and progress in one record of a record store. The constructor first
 * sets defaults, then overwrites them from record 1 if the store holds any record. save writes
 * every field back in the same order. firstRun is set only when the store was empty. The fields
 * are public so they can be changed before save is called, and close releases the store and drops
 * the name.
 */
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
      public byte soundOn;
      public byte difficulty;
      private byte nameLength;
      public String playerName;
      public byte lives;
      public byte state[];
      public int girlAbility[];

      public SaveData()
      {
        // The defaults stay in effect when the store is empty. If reading throws partway through,
        // fields read before the failure keep their stored values and the rest keep these
        // defaults.
        firstRun = false;
        soundOn = 1;
        difficulty = 0;
        nameLength = 0;
        playerName = "";
        lives = 10;
        // The sizes of state (9) and girlAbility (3) fix how many values the load and save loops
        // handle. Changing either size changes the record layout, and records saved earlier would
        // then be misread.
        state = (new byte[] {
          0, 0, 0, 0, 0, 0, 0, 0, 0
        });
        girlAbility = (new int[] {
          0, 0, 0
        });

		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				byte data[] = store.getRecord(1);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				soundOn = dataInputStream.readByte();
				difficulty = dataInputStream.readByte();
				lives = dataInputStream.readByte();
				// Field order here must match save exactly: soundOn, difficulty, lives, name length,
				// name chars, 9 topic bytes, 3 ints.
				nameLength = dataInputStream.readByte();
				char character[] = new char[nameLength];
				for (byte i = 0; i < nameLength; i++) {
					character[i] = dataInputStream.readChar();
				}

				playerName = new String(character);
				for (byte i = 0; i < state.length; i++) {
					state[i] = dataInputStream.readByte();
				}

				for (byte i = 0; i < girlAbility.length; i++) {
					girlAbility[i] = dataInputStream.readInt();
				}

				dataInputStream.close();
				byteArrayInputStream.close();
			} else {
				// Only an empty store marks a first run; a failed read leaves firstRun false.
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
                playerName = null;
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
          dataoutputstream.writeByte(soundOn);
          dataoutputstream.writeByte(difficulty);
          dataoutputstream.writeByte(lives);
          // The length is cast to a byte, so a name longer than 127 characters wraps; 200 characters
          // becomes -56 and then no characters are written.
          nameLength = (byte)playerName.length();
          dataoutputstream.writeByte(nameLength);
          for(byte i = 0; i < nameLength; i++)
            dataoutputstream.writeChar(playerName.charAt(i));

          for(byte i = 0; i < state.length; i++)
            dataoutputstream.writeByte(state[i]);

          for(byte i = 0; i < girlAbility.length; i++)
            dataoutputstream.writeInt(girlAbility[i]);

          // The bytes are taken before the streams close. DataOutputStream writes straight into
          // the byte array, so nothing is left buffered.
          byte record[] = bytearrayoutputstream.toByteArray();
          dataoutputstream.close();
          bytearrayoutputstream.close();
          // The record is always kept at id 1. The first save adds it, and on a fresh store the
          // first record gets id 1; later saves overwrite it.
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
