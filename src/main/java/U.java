/*
 * Collects static helpers shared by the canvases: colour and font constants, raw soft-key codes,
 * StringBuffer concatenation, integer and fixed-point formatting, pixel-art icons, the bottom
 * soft-key bar and a guarded game-action lookup.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class U {
    // палитра
    static final int NAVY = 0x0B1F2E;
    static final int NAVY2 = 0x13324A;
    static final int TEAL = 0x19C3B1;
    static final int GREEN = 0x39FF14;
    static final int WHITE = 0xFFFFFF;
    static final int RED = 0xFF3B4A;
    static final int AMBER = 0xFFB000;
    static final int GREY = 0x7A8C99;

    static final Font SMALL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font BOLD = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    static final Font BIG = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    // коды мягких клавиш
    static final int SOFT_L = -6;
    /**
     * Like SOFT_L, these are raw key codes compared directly with the keyPressed argument, not
     * game actions.
     */
    static final int SOFT_R = -7;
    static final int SOFT_C = -5; // центральная клавиша

    // конкатенация через StringBuffer
    static String c(String a, String b) {
        StringBuffer sb = new StringBuffer(a); sb.append(b); return sb.toString();
    }
    static String c(String a, String b, String c) {
        StringBuffer sb = new StringBuffer(a); sb.append(b); sb.append(c); return sb.toString();
    }
    static String c(String a, String b, String c, String d) {
        StringBuffer sb = new StringBuffer(a);
        sb.append(b); sb.append(c); sb.append(d); return sb.toString();
    }

    static String i(int v) { return Integer.toString(v); }

    // fixed-point вывод: fix(1666,1) -> "166,6"
    static String fix(int milli, int digits) {
        int div = 1;
        for (int i = 0; i < digits; i++) div *= 10;
        StringBuffer sb = new StringBuffer();
        int v = milli;
        // Example: fix(-5, 2) gives div 100, writes '-' and 0, then pads '5' with one zero,
        // producing "-0,05".
        if (v < 0) { sb.append('-'); v = -v; }
        sb.append(v / div);
        if (digits > 0) {
            sb.append(',');
            String f = Integer.toString(v % div);
            for (int pad = f.length(); pad < digits; pad++) sb.append('0');
            sb.append(f);
        }
        return sb.toString();
    }

    // 1666 -> "1 666"
    static String th(int v) {
        if (v < 1000) return i(v);
        // Only one group separator is added: 1005 gives "1 005", while 1234567 gives "1234 567".
        String r = i(v % 1000);
        StringBuffer sb = new StringBuffer(i(v / 1000)).append(' ');
        for (int k = r.length(); k < 3; k++) sb.append('0');
        sb.append(r);
        return sb.toString();
    }

    static int num(String s) {
        // -1 stands for null, empty or unparsable text, so it cannot be told apart from an input
        // of "-1".
        try { return (s == null || s.length() == 0) ? -1 : Integer.parseInt(s); }
        catch (Exception e) { return -1; }
    }

    // Иконка рисуется пиксельной сеткой из символов: '#' = цветной пиксель.
    static void icon(Graphics g, String[] rows, int x, int y, int px, int color) {
        g.setColor(color);
        // Any character other than '#' leaves its pixel untouched, and rows may differ in length.
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length(); c++)
                if (rows[r].charAt(c) == '#') g.fillRect(x + c * px, y + r * px, px, px);
    }

    // нижняя мягкая панель
    static void softkeys(Graphics g, int w, int h, String left, String right) {
        g.setColor(NAVY);
        // The bar is 24 pixels high with labels 4 pixels above the bottom edge, and a null label
        // is skipped.
        g.fillRect(0, h - 24, w, 24);
        g.setColor(TEAL);
        g.drawLine(0, h - 24, w, h - 24);
        g.setFont(BOLD);
        g.setColor(WHITE);
        if (left != null) g.drawString(left, 6, h - 4, Graphics.LEFT | Graphics.BOTTOM);
        if (right != null) g.drawString(right, w - 6, h - 4, Graphics.RIGHT | Graphics.BOTTOM);
    }

    static int ga(Canvas c, int keyCode) {
        // getGameAction can throw for a key code it does not accept; 0 is returned then, which
        // matches no Canvas game-action constant.
        try { return c.getGameAction(keyCode); } catch (Exception e) { return 0; }
    }
}
