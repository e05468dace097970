/*
 * Tests BitmapFont by drawing a string on a white 176×40 image and reading back the box that
 * encloses its pure-black pixels. The checks cover where each anchor places the text, how the clip
 * treats glyphs, line breaks, and characters the font lacks.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** BitmapFont's rules, read from the pixels it draws. */
public class BitmapFontTest {

    static final int LEFT = Graphics.LEFT | Graphics.TOP;

    @BeforeClass
    public static void emulator() throws Exception {
        // A running MIDlet is started so lcdui images work, then paused so its background music is
        // off.
        GameTest.start().pauseApp();
    }

    /** Draws on white and returns the inked box {minX, maxX, minY, maxY}, or null. */
    static int[] box(String s, int x, int anchor, int clipX, int clipW) {
        Image image = Image.createImage(176, 40);
        Graphics g = image.getGraphics();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 40);
        g.setColor(0);
        g.setClip(clipX, 0, clipW, 40);
        new BitmapFont(g).drawString(s, x, 2, anchor);
        int[] rgb = new int[176 * 40];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 40);
        int[] box = null;
        for (int i = 0; i < rgb.length; i++) {
            // Only pure black counts, and the alpha byte is masked away.
            if ((rgb[i] & 0xFFFFFF) == 0) {
                int px = i % 176;
                int py = i / 176;
                box = box == null ? new int[] {px, px, py, py}
                        : new int[] {Math.min(box[0], px), Math.max(box[1], px), Math.min(box[2], py), Math.max(box[3], py)};
            }
        }
        return box;
    }

    static int[] box(String s, int x, int anchor) {
        return box(s, x, anchor, 0, 176);
    }

    @Test
    public void anchorsPlaceTheMeasuredWidth() {
        // "A李" measures 6 + 12 + 1 = 19 pixels.
        int left = box("A李", 20, LEFT)[0];
        // Integer division gives 19 / 2 = 9, so HCENTER at 100 starts at 91, which is 71 right of
        // the LEFT-anchored box at 20.
        assertEquals(100 - 19 / 2 - 20, box("A李", 100, Graphics.HCENTER | Graphics.TOP)[0] - left);
        assertEquals(100 - 19 - 20, box("A李", 100, Graphics.RIGHT | Graphics.TOP)[0] - left);
    }

    @Test
    public void clipKeepsWholeGlyphsInsideAndLetsTextScrollIn() {
        int[] clipped = box("ABCDEFGHIJ", 0, LEFT, 0, 40);
        assertTrue("a glyph crossing the right edge is left out", clipped[1] < 30);
        int[] entering = box("ABCDEFGHIJ", 10, LEFT, 40, 136);
        assertNotNull("text starting left of the clip", entering);
        assertTrue(entering[0] >= 40);
    }

    @Test
    public void lineBreakAndMissingCharacter() {
        // "\r\n" counts as a single line break that moves the next line down 12 pixels.
        assertEquals(box("A", 0, LEFT)[3] + 12, box("A\r\nA", 0, LEFT)[3]);
        assertNull(box("龘", 0, LEFT));
        // A character the font lacks draws nothing but still takes 12 pixels of space.
        assertArrayEquals(box("A", 12, LEFT), box("龘A", 0, LEFT));
    }
}
