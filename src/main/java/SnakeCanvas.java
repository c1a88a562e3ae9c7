/*
 * Runs a grid Snake game with a persistent best score. A worker thread started in showNotify ticks
 * the game, calling step only in the PLAY state and sleeping less as the score rises. Keys set the
 * pending direction ndx/ndy and cycle the state through READY, PLAY, PAUSE and OVER. layout sizes
 * the grid from the canvas on the first reset, and die stores a new best in the record store that
 * loadBest reads when the canvas is built.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

final class SnakeCanvas extends Canvas implements Runnable {
    static final int BG = 0xAAC478, INK = 0x222E1E, GHOST = 0x96B068;

    static final int READY = 0, PLAY = 1, PAUSE = 2, OVER = 3;
    private final EpiMidlet app;
    private final Random rnd = new Random(System.currentTimeMillis());

    private int cell, cols, rows, ox, oy;
    private int[] xs, ys;          // сегменты, [0] — голова
    /**
     * dx/dy is the direction of the last move, ndx/ndy is the latest key request applied at the
     * start of the next step, and fx/fy is the food cell.
     */
    private int len, dx, dy, ndx, ndy, fx, fy;
    private int score, best;
    private int state = READY, tick;
    private volatile boolean run;
    private int gen;

    SnakeCanvas(EpiMidlet a) {
        app = a;
        setFullScreenMode(true);
        best = loadBest();
    }

    private void layout() {
        int w = getWidth(), h = getHeight();
        // Example: a 240x320 canvas gives cell 10, cols 23, rows 26 and ox 5, centring the field
        // horizontally.
        cell = (w >= 200) ? 10 : 7;
        cols = (w - 8) / cell;
        rows = (h - 24 /*header*/ - 24 /*softkeys*/ - 8) / cell;
        ox = (w - cols * cell) / 2;
        oy = 28;
        xs = new int[cols * rows];   // максимум клеток — потолок длины змеи
        ys = new int[cols * rows];
    }

    private void reset() {
        if (xs == null) layout();
        len = 4; dx = 1; dy = 0; ndx = 1; ndy = 0; score = 0;
        // The snake starts as a horizontal line heading right with its head mid-grid; with 23
        // columns it occupies x 11 down to 8.
        for (int i = 0; i < len; i++) { xs[i] = cols / 2 - i; ys[i] = rows / 2; }
        food();
    }

    private void food() {
        boolean busy;
        do {
            // The unsigned shift clears the sign bit so the remainder is never negative.
            fx = (rnd.nextInt() >>> 1) % cols;
            fy = (rnd.nextInt() >>> 1) % rows;
            busy = false;
            // Draws again until the cell is not under any snake segment.
            for (int i = 0; i < len; i++) if (xs[i] == fx && ys[i] == fy) busy = true;
        } while (busy);
    }

    protected void showNotify() {
        // Resetting only on the first show keeps a game in progress across hide and show, while
        // hideNotify pauses it.
        if (xs == null) reset();
        run = true; gen++;
        new Thread(this).start();
    }
    protected void hideNotify() {
        run = false;
        if (state == PLAY) state = PAUSE;
    }

    public void run() {
        int my = gen;
        while (run && my == gen) {
            tick++;
            if (state == PLAY) step();
            repaint();
            // Example: score 10 gives 140 ms per move, and from score 34 the 70 ms floor holds.
            // Outside PLAY a 200 ms tick still repaints for the blinking prompt.
            int delay = 170 - score * 3;             // с ростом счёта змейка быстрее
            if (delay < 70) delay = 70;
            if (state != PLAY) delay = 200;
            try { Thread.sleep(delay); } catch (Exception e) {}
        }
    }

    private void step() {
        // A request exactly opposite the current heading is ignored: moving right, ndx -1 and ndy
        // 0 make both tests false. Only the last key before a step counts.
        if (ndx != -dx || ndy != -dy) { dx = ndx; dy = ndy; }   // змейка не разворачивается на 180°
        int nx = xs[0] + dx, ny = ys[0] + dy;
        if (nx < 0 || ny < 0 || nx >= cols || ny >= rows) { die(); return; }
        // Food is never placed on the snake, so a head moving onto the tail cell never grows, and
        // the tail does leave that cell.
        for (int i = 0; i < len - 1; i++)   // хвост (уходящий сегмент) считается свободным
            if (xs[i] == nx && ys[i] == ny) { die(); return; }
        boolean grow = (nx == fx && ny == fy);
        if (grow && len < xs.length) len++;
        // Shifting from len-1 means that on growth the new last slot copies the old tail, which
        // therefore stays in place for one step.
        for (int i = len - 1; i > 0; i--) { xs[i] = xs[i - 1]; ys[i] = ys[i - 1]; }
        xs[0] = nx; ys[0] = ny;
        if (grow) { score++; food(); }
    }

    private void die() {
        state = OVER;
        app.vibrate(300);
        if (score > best) { best = score; saveBest(best); }
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        if (xs == null) reset();
        g.setColor(BG);
        g.fillRect(0, 0, w, h);
        // ЖК-«ореол» — редкие точки фона
        g.setColor(GHOST);
        for (int py = 26; py < h - 26; py += 4)
            for (int px = 2; px < w; px += 4) g.fillRect(px, py, 1, 1);
        // шапка
        g.setColor(INK);
        g.setFont(U.BOLD);
        // Score and record are displayed multiplied by 9, while the stored best is the raw count.
        g.drawString(U.c("Рахунок ", U.i(score * 9)), 6, 4, Graphics.LEFT | Graphics.TOP);
        g.drawString(U.c("Рекорд ", U.i(best * 9)), w - 6, 4, Graphics.RIGHT | Graphics.TOP);
        // рамка поля
        g.drawRect(ox - 2, oy - 2, cols * cell + 3, rows * cell + 3);
        // еда — крестик
        int fsx = ox + fx * cell, fsy = oy + fy * cell;
        int m = cell / 2;
        g.fillRect(fsx + m - 1, fsy + 1, 2, cell - 3);
        g.fillRect(fsx + 1, fsy + m - 1, cell - 3, 2);
        // змейка; глаз — на голове в направлении движения
        for (int i = 0; i < len; i++) {
            int sx = ox + xs[i] * cell, sy = oy + ys[i] * cell;
            g.fillRect(sx, sy, cell - 1, cell - 1);
            if (i == 0) {
                g.setColor(BG);
                // Offsets the eye two pixels toward the current heading dx/dy.
                g.fillRect(sx + m - 1 + dx * 2, sy + m - 1 + dy * 2, 2, 2);
                g.setColor(INK);
            }
        }
        // центральные сообщения
        String msg = null;
        if (state == READY) msg = "Натисни 5 — старт";
        else if (state == PAUSE) msg = "Пауза";
        else if (state == OVER) msg = "ГРУ ЗАКІНЧЕНО";
        if (msg != null) {
            int bw = U.BOLD.stringWidth(msg) + 20, bh = 44;
            g.setColor(BG);
            g.fillRect((w - bw) / 2, h / 2 - bh / 2, bw, bh);
            g.setColor(INK);
            g.drawRect((w - bw) / 2, h / 2 - bh / 2, bw - 1, bh - 1);
            g.drawString(msg, w / 2, h / 2 - 14, Graphics.HCENTER | Graphics.TOP);
            // Outside PLAY, tick grows every 200 ms, so the retry hint switches every three ticks,
            // about 600 ms.
            if (state == OVER && (tick / 3) % 2 == 0) {
                g.setFont(U.SMALL);
                g.drawString("5 — ще раз", w / 2, h / 2 + 3, Graphics.HCENTER | Graphics.TOP);
            }
            if (state == READY) {
                g.setFont(U.SMALL);
                g.drawString("2 4 6 8 — керування", w / 2, h / 2 + 3, Graphics.HCENTER | Graphics.TOP);
            }
        }
        // панель мягких клавиш
        g.setColor(INK);
        g.fillRect(0, h - 22, w, 22);
        g.setColor(BG);
        g.setFont(U.BOLD);
        g.drawString(state == PLAY ? "Пауза" : "Старт",
                6, h - 3, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("Назад", w - 6, h - 3, Graphics.RIGHT | Graphics.BOTTOM);
    }

    protected void keyPressed(int key) {
        if (key == U.SOFT_R) {
            run = false;
            if (state == PLAY) state = PAUSE;
            app.home();
            return;
        }
        int ga = U.ga(this, key);
        boolean act = key == U.SOFT_L || key == U.SOFT_C || key == Canvas.KEY_NUM5 || ga == Canvas.FIRE;
        if (act) {
            if (state == READY) state = PLAY;
            else if (state == PLAY) state = PAUSE;
            else if (state == PAUSE) state = PLAY;
            else { reset(); state = PLAY; }
            repaint();
            return;
        }
        // Direction keys only record a request, so one pressed in READY or PAUSE takes effect when
        // play resumes.
        if (key == Canvas.KEY_NUM2 || ga == Canvas.UP) { ndx = 0; ndy = -1; }
        else if (key == Canvas.KEY_NUM8 || ga == Canvas.DOWN) { ndx = 0; ndy = 1; }
        else if (key == Canvas.KEY_NUM4 || ga == Canvas.LEFT) { ndx = -1; ndy = 0; }
        else if (key == Canvas.KEY_NUM6 || ga == Canvas.RIGHT) { ndx = 1; ndy = 0; }
    }

    // рекорд переживает перезапуск — пишем в RMS
    private static int loadBest() {
        try {
            RecordStore rs = RecordStore.openRecordStore("episnake", true);
            int v = 0;
            if (rs.getNumRecords() > 0) {
                byte[] b = rs.getRecord(1);
                // Record 1 holds the best as two big-endian bytes, so values range 0..65535; any
                // failure reads as 0.
                v = ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
            }
            rs.closeRecordStore();
            return v;
        } catch (Exception e) { return 0; }
    }
    private static void saveBest(int v) {
        try {
            RecordStore rs = RecordStore.openRecordStore("episnake", true);
            // Only the low 16 bits are kept: 300 becomes bytes 0x01, 0x2C.
            byte[] b = new byte[]{ (byte) (v >> 8), (byte) v };
            if (rs.getNumRecords() > 0) rs.setRecord(1, b, 0, 2);
            else rs.addRecord(b, 0, 2);
            rs.closeRecordStore();
        } catch (Exception e) {}
    }
}
