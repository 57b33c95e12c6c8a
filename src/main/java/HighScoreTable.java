import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class HighScoreTable {

      private final String storeName = "MemorySave";
      /**
       * The table holds at most this many entries.
       */
      private final int maxEntries = 5;
      private final int version = 1;
      private RecordStore store;
      private byte nameLengths[];
      private String names[];
      private int scores[];
      private int insertIndex;

 public HighScoreTable() {
		try {
			store = RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() != 0) {
				byte data[] = store.getRecord(1);
				ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
						data);
				DataInputStream dataInputStream = new DataInputStream(
						byteArrayInputStream);
				// Record layout: count, insertIndex, all name lengths, then all name chars, then
				// all scores; save writes them in this same order.
				int count = dataInputStream.readInt();
				insertIndex = dataInputStream.readInt();
				nameLengths = new byte[count];
				names = new String[count];
				scores = new int[count];
				for (byte i = 0; i < count; i++)
					nameLengths[i] = dataInputStream.readByte();
				for (byte i = 0; i < count; i++) {
					char character[] = new char[nameLengths[i]];
					for (byte j = 0; j < nameLengths[i]; j++)
						character[j] = dataInputStream.readChar();
					names[i] = new String(character);
					character = null;
				}
				for (byte i = 0; i < count; i++)
					scores[i] = dataInputStream.readInt();
				dataInputStream.close();
				byteArrayInputStream.close();
			} else {
				nameLengths = new byte[0];
				names = new String[0];
				scores = new int[0];
				// insertIndex -1 means no new entry was placed; here none has been added yet.
				insertIndex = -1;
			}
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception.toString());
		} catch (IOException ioexception) {
			System.out.println(ioexception.toString());
		}
	}

	public String[] getNames() {
		return names;
	}

	public int[] getScores() {
		return scores;
	}

	public int getInsertIndex() {
		return insertIndex;
	}

	public void close() {
		try {
			store.closeRecordStore();
			nameLengths = null;
			names = null;
			scores = null;
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception.toString());
		}
	}

	private void save() {
		try {
			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(
					bytearrayoutputstream);
			int count = scores.length;
			dataoutputstream.writeInt(count);
			dataoutputstream.writeInt(insertIndex);
			// Lengths are recomputed from the names at save time, so nameLengths only has to be
			// the right size, which add guarantees.
			for (byte i = 0; i < count; i++) {
				// Names longer than 127 characters wrap when cast to byte and would be saved
				// wrongly.
				nameLengths[i] = (byte) names[i].length();
				dataoutputstream.writeByte(nameLengths[i]);
			}

			for (byte i = 0; i < count; i++) {
				for (byte j = 0; j < nameLengths[i]; j++)
					dataoutputstream.writeChar(names[i].charAt(j));

			}

			for (byte i = 0; i < count; i++)
				dataoutputstream.writeInt(scores[i]);

			byte record[] = bytearrayoutputstream.toByteArray();
			dataoutputstream.close();
			bytearrayoutputstream.close();
			if (store.getNumRecords() == 0)
				store.addRecord(record, 0, record.length);
			else
				store.setRecord(1, record, 0, record.length);
		} catch (RecordStoreException recordstoreexception) {
			System.out.println(recordstoreexception.toString());
		} catch (IOException ioexception) {
			System.out.println(ioexception.toString());
		}
	}

	// Inserts the entry in descending score order, shifting lower entries down
	public void add(String name, int score) {
		boolean notPlaced = true;
		int count = scores.length;
		for (byte i = 0; i < count; i++)
			if (score > scores[i]) {
				// Only the first swap sets insertIndex, which records where the new entry landed.
				if (notPlaced) {
					insertIndex = i;
					notPlaced = false;
				}
				int tempScore = score;
				score = scores[i];
				scores[i] = tempScore;
				String tempName = name;
				name = names[i];
				names[i] = tempName;
			}

		// When the table is full the displaced lowest entry is dropped; otherwise it is appended,
		// and a score not beating any entry is appended with insertIndex set to that last slot.
		// A score that beats none in a full table is not placed, and insertIndex becomes -1.
		if (scores.length < maxEntries) {
			if (notPlaced)
				insertIndex = count;
			int newScores[] = new int[++count];
			System.arraycopy(scores, 0, newScores, 0,
					count - 1);
			newScores[count - 1] = score;
			scores = newScores;
			String newNames[] = new String[count];
			System.arraycopy(names, 0, newNames, 0,
					count - 1);
			newNames[count - 1] = name;
			names = newNames;
			nameLengths = new byte[count];
		} else if (notPlaced)
			insertIndex = -1;
		save();
	}
}
