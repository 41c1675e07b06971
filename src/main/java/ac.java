/*
 * Loads the More games properties and lays out one game's page from them. load parses
 * /moregames.properties as UTF-8 key=value lines into props. getProp looks a key up there first
 * and in the JAD's properties next. reset reads the selected game's logo, arrow strip, name and
 * text through getProp and sizes the text area between them and the screen edges.
 */
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

// More games data for MoreGamesController: the moregames.* properties of /moregames.properties
public class ac {
   Hashtable<String, String> props;
   int state;
   int nameId;
   String url;
   int gameCount;
   int selected = 1;
   String[] lines;
   int scrollPos;
   int scrollDelay;
   int clipX;
   int clipY;
   int clipW;
   int areaH;
   Image logo;
   Image arrow;
   int arrowW;
   int arrowH;

   boolean load() {
      try {
         Reader in = new InputStreamReader(MathUtil.openResource("/moregames.properties"), "UTF-8");
         StringBuffer line = new StringBuffer();
         // The loop ends only after it handles -1, so a last line without a newline is still
         // parsed; trim drops a trailing carriage return from key and value.
         for(int c = 0; c != -1; ) {
            if ((c = in.read()) != '\n' && c != -1) {
               line.append((char) c);
            } else {
               String s = line.toString();
               int eq = s.indexOf('=');
               // A line needs a non-empty key before '=', so "=x" and lines with no '=' are
               // skipped.
               if (eq > 0 && s.charAt(0) != '#') {
                  props.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
               }

               line.setLength(0);
            }
         }

         in.close();
      } catch (Exception e) {
      }

      // Read errors are swallowed, so the result only says whether any pair was stored, even if
      // reading stopped partway.
      return !props.isEmpty();
   }

   // a key the file lacks is read from the JAD (the *.jad.key values name JAD properties)
   String getProp(String key) {
      return key == null ? null : props.get(key) != null ? props.get(key) : Storage.getJadValue(key);
   }

   private static Image image(String name) {
      try {
         return Image.createImage(name);
      } catch (Exception e) {
         return null;
      }
   }

   // page of game `selected`: logo, name and text lines, arrow strip (frames 0 open, 1 back, 4 next, 5 previous)
   void reset() {
      String game = "moregames.game." + selected + ".";
      logo = image(getProp(game + "logo"));
      arrow = image(getProp("moregames.arrows"));
      if (arrow != null) {
         arrowW = arrow.getWidth() / 6;
         arrowH = arrow.getHeight();
      }

      // The text area is inset by one arrow frame on each side: a 120-pixel strip gives arrowW 20
      // and, on a 176-wide screen, clipW 136.
      clipX = arrowW;
      clipW = SpriteCache.screenWidth - 2 * clipX;
      clipY = logo != null ? logo.getHeight() + 10 : 5;
      areaH = SpriteCache.screenHeight - clipY - arrowH - 5;
      String name = getProp(game + "name");
      lines = name == null ? null : TextTable.wrapText(name + "\n\n" + getProp(game + "text"), SpriteCache.getFont(2), clipW);
      scrollPos = 0;
      scrollDelay = 1000;
   }
}
