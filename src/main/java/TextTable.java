/*
 * Resolves packed integer codes to strings, loads localized string tables from resources, and
 * wraps text to a pixel width. A code keeps its entry index in the low 16 bits, its group in bits
 * 16 to 22, and a release flag in bit 23. Groups 0 to 4 come from resource tables, which load()
 * prepares from the language file. Group 5 is a runtime pool filled by storeString and
 * registerString. Before load() has built the tables, getString returns null for groups 0 to 4.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextTable {
  /**
   * Characters that end a word and are kept at the end of the line; a line may break after them.
   */
  private static char[]   spaceChars  = new char[] {' ', ' ', '\t'};
  /**
   * Characters that end a word and stay attached to it, so a line may break after a hyphen, dot,
   * comma or slash.
   */
  private static char[]   breakChars  = new char[] {'-', '.', ',', '/'};
  private static String langCode;
  private static String[][] stringTables = null;
  private static byte langVersion;
  private static Vector stringPool   = new Vector();

  /**
   * Example: code 0x850003 gives group 5, entry 3 and the release flag. The call returns pool
   * entry 3 and sets that entry to null, so storeString can reuse the index.
   */
  public static String getString(int macro) {
    int entry = macro & 0xFFFF;
    int table;
    // Group 5 holds runtime strings; bit 0x800000 frees the slot once read
    if ((table = (macro & 0x7F0000) >> 16) == 5) {
      if (entry >= 0 && entry < stringPool.size()) {
        String str = (String)stringPool.elementAt(entry);
        if ((macro & 0x800000) != 0) {
          entry = macro &  0xFFFF;
          if ((((macro & 0x7F0000) >> 16) == 5)
            && entry >= 0 && entry < stringPool.size()) {
            stringPool.setElementAt(null, entry);
          }
        }
        return str;
      }
      // A group 5 index outside the pool yields the four-letter text "null", not a null reference.
      return "null";
    } else if (stringTables == null) {
      return null;
    } else {
      if (table >= 0 && table < 5) {
        if (stringTables[table] == null) {
          // Mode 4 tables load on first use, and the recursive call then reads the newly loaded
          // table.
          if (ScreenConstants.textTableModes[table] == 4) {
            TextTable.loadTable(table);
            return TextTable.getString(macro);
          }
          return "";
        } else if (entry >= 0 && entry < stringTables[table].length) {
          String str;
          if ((str = stringTables[table][entry]) == null) {
            return "null";
          }
          return str;
        } else {
          return "";
        }
      } else {
        return new StringBuffer().append("Illegal macrogroup (")
          .append(table).append(")").toString();
      }
    }
  }

  /**
   * Reads the language file: one skipped byte, then a version byte. Version 1 is followed by a
   * length byte and that many bytes of language code. Any exception sets the code to "EN".
   */
  public static void load() {
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(MathUtil.openResource("/ldf"));
      dis.readByte();
      if ((langVersion = dis.readByte()) == 1) {
        int len = dis.read();
        byte[] code = new byte[len];
        dis.read(code);
        langCode = new String(code);
      }
    } catch (Exception e) {
      langCode = "EN";
    } finally {
      try {
        dis.close();
      } catch (Exception e) {}
    }
    // A version of 0, including when the read failed before the version was set, leaves
    // stringTables null.
    if (langVersion == 0) return;
    stringTables = new String[5][];
    TextTable.refreshTables();
  }

  /**
   * Because loadFlags is 0, load is always false. Only mode 1 tables are loaded when missing, and
   * any loaded table whose mode is not 1 is dropped, to be reloaded on demand if its mode is 4.
   */
  public static void refreshTables() {
    int loadFlags = 0;
    for (int i = 0; i < 5; i++) {
      boolean load = (loadFlags & 1 << i) != 0;
      if (stringTables[i] == null) {
        if (load && ScreenConstants.textTableModes[i] != 0 || ScreenConstants.textTableModes[i] == 1) {
          TextTable.loadTable(i);
        }
      } else if (!load && ScreenConstants.textTableModes[i] != 1) {
        stringTables[i] = null;
      }
    }
  } 

  /**
   * Builds a resource name such as "/EN.<name>.lng" from the language code and the table's name.
   */
  private static final void loadTable(int table) {
    stringTables[table] = processStringFile(new StringBuffer().append("/")
        .append(langCode).append(".").append(ScreenConstants.textTableNames[table])
        .append(".lng").toString());
  }

  /**
   * Layout: two skipped bytes, an encoding byte, a 16-bit count, count+1 16-bit offsets, then the
   * strings stored one after another. String i spans offsets[i] to offsets[i+1]; for example
   * offsets 0, 5, 9 give strings of 5 and 4 bytes. Only the differences are used. After a read
   * failure the result may be null or partly filled.
   */
  private static String[] processStringFile(String name) {
    DataInputStream dis = null;
    String[] dest = null;
    try {
      dis = new DataInputStream(MathUtil.openResource(name));
      dis.read();
      dis.read();
      int encoding = dis.read();
      int count = MathUtil.pack16(dis.read(), dis.read());
      int[] offsets = new int[count + 1];
      dest = new String[count];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = MathUtil.pack16(dis.read(), dis.read());
      }
      byte[] buf;
      for (int i = 0; i < dest.length; i++) {
        buf = new byte[offsets[i + 1] - offsets[i]];
        dis.read(buf, 0, buf.length);
        dest[i] = TextTable.decodeString(buf, buf.length, encoding);
      }
    } catch (Exception e) {} finally {
      try {
        dis.close();
      } catch (Exception e) {}
    }
    return dest;
  }
  
  private static String decodeString(byte[] source, int len, int encoding) {
    String str = null;
    switch (encoding) {
      case 0: {
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
          // Masking with 0xFF stops sign extension: byte 0xE9 becomes char 233 instead of a
          // negative value.
          sb = sb.append((char)(source[i] & 0xFF));
        }
        str = sb.toString();
        break;
      }
      case 1: {
        StringBuffer sb = new StringBuffer(len / 2);
        // Two bytes per character, with the second byte of each pair passed first. An odd trailing
        // byte is dropped.
        for (int i = 0; i < len - 1; i += 2) {
          sb = sb.append((char)MathUtil.packChar(source[i + 1], source[i]));
        }
        str = sb.toString();
        break;
      }
      case 2: {
        // Prefix the length so the bytes can be read as modified UTF-8
        byte[] buf = new byte[source.length + 2];
        // The prefix is big-endian: len 300 gives bytes 0x01 and 0x2C.
        buf[0] = (byte)(len >>> 8);
        buf[1] = (byte)len;
        System.arraycopy(source, 0, buf, 2, len);

        try {
          DataInputStream dis = new DataInputStream(new ByteArrayInputStream(buf));
          str = dis.readUTF();
        }
        catch (Exception e) {}
        break;
      }
    }
    // Carriage returns become newlines, so wrapTextInRange treats them as forced line breaks.
    return str.replace('\r', '\n');
  }

  public static String[] wrapText(String str, Font font, int lineWidth) {
    return wrapTextInRange(str, font, lineWidth, 0, 0);
  }

  /**
   * Splits text into lines no wider than lineWidth pixels. The first narrowLines lines get
   * lineWidth minus indent instead. A newline forces a break, a bar marks a soft hyphenation
   * point, and a backslash makes the next character literal. The text is built up word by word: a
   * word joins the line when a space or break character ends it.
   */
  public static String[] wrapTextInRange(String str, Font font, int lineWidth, int narrowLines, int indent) {
    char[] ch = str.toCharArray();
    int index = 0;
    int wordWidth = 0;
    int usedWidth = 0;
    boolean escaped = false;
    boolean isBreakChar = false;
    boolean newTokenAdded = false;
    Vector lines = new Vector();
    StringBuffer line = new StringBuffer();
    StringBuffer word = new StringBuffer();
    while (index < ch.length) {
      boolean isSpace = false;
      // An escaped character skips the switch, so it can never act as a space, break character,
      // newline or bar.
      if (escaped) {
        escaped = false;
      } else {
        switch (ch[index]) {
          case '\n': {
            line = line.append(word);
            lines.addElement(line.toString());
            line = line.delete(0, line.length());
            word = word.delete(0, word.length());
            usedWidth = 0;
            isSpace = false;
            newTokenAdded = false;
            wordWidth = 0;
            isBreakChar = false;
            ++index;
            continue;
          }
          case '|': {
            // Soft hyphenation point
            int width = font.charWidth('-');
            int rightMargin = lines.size() >= narrowLines ? lineWidth : lineWidth - indent;
            if (word.length() > 0) {
              if (usedWidth + wordWidth + width <= rightMargin) {
                line = line.append(word);
                usedWidth += wordWidth;
                word = word.delete(0, word.length());
                newTokenAdded = true;
                wordWidth = 0;
              } else if (newTokenAdded) {
                line = line.append('-');
                lines.addElement(line.toString());
                line.delete(0, line.length());
                usedWidth = 0;
                newTokenAdded = false;
                continue;
              }
            }
            ++index;
            continue;
          }
          case '\\': {
            escaped = true;
            ++index;
            continue;
          }
          default: {
            for (int j = 0; j < spaceChars.length; ++j) {
              if (ch[index] != spaceChars[j]) continue;
              isSpace = true;
              break;
            }
            for (int j = 0; j < breakChars.length; ++j) {
              if (ch[index] != breakChars[j]) continue;
              isBreakChar = true;
              break;
            }
          }
        }
      }
      int width = font.charWidth(ch[index]);
      int rightMargin = lines.size() >= narrowLines ? lineWidth : lineWidth - indent;
      if (usedWidth + wordWidth + width > rightMargin) {
        // A space that overflows ends the line together with the pending word, and the space
        // itself is dropped.
        if (isSpace) {
          line = line.append(word);
          lines.addElement(line.toString());
          line.delete(0, line.length());
          word.delete(0, word.length());
          wordWidth = 0;
          usedWidth = 0;
          isSpace = false;
          isBreakChar = false;
          newTokenAdded = false;
          ++index;
          continue;
        }
        // Breaks after an earlier bar-split piece with a hyphen. The current character is not
        // consumed and is measured again on the new line.
        if (newTokenAdded && (!isBreakChar || word.length() > 0)) {
          line = line.append('-');
          lines.addElement(line.toString());
          line.delete(0, line.length());
          usedWidth = 0;
          newTokenAdded = false;
          continue;
        }
        // If the word fits on a fresh line it moves down whole; otherwise the line and the
        // oversized word are each flushed as their own lines, and the character starts a new word.
        if (wordWidth + width <= rightMargin) {
          lines.addElement(line.toString());
          line.delete(0, line.length());
          usedWidth = 0;
        } else {
          if (line.length() > 0) {
            lines.addElement(line.toString());
            line.delete(0, line.length());
            usedWidth = 0;
          }
          if (word.length() > 0) {
            line = line.append(word);
            lines.addElement(line.toString());
            line.delete(0, line.length());
            word.delete(0, word.length());
            usedWidth = 0;
            wordWidth = 0;
          }
        }
      }
      word = word.append(ch[index]);
      wordWidth += font.charWidth(ch[index]);
      if (isBreakChar || isSpace) {
        line = line.append(word);
        usedWidth += wordWidth;
        word.delete(0, word.length());
        wordWidth = 0;
        isSpace = false;
        isBreakChar = false;
        newTokenAdded = false;
      }
      ++index;
    }
    // Whatever is still pending becomes the last line. Empty input gives an empty array.
    if (line.length() + word.length() > 0) {
      lines.addElement(line.append(word).toString());
    }
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  public static int registerString(String string) {
    return TextTable.storeString(string, true);
  }

  /**
   * Reuses the first null slot, which getString frees after reading a code that has the release
   * flag, and appends only when none is free. Example: if slot 2 is null and clear is true, the
   * result is 0x850002. The index fills the low 16 bits that getString reads back.
   */
  public static int storeString(String string, boolean clear) {
    int clearFlag = clear ? 0x800000 : 0;
    int count = stringPool.size();
    for (int i = 0; i < count; ++i) {
      if (stringPool.elementAt(i) != null) continue;
      stringPool.setElementAt(string, i);
      return 0x50000 | clearFlag | i;
    }
    stringPool.addElement(string);
    return 0x50000 | clearFlag | count;
  }
}
