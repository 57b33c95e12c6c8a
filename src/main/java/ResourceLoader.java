/*
 * Reads a packed resource file from the classpath. open parses a header table in which each entry
 * has an id, a name, a byte offset and a size, and keeps that table in memory. getData reopens the
 * resource on every lookup and skips to the entry's offset. loadImage decodes an entry as an
 * image, or loads a standalone resource when the name is not in the table. indexOf walks the
 * arrays that open fills, so open must run before any lookup; close drops the table.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

class ResourceLoader {
        private InputStream stream;
        private String packagePath;
        private int entryCount;
        private int[] entryIds;
        private String[] entryNames;
        private int[] entryOffsets;
        private int[] entrySizes;

        public boolean open(String path)
        {
            try
            {
                (this).packagePath = path;
                (this).stream = this.getClass().getResourceAsStream((this).packagePath);
                if((this).stream == null)
                    return false;
                // The first 8 header bytes are skipped unread, and the entry count follows them.
                stream.skip(8L);
                (this).entryCount = readInt();
                (this).entryNames = new String[(this).entryCount];
                (this).entryIds = new int[(this).entryCount];
                (this).entryOffsets = new int[(this).entryCount];
                (this).entrySizes = new int[(this).entryCount];
                for(int i = 0; i < (this).entryCount; i++)
                {
                    (this).entryIds[i] = readInt();
                    // Each name is stored as a 4-byte length followed by that many raw bytes,
                    // which are decoded with the platform default charset.
                    byte nameBytes[] = new byte[readInt()];
                    new DataInputStream(stream).readFully(nameBytes);
                    (this).entryNames[i] = new String(nameBytes);
                    nameBytes = null;
                    (this).entryOffsets[i] = readInt();
                    (this).entrySizes[i] = readInt();
                }

                (this).stream.close();
            }
            catch(IOException ioexception)
            {
                System.out.println("Open package file error!");
            }
            // True is returned even when reading the header threw, so false only means the
            // resource was not found.
            return true;
        }

        public void close()
        {
            (this).entryNames = null;
            (this).entryIds = null;
            (this).entryOffsets = null;
            (this).entrySizes = null;
        }

        public byte[] getData(String name)
        {
            int i = indexOf(name);
            if(i != -1)
            {
                byte buffer[] = new byte[entrySizes[i]];
                try
                {
                    (this).stream = this.getClass().getResourceAsStream((this).packagePath);
                    (this).stream.skip((this).entryOffsets[i]);
                    // Offsets count from the start of the file because a fresh stream is opened
                    // for each read. The buffer is returned even when this read fails.
                    new DataInputStream((this).stream).readFully(buffer);
                    (this).stream.close();
                }
                catch(IOException ioexception)
                {
                    System.out.println("Read FileData [" + name + "] from stream error!");
                }
                return buffer;
            } else
            {
                return null;
            }
        }

        public Image loadImage(String name)
        {
            try
            {
                // A name that is not in the table is loaded as its own resource under the root
                // path, so "a.png" becomes "/a.png".
                if(indexOf(name) == -1)
                    return Image.createImage("/" + name);
                byte buffer[] = getData(name);
                return Image.createImage(buffer, 0, buffer.length);
            }
            catch(IOException ioexception)
            {
                System.out.println("Load Image [" + name + "] error!");
            }
            return null;
        }

        private int indexOf(String name)
        {
            for(int i = 0; i < (this).entryCount; i++)
                if((this).entryNames[i].compareTo(name) == 0)
                    return i;

            return -1;
        }

        // Reads a little-endian 32-bit integer
        private int readInt()
        {
            byte buffer[] = new byte[4];
            try
            {
                new DataInputStream((this).stream).readFully(buffer);
            }
            catch(IOException ioexception)
            {
                System.out.println("Read Int from stream error!");
            }
            // Bytes are assembled lowest first, so 01 00 00 00 reads as 1. On a read error, any
            // bytes that were not read stay zero.
            return (buffer[3] & 255) << 24 | (buffer[2] & 255) << 16 | (buffer[1] & 255) << 8 | buffer[0] & 255;
        }
    }
