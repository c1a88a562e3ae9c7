/*
 * Checks the limits and branches behind the module behaviour: calculator input checks and grades,
 * quiz marks, snake steering and wall death, and the monitor's rate bounds, beat timing and
 * resizing. The snake and monitor canvases are built directly, and their private steps are called
 * by reflection.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules the jobs rest on, where a fault would not show in JobsTest. */
public class RulesTest extends Phone {

    @Test
    public void calculatorInputChecksAndGrades() throws Exception {
        Form f = calc(0);
        // Weight 301 and burn 101 are each rejected. 25 kg at 10% gives 4 × 25 × 10 = 1 000 ml.
        assertEquals("Перевір вагу та % опіку (1–100).", compute(f, "301", "20"));
        assertEquals("Перевір вагу та % опіку (1–100).", compute(f, "70", "101"));
        assertTrue(compute(f, "25", "10").startsWith("За 24 год: 1 000 мл"));
        f = calc(1);
        assertTrue(compute(f, "60", "120").startsWith("ШІ = 0,50\nнорма"));
        assertTrue(compute(f, "200", "100").startsWith("ШІ = 2,00\nкрововтрата >50% ОЦК"));
        f = calc(2);
        // Indices 1, 1, 1 give 3 + 4 + 5 = 12. Indices 2, 2, 3 give 2 + 3 + 3 = 8, the highest
        // total that gets the airway note.
        assertEquals("GCS = 12 (E3 V4 M5)\nсередньої тяжкості", compute(f, "1", "1", "1"));
        assertEquals("GCS = 8 (E2 V3 M3)\nтяжка, кома\n\n<=8 — захист дихальних шляхів.", compute(f, "2", "2", "3"));
        f = calc(3);
        assertEquals("САТ має бути більшим за ДАТ.", compute(f, "", "80"));
        // (90 + 2 × 50) / 3 = 63,3, shown as 63, which is below 65. (160 + 200) / 3 = 120.
        assertEquals("СерАТ = 63 мм рт.ст.\nНижче 65 — ризик гіпоперфузії!", compute(f, "90", "50"));
        assertEquals("СерАТ = 120 мм рт.ст.\nПідвищений", compute(f, "160", "100"));
        f = calc(4);
        assertEquals("Введи об'єм і час.", compute(f, "500", "", "0"));
        // With index 2, a 60-drops-per-ml set, 100 ml in 60 minutes gives 100 drops per minute.
        assertTrue(compute(f, "100", "60", "2").startsWith("100 крап/хв\n(система 60 крап/мл)"));
        f = calc(5);
        // 50 / 3,0625 = 16,33 and 120 / 3,0625 = 39,18, each kept to one truncated decimal.
        assertEquals("ІМТ = 16,3\nДефіцит маси", compute(f, "50", "175"));
        assertEquals("ІМТ = 39,1\nОжиріння II ст.", compute(f, "120", "175"));
    }

    @Test
    public void quizMarksFollowTheScore() throws Exception {
        open(1);
        String[] marks = {"Професор!", "Чудово!", "Непогано", "Непогано", "Час повторити"};
        // Scores 8 and 6 share a mark, and the 9 mark also opens the text for 11, so only the
        // start of the text is compared.
        int[] scores = {12, 9, 8, 6, 5};
        Form res = null;
        for (int k = 0; k < scores.length; k++) {
            boolean[] right = new boolean[12];
            Arrays.fill(right, 0, scores[k], true);
            // Each round passes the previous result, so quiz waits for the new first question
            // rather than that form.
            res = quiz(res, right);
            assertTrue(text(res), text(res).startsWith(U.c(U.i(scores[k]), " / 12\n", marks[k])));
            if (k == 0) assertEquals("ВІРНО!", shown.getString());
            command(res, "Ще раз");
        }
    }

    @Test
    public void snakeStartsPausesRefusesReversalAndDiesAtTheWall() throws Exception {
        SnakeCanvas s = new SnakeCanvas(app);
        // reset is called by hand because this canvas is never made current. After that, each
        // press of 5 toggles between play and pause.
        call(s, "reset");
        int[] states = {SnakeCanvas.PLAY, SnakeCanvas.PAUSE, SnakeCanvas.PLAY};
        for (int st : states) {
            s.keyPressed(Canvas.KEY_NUM5);
            assertEquals(st, field(s, "state"));
        }
        // The arrays are read once and checked after later steps, so the test relies on step
        // updating them in place.
        int[] xs = (int[]) field(s, "xs"), ys = (int[]) field(s, "ys");
        int x = xs[0], y = ys[0];
        s.keyPressed(Canvas.KEY_NUM4);             // straight back: refused
        call(s, "step");
        assertEquals(x + 1, xs[0]);
        s.keyPressed(Canvas.KEY_NUM2);             // up
        call(s, "step");
        assertEquals(y - 1, ys[0]);
        s.keyPressed(Canvas.KEY_NUM8);             // straight back down: refused
        // After moving up the head is at y - 1, so y - 1 steps reach row 0 and step y ends the
        // game with the head left on row 0.
        for (int i = 0; i < y; i++) call(s, "step");
        assertEquals(SnakeCanvas.OVER, field(s, "state"));
        assertEquals(0, ys[0]);
    }

    @Test
    public void monitorRateStaysWithinItsBounds() throws Exception {
        MonitorCanvas m = new MonitorCanvas(app);
        for (int i = 0; i < 40; i++) m.keyPressed(Canvas.KEY_NUM2);
        assertEquals(200, field(m, "hr"));
        for (int i = 0; i < 40; i++) m.keyPressed(Canvas.KEY_NUM8);
        assertEquals(30, field(m, "hr"));
    }

    /** Beat dot: painted red at the top right for a few frames after each R wave. */
    @Test
    public void monitorBeatsOncePerCycleAtEveryRate() throws Exception {
        MonitorCanvas m = new MonitorCanvas(app);
        Image img = Image.createImage(m.getWidth(), m.getHeight());
        int[] px = new int[1];
        for (int hr = 72; hr <= 77; hr += 5) {
            if (hr == 77) m.keyPressed(Canvas.KEY_NUM2);
            // period is the number of advance calls per beat: 4500 / 72 = 62, and 4500 / 77 = 58
            // after one press of 2. Three periods must hold exactly three rising edges of the red
            // dot.
            int period = 4500 / hr, beats = 0;
            boolean lit = false;
            set(m, "phase", 0);
            for (int i = 0; i < 3 * period; i++) {
                call(m, "advance");
                m.paint(img.getGraphics());
                img.getRGB(px, 0, 1, m.getWidth() - 63, 17, 1, 1);
                boolean on = (px[0] & 0xFFFFFF) == U.RED;
                if (on && !lit) beats++;
                lit = on;
            }
            assertEquals(3, beats);
        }
    }

    /** The screen narrows (rotation) while the pen is past its new right edge. */
    @Test
    public void monitorKeepsSamplingAfterTheScreenNarrows() throws Exception {
        MonitorCanvas m = new MonitorCanvas(app);
        int w = m.getWidth();
        set(m, "trace", new int[w + 40]);
        set(m, "x", w + 20);
        call(m, "advance");
        assertEquals(w, ((int[]) field(m, "trace")).length);
    }
}
