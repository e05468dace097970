/*
 * Draws text with its own 12-pixel bitmap glyphs instead of a device font. ASCII codes 33 to 126
 * come from one resource. A set of wide characters takes its order from a character-list resource
 * and its dot patterns from a second font resource. The constructor loads both tables once.
 * drawString positions the string by its anchor and walks it character by character inside the
 * Graphics clip, handing each visible character to drawChar, which plots set bits as 1x1
 * rectangles. Advances are fixed: 6 pixels for codes up to 127, 12 above.
 */
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    private Graphics graphics; // 图形对象
    private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL); // 系统字体
    /**
     * A wide glyph is 12 rows of 2 bytes each.
     */
    private int glyphBytes; // ft.FON每个字符的点阵字节数

    private int glyphHeight;// 字符高度
    /**
     * Glyphs exist for codes 33 to 126.
     */
    private int asciiCount = 94;

    // 宽字符字体
    private byte[][] wideGlyphs = null;
    private byte[][] asciiGlyphs = null;
    /**
     * Maps each wide Character to its position in the list, which is also its row in wideGlyphs.
     */
    private Hashtable charIndex = null; // 汉字集字符编号

    /**
     * 构造函数
     *
     * @param g
     */
    public BitmapFont(Graphics g) {
        g.setFont(BitmapFont.font); // 设置字体
        graphics = g; // 图形对象
        glyphBytes = 24; // 字符点阵
        glyphHeight = 12; // 字符高度
        charIndex = new Hashtable();
        // The wide font is loaded first, so charIndex is filled before any drawing; a failed load
        // leaves the table null and is not reported.
        loadWideFont(); // 装载汉字字库
        loadAsciiFont();
    }

    /**
     * 载入Ascii字体
     */
    private void loadAsciiFont() {
        try {
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/text/ascii.FON"));

            // One byte per row; only its high 6 bits are drawn.
            asciiGlyphs = new byte[asciiCount][glyphHeight];

            for (int i = 0; i < asciiCount; i++) {
                dis.read(asciiGlyphs[i]);
            }

            dis.close();
            System.gc();
        } catch (Exception e) {
            // 载入数据失败
        }
    }

    /**
     * 载入宽字符字体
     */
    private void loadWideFont() {
        try {
            int wideCount;

            // 加载汉字集字符列表，
            DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/text/char.txt"));
            byte[] utf8 = new byte[2370];

            // readFully throws if the resource is shorter than the buffer; the catch then leaves
            // both wide tables unfilled.
            dis.readFully(utf8);

            // decode UTF-8
            String wideChars;
            String decoded = new String(utf8, "UTF-8");

            // The first decoded character is dropped, so index 0 maps to the second character of
            // the list.
            wideChars = decoded.substring(1);
            wideCount = wideChars.length();

            // 汉字集字符名称与编号的对应关系（以名称为关键字快速查找到编号，以实现快速输出汉字）
            Character wideChar;

            for (int i = 0; i < wideChars.length(); i++) {
                wideChar = new Character(wideChars.charAt(i));
                charIndex.put(wideChar, new Integer(i));
            }

            dis.close();

            // 加载汉字集字符点阵与编码
            dis = new DataInputStream(getClass().getResourceAsStream("/text/ft.FON"));
            wideGlyphs = new byte[wideCount][glyphBytes];

            // Glyphs are read in list order, so glyph i belongs to the i-th remaining character.
            for (int i = 0; i < wideCount; i++) {
                dis.read(wideGlyphs[i]);
            }

            dis.close();
            dis = null;
            System.gc();
        } catch (Exception e) {
            // 载入数据失败
        }
    }

    /**
     * 在Canvas上画文本
     *
     * @param s
     * @param x 输出时的目标点X坐标，根据anchor指定的位置确定实际输出坐标
     * @param y 输出时的目标点y坐标，根据anchor指定的位置确定实际输出坐标
     * @param anchor 绘制文本的锚点
     */
    public final void drawString(String s, int x, int y, int anchor) {
        int sx, sy;

        // X 坐标
        if (anchor == (Graphics.HCENTER | Graphics.TOP)) { // 水平居中
            // Example: "ab" measures 6+6+1 = 13, so when centred at x = 60 it starts at 54.
            sx = x - measureWidth(s) / 2;
            sy = y;
        } else if (anchor == (Graphics.RIGHT | Graphics.TOP)) { // 右对齐
            sx = x - measureWidth(s);
            sy = y;
        } else {
            sx = x;
            sy = y;
        }

        //对离上沿的距离进行装饰
        sy = sy + 1;
        char[] value = s.toCharArray();
        int count = value.length;
        int advanceKind = 0;
        graphics.setFont(font);

        int xc = graphics.getClipX();
        int yc = graphics.getClipY();
        int wc = graphics.getClipWidth();
        int hc = graphics.getClipHeight();

        for (int i = 0; i < count; i++) {
            // While the text row lies above the clip top nothing is drawn; sy is not changed on
            // this path.
            if (sy < yc) {
                continue;
            }

            // Stops at the first character whose 14-pixel line or 12-pixel cell would cross the
            // clip bottom or right edge.
            if (((sy + 14) > (yc + hc)) || ((sx + 12) > (xc + wc))) {
                //超出字符串显示的范围
                break;
            }

            if (sx < xc) {
                // 将Rectange移到可以显示时的位置
                sx = sx + measureWidth(value[i] + "");
            } else {
                advanceKind = 0;

                if (value[i] == ' ') {
                    advanceKind = 2;
                } else if (value[i] == '\r') {
                    // A carriage return starts a new row at x 0 and also skips the character that
                    // follows it.
                    sy += glyphHeight;
                    sx = 0;
                    i++;
                    advanceKind = 2;
                } else {
                    drawChar(value[i], sx, sy);
                }

                if (advanceKind == 2) {
                    // Space and line break advance 5 pixels; in "a b" the b lands at the start x
                    // plus 6 plus 5.
                    sx = sx + 5;
                } else if (value[i] <= 127) {
                    sx = sx + 6;
                } else {
                    sx = sx + 12;
                }
            }
        }

        // Puts back the clip rectangle that was read on entry.
        graphics.setClip(xc, yc, wc, hc);
    }

    /**
     * 绘制点阵
     *
     * @param ch
     * @param x 在画布上的目标点X坐标
     * @param y 在画布上的目标点Y坐标
     */
    private void drawChar(char ch, int x, int y) {
        // Only codes 33 to 126 have ASCII glyphs, so other codes below 128 draw nothing; rows use
        // 6 of the 8 bits, so the k >= 8 branch never runs.
        if (ch < 33 || ch == 127) {
            return;
        } else if (ch <= 127) {
            for (int j = 0; j < glyphHeight; j++) {
                for (int k = 0; k < glyphHeight / 2; k++) {
                    if (k < 8) {
                        // Row j of the ASCII glyph, with column k tested from bit 7 downward.
                        if ((asciiGlyphs[ch - 33][j] & (1 << (7 - k))) != 0) {
                            graphics.fillRect(x + k, y + j, 1, 1);
                        }
                    } else {
                        if ((wideGlyphs[ch - 33][2 * j + 1] & (1 << (15 - k))) != 0) {
                            graphics.fillRect(x + k, y + j, 1, 1);
                        }
                    }
                }
            }

            return;
        } else {
            // 汉字。UTF-8的中文：一个汉字3个字节，一汉字占据两个英文字符的宽度
            Character wideChar = new Character(ch);
            // A character not in the list draws nothing but still advances 12 pixels in
            // drawString.
            Integer glyphIndex = (Integer) charIndex.get(wideChar);

            if (glyphIndex == null) {
                return;
            }

            int glyph = glyphIndex.intValue();

            for (int j = 0; j < glyphHeight; j++) {
                for (int k = 0; k < 12; k++) {
                    if (k < 8) {
                        // The first row byte holds columns 0 to 7, bit 7 first; the second holds
                        // columns 8 to 11 in its bits 7 to 4.
                        if ((wideGlyphs[glyph][2 * j] & (1 << (7 - k))) != 0) {
                            graphics.fillRect(x + k, y + j, 1, 1);
                        }
                    } else {
                        if ((wideGlyphs[glyph][2 * j + 1] & (1 << (15 - k))) != 0) {
                            graphics.fillRect(x + k, y + j, 1, 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算字符串占据的宽度
     */
    private static int measureWidth(String s) {
        int len = 0;
        char ch;

        for (int i = 0; i < s.length(); i++) {
            ch = s.charAt(i);

            if (ch <= 127) {
                len += 6;
            } else {
                len += 12;
            }
        }

        // Adds one pixel per string, e.g. "a汉" gives 6+12+1 = 19.
        len += 1;

        return len;
    }
}
