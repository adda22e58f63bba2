/*
 * Draws text pixel by pixel from two bitmap fonts read from the resources /A and /H. Characters
 * below 128 use 8x16 glyphs; all others use 16x16 glyphs looked up by GB2312 zone and position.
 * measureWidth uses the same 8 and 16 pixel advances as drawText, so anchoring by width matches
 * what is drawn. Each set bit becomes a one-pixel drawLine in the current Graphics colour.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class FontRenderer {
   /**
    * Masks go from the most significant bit, which is the leftmost pixel.
    */
   private final int[] bitMasks = new int[]{128, 64, 32, 16, 8, 4, 2, 1};
   private byte[] asciiFont;
   private byte[] hanziFont;
   private static FontRenderer instance;

   public static FontRenderer getInstance() {
      if (instance == null) {
         instance = new FontRenderer();
      }

      return instance;
   }

   public FontRenderer() {
      // Both fonts are read whole in the constructor; a failure is only printed, and the arrays
      // can stay null.
      InputStream asciiStream = this.getClass().getResourceAsStream("/A");
      InputStream hanziStream = this.getClass().getResourceAsStream("/H");

      try {
         this.asciiFont = new byte[asciiStream.available()];
         asciiStream.read(this.asciiFont, 0, this.asciiFont.length);
         this.hanziFont = new byte[hanziStream.available()];
         hanziStream.read(this.hanziFont, 0, this.hanziFont.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void drawText(Graphics g, String text, int x, int y, int anchor) {
      // Anchor bits follow the Graphics constants. RIGHT (8) shifts left by the full width and
      // HCENTER (1) by half of it; BASELINE (64) raises y by 16 and BOTTOM (32) by 18.
      if ((anchor & 8) > 0) {
         x -= measureWidth(text);
      } else if ((anchor & 1) > 0) {
         x -= measureWidth(text) >> 1;
      }

      if ((anchor & 64) > 0) {
         y -= 16;
      } else if ((anchor & 32) > 0) {
         y -= 18;
      }

      for(int index = 0; index < text.length(); ++index) {
         if (text.charAt(index) < 128) {
            // 8x16 bitmap glyph, one byte per row
            int glyphY = y + 2;
            byte[] glyph = new byte[16];
            // Each ASCII glyph takes 16 bytes starting one byte past code*16; for 'A' (65) the
            // rows come from bytes 1041 to 1056.
            System.arraycopy(this.asciiFont, (text.charAt(index) << 4) + 1, glyph, 0, 16);
            int byteIndex = 0;

            for(int row = 0; row < 16; ++row) {
               int column = 0;

               for(int bit = 0; bit < 8; ++bit) {
                  if ((glyph[byteIndex] & this.bitMasks[bit]) == this.bitMasks[bit]) {
                     g.drawLine(x + column, glyphY + row, x + column, glyphY + row);
                  }

                  ++column;
               }

               ++byteIndex;
            }

            x += 8;
         } else {
            String character = text.substring(index, index + 1);
            int[] code = toGbCode(character);
            // Subtracting 160 from each GB2312 byte gives a 1-based zone and position, with 94
            // glyphs of 32 bytes per zone. For bytes 0xB0, 0xA1, the zone is 16, the position is 1
            // and the offset is 32*(15*94+0) = 45120.
            int zone = code[0] - 160;
            int position = code[1] - 160;
            int offset = 32 * ((zone - 1) * 94 + position - 1);
            byte[] glyph = null;
            // If toGbCode fails, both codes stay 0. Zone and position are then negative, so the
            // character is drawn with drawString instead.
            if (offset >= 0 && zone >= 0 && position >= 0) {
               glyph = new byte[32];
               System.arraycopy(this.hanziFont, offset, glyph, 0, glyph.length);
            }

            if (glyph != null) {
               // 16x16 bitmap glyph, two bytes per row
               int byteIndex = 0;

               for(int row = 0; row < 16; ++row) {
                  int column = 0;

                  for(int half = 0; half < 2; ++half) {
                     for(int bit = 0; bit < 8; ++bit) {
                        if ((glyph[byteIndex] & this.bitMasks[bit]) == this.bitMasks[bit]) {
                           g.drawLine(x + column, y + row, x + column, y + row);
                        }

                        ++column;
                     }

                     ++byteIndex;
                  }
               }
            } else {
               g.drawString(character, x, y, 20);
            }

            x += 16;
         }
      }

   }

   /**
    * For example, "a" plus one character of 128 or above gives 8 + 16 = 24 pixels.
    */
   public static int measureWidth(String text) {
      int width = 0;

      for(int i = 0; i < text.length(); ++i) {
         if (text.charAt(i) < 128) {
            width += 8;
         } else {
            width += 16;
         }
      }

      return width;
   }

   /**
    * Returns the first two GB2312 bytes as unsigned 0 to 255 values; Java bytes are signed, so 256
    * is added to negative ones.
    */
   private static int[] toGbCode(String character) {
      int[] code = new int[2];

      try {
         byte[] bytes = character.getBytes("GB2312");
         if (bytes[0] < 0) {
            code[0] = 256 + bytes[0];
         } else {
            code[0] = bytes[0];
         }

         if (bytes[1] < 0) {
            code[1] = 256 + bytes[1];
         } else {
            code[1] = bytes[1];
         }
      } catch (Exception e) {
      }

      return code;
   }
}
