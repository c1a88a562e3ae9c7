/*
 * Draws the start menu as a two-column, three-row grid of pixel-art tiles under a title and turns
 * key presses into moving the highlight, opening the highlighted module through the owning MIDlet,
 * or quitting. The index sel is the only state: paint reads it, and keyPressed changes it and then
 * repaints.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** Головне меню: шість модулів сіткою 2×3, порядок як у EpiMidlet.open. */
final class MenuCanvas extends Canvas {
    /**
     * Labels in grid order. Entry i is drawn with ICONS[i], and i is the value app.open receives,
     * so both arrays must keep the same order and a length of six, which the key arithmetic
     * assumes.
     */
    static final String[] ITEMS = {
        "Калькулятори", "Вікторина", "Змійка", "Монітор", "Факт дня", "Про програму"
    };
    // піксельні іконки, '#' = піксель
    static final String[][] ICONS = {
        {"#######", "#.....#", "#######", "#.#.#.#", "#######", "#.#.#.#", "#######"},
        {".#####.", "##...##", ".....##", "...###.", "...##..", ".......", "...##.."},
        {"....##.", "....###", "##...#.", "#....#.", "#####..", "....#..", "#####.."},
        {".......", "...#...", "...#...", "..#.#..", "##...##", ".....#.", "......."},
        {"..###..", ".#...#.", ".#...#.", "..#.#..", "..###..", "..###..", "...#..."},
        {"...#...", ".......", "..##...", "...#...", "...#...", "...#...", "..###.."}
    };
    private final EpiMidlet app;
    /**
     * The highlighted tile, from 0 to 5. It starts at 0 and is not reset when a module opens.
     */
    private int sel;

    MenuCanvas(EpiMidlet a) { app = a; setFullScreenMode(true); }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        g.setColor(U.NAVY);
        g.fillRect(0, 0, w, h);
        g.setFont(U.BOLD);
        g.setColor(U.TEAL);
        g.drawString("MedPocket", w / 2, 5, Graphics.HCENTER | Graphics.TOP);
        // The title band and the soft-key band take 28 pixels each, and the rest splits into three
        // rows. For h = 320, ch = 88, so icons scale by 4 to 28 pixels.
        int cw = w / 2, ch = (h - 28 - 28) / 3;
        int px = ch >= 60 ? 4 : ch >= 40 ? 3 : 2;
        for (int i = 0; i < ITEMS.length; i++) {
            int x = (i % 2) * cw, y = 28 + (i / 2) * ch;
            boolean on = i == sel;
            g.setColor(U.NAVY2);
            g.fillRoundRect(x + 3, y + 2, cw - 6, ch - 4, 8, 8);
            if (on) {
                g.setColor(U.AMBER);
                // The outline is one pixel narrower and shorter than the fill because a drawn
                // outline spans its width plus one pixel.
                g.drawRoundRect(x + 3, y + 2, cw - 7, ch - 5, 8, 8);
            }
            // Centres the icon and the label under it as one block inside the cell.
            int ih = 7 * px, top = y + (ch - ih - U.SMALL.getHeight()) / 2;
            U.icon(g, ICONS[i], x + (cw - ih) / 2, top, px, on ? U.AMBER : U.GREEN);
            g.setFont(U.SMALL);
            g.setColor(U.WHITE);
            g.drawString(ITEMS[i], x + cw / 2, top + ih + 1, Graphics.HCENTER | Graphics.TOP);
        }
        U.softkeys(g, w, h, "Вибір", "Вихід");
    }

    protected void keyPressed(int key) {
        if (key == U.SOFT_R) { app.exit(); return; }
        int ga = U.ga(this, key);
        if (key == U.SOFT_L || key == U.SOFT_C || key == Canvas.KEY_NUM5 || ga == Canvas.FIRE) {
            app.open(sel);
            return;
        }
        // 2/8 — рядок вгору/вниз, 4/6 — сусідня клітинка; по краях переходить на інший бік
        if (key == Canvas.KEY_NUM2 || ga == Canvas.UP) sel = (sel + 4) % 6;
        else if (key == Canvas.KEY_NUM8 || ga == Canvas.DOWN) sel = (sel + 2) % 6;
        else if (key == Canvas.KEY_NUM4 || ga == Canvas.LEFT) sel = (sel + 5) % 6;
        else if (key == Canvas.KEY_NUM6 || ga == Canvas.RIGHT) sel = (sel + 1) % 6;
        // Adding 4, 2, 5 or 1 modulo 6 moves by -2, +2, -1 or +1. From 0, up gives 4 and left
        // gives 5. Every key that gets here repaints, even one that changed nothing.
        repaint();
    }
}
