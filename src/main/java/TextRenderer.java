/*
 * Draws text in sixteen fonts chosen by id. Each font is the small system font drawn in its own
 * colour from Palette.colors; setFont prepares a font and makes it the current one.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer implements Palette {
    public static int[] heights = new int[16];
    public static int[] charWidths = new int[16];
    private static Font[] fonts = new Font[16];
    private static int current;

    private static Font prepare(int id) {
        if (fonts[id] == null) {
            fonts[id] = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            heights[id] = fonts[id].getHeight();
            charWidths[id] = fonts[id].charWidth('W');
        }
        return fonts[id];
    }

    public static void setFont(int id) {
        prepare(id);
        current = id;
    }

    public static void drawString(int font, Graphics g, String text, int x, int y, int anchor) {
        g.setFont(prepare(font));
        g.setColor(colors[font]);
        g.drawString(text, x, y, anchor);
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawString(current, g, text, x, y, anchor);
    }

    public static int measure(int font, String text) {
        return prepare(font).stringWidth(text);
    }

    public static int measure(int font, String text, int start, int length) {
        return prepare(font).substringWidth(text, start, length);
    }

    public static int lineHeight(int font) {
        return prepare(font).getHeight();
    }

    public static int charWidth(int font) {
        prepare(font);
        return charWidths[font];
    }
}
