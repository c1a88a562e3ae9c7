/*
 * Simulates a scrolling ECG monitor: a worker thread started in showNotify calls advance three
 * times per frame and repaints, advance writes one synthetic waveform sample per call into the
 * circular trace buffer at pen position x, and paint draws that buffer with the heart-rate
 * readout. hr, changed by keys, sets the beat length advance uses, and the run flag and gen
 * counter decide which thread keeps looping.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;

final class MonitorCanvas extends Canvas implements Runnable {
    private final EpiMidlet app;
    private int[] trace;
    private int x, phase, hr = 72, beatFlash, gen;
    private boolean sound = true;
    private volatile boolean run;

    MonitorCanvas(EpiMidlet a) { app = a; setFullScreenMode(true); }

    /**
     * Bumping gen makes an older thread that is still sleeping see my != gen and exit, even when
     * run is already true again, so reshowing the canvas never leaves two loops advancing the
     * trace.
     */
    protected void showNotify() { run = true; gen++; new Thread(this).start(); }
    protected void hideNotify() { run = false; }

    public void run() {
        int my = gen;
        while (run && my == gen) {
            // Three samples per 40 ms sleep give about 75 samples per second, the rate the period
            // formula assumes.
            advance(); advance(); advance();   // 3 отсчёта кривой за кадр
            repaint();
            try { Thread.sleep(40); } catch (Exception e) {}
        }
    }

    private void advance() {
        int w = getWidth();
        // Reallocated whenever the width changes; every slot starts as a gap, so nothing is drawn
        // until it is written, and the pen is kept inside the new width.
        if (trace == null || trace.length != w) {
            trace = new int[w];
            x %= w;
            for (int i = 0; i < w; i++) trace[i] = -9999;   // -9999 = разрыв линии
        }
        // фаза сердечного цикла: период в отсчётах
        int period = 4500 / hr;            // (60/hr)с * 75 отс/с
        int p = (phase * 100 / period);    // 0..99 в долях цикла
        // y is this sample's height in pixels above the baseline; the beat check after the chain
        // fires once per cycle, on the sample where p first reaches 35 while the previous phase
        // still mapped below 35.
        int y = 0;
        // «синусовый ритм»: зубец P, комплекс QRS, зубец T
        if (p >= 14 && p < 18) y = (p - 13) * 2;            // P
        else if (p >= 18 && p < 22) y = (22 - p) * 2;
        else if (p == 34) y = -6;                           // Q
        else if (p == 35 || p == 36) y = 55;                // R
        else if (p == 37) y = 20;                           // S
        else if (p == 38) y = -14;
        else if (p == 39) y = -4;
        else if (p >= 52 && p < 60) y = (p - 51) * 2;       // T
        else if (p >= 60 && p < 68) y = (68 - p) * 2;
        // звуковой «бип» в момент R
        if (p >= 35 && (phase - 1) * 100 / period < 35) beat();
        trace[x] = y;
        x = (x + 1) % w;
        // Blanks the nine slots ahead of the pen so new samples are separated from the older data
        // being overwritten.
        for (int i = 1; i < 10; i++) trace[(x + i) % w] = -9999; // бегущий разрыв
        phase++;
        // Also resets a phase left past a shorter period after hr is raised mid-cycle.
        if (phase >= period) phase = 0;
    }

    private void beat() {
        beatFlash = 4;
        if (sound) {
            // Any failure here turns sound off until the user toggles it back.
            try { Manager.playTone(93, 40, 60); } catch (Throwable t) { sound = false; }
        }
    }

    protected void paint(Graphics g) {
        int w = getWidth(), h = getHeight();
        // Samples count upward from this baseline, so the R value 55 peaks 55 pixels above it.
        int base = h / 2 + 10;
        g.setColor(0x000000);
        g.fillRect(0, 0, w, h);
        // сетка ЭКГ (клетки 20px)
        g.setColor(0x0E2A1E);
        for (int gx = 0; gx < w; gx += 20) g.drawLine(gx, 60, gx, h - 70);
        for (int gy = 60; gy < h - 70; gy += 20) g.drawLine(0, gy, w, gy);
        // крупная зелёная цифра ЧСС + мигающий индикатор удара
        g.setFont(U.BIG);
        g.setColor(U.GREEN);
        g.drawString(U.i(hr), w - 8, 6, Graphics.RIGHT | Graphics.TOP);
        g.setFont(U.SMALL);
        g.drawString("ЧСС", w - 8, 6 + U.BIG.getHeight(), Graphics.RIGHT | Graphics.TOP);
        if (beatFlash > 0) {
            beatFlash--;
            g.setColor(U.RED);
            g.fillArc(w - 70, 10, 14, 14, 0, 360);
        }
        g.setFont(U.BOLD);
        g.setColor(0x4FD7FF);
        g.drawString("SpO2 98%", 8, 6, Graphics.LEFT | Graphics.TOP);
        g.setColor(U.WHITE);
        g.drawString("АТ 120/80", 8, 8 + U.BOLD.getHeight(), Graphics.LEFT | Graphics.TOP);
        // трасса ЭКГ, дважды (для толщины)
        if (trace != null) {
            g.setColor(U.GREEN);
            for (int i = 1; i < trace.length; i++) {
                if (trace[i] == -9999 || trace[i - 1] == -9999) continue;
                g.drawLine(i - 1, base - trace[i - 1], i, base - trace[i]);
                g.drawLine(i - 1, base - trace[i - 1] + 1, i, base - trace[i] + 1);
            }
            // курсор пера
            g.setColor(U.WHITE);
            // The slot just behind x holds the last sample written, so the dot marks the pen tip.
            int cx = (x + trace.length - 1) % trace.length;
            if (trace[cx] != -9999) g.fillRect(cx - 1, base - trace[cx] - 1, 3, 3);
        }
        g.setFont(U.SMALL);
        g.setColor(U.GREY);
        g.drawString("Вгору/вниз — ЧСС, 5 — звук", w / 2, h - 30, Graphics.HCENTER | Graphics.BOTTOM);
        U.softkeys(g, w, h, sound ? "Звук: вкл" : "Звук: вимк", "Назад");
    }

    protected void keyPressed(int key) {
        if (key == U.SOFT_R) { run = false; app.home(); return; }
        int ga = U.ga(this, key);
        // Either soft key or 5 toggles sound; otherwise hr moves in steps of 5, clamped to
        // 30..200.
        if (key == U.SOFT_L || key == U.SOFT_C || key == Canvas.KEY_NUM5) sound = !sound;
        else if (ga == Canvas.UP || key == Canvas.KEY_NUM2) hr = Math.min(200, hr + 5);
        else if (ga == Canvas.DOWN || key == Canvas.KEY_NUM8) hr = Math.max(30, hr - 5);
        repaint();
    }
    protected void keyRepeated(int key) { keyPressed(key); }
}
