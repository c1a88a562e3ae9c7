/*
 * Drives each of the six menu modules through the running MIDlet with the helpers inherited from
 * Phone. It presses keys on the menu, fills form fields, fires commands by label and reads alerts
 * back. Most tests end by returning to the menu, so back navigation is checked along with results.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** One test a job of shared/jobs.md, started from the menu of the running MIDlet. */
public class JobsTest extends Phone {
    @Test
    public void calculatorsListOpensEachFormAndGoesBack() throws Exception {
        Form f = calc(3);
        List l = (List) field(app, "calcList");
        assertEquals(7, l.size());
        assertEquals(EpiMidlet.CALCS[3], f.getTitle());
        command(f, "Назад");
        await(List.class);
        command(l, "Назад");
        await(MenuCanvas.class);
    }

    @Test
    public void parkland() throws Exception {
        // 4 × 70 kg × 20% = 5 600 ml. Half of it, 2 800 ml, goes over 8 hours at 350 ml/h, and the
        // other half goes over 16 hours at 175 ml/h.
        String r = compute(calc(0), "70", "20");
        assertTrue(r, r.startsWith("За 24 год: 5 600 мл"));
        assertTrue(r, r.contains("Перші 8 год: 2 800 мл (350 мл/год)"));
        assertTrue(r, r.contains("Наступні 16 год: 2 800 мл (175 мл/год)"));
        assertEquals("Перевір вагу та % опіку (1–100).", compute(calc(0), "70", ""));
    }

    @Test
    public void shockIndex() throws Exception {
        // 120 / 100 = 1,20, written with a decimal comma. Only the text before the first blank
        // line is compared.
        assertEquals("ШІ = 1,20\nкрововтрата ~20–30% ОЦК", compute(calc(1), "120", "100").split("\n\n")[0]);
        assertEquals("Введи ЧСС і САТ.", compute(calc(1), "", "100"));
    }

    @Test
    public void glasgow() throws Exception {
        Form f = calc(2);
        // Pop-up index 0 is the best response in each group, so 0, 0, 0 gives 4 + 5 + 6 = 15, and
        // the last indices 3, 4, 5 give 1 + 1 + 1 = 3.
        assertEquals("GCS = 15 (E4 V5 M6)\nлегка ЧМТ", compute(f, "0", "0", "0"));
        assertEquals("GCS = 3 (E1 V1 M1)\nтяжка, кома\n\n<=8 — захист дихальних шляхів.", compute(f, "3", "4", "5"));
    }

    @Test
    public void meanArterialPressure() throws Exception {
        Form f = calc(3);
        // (120 + 2 × 80) / 3 = 93,3, which is shown as 93. Equal pressures are refused.
        assertEquals("СерАТ = 93 мм рт.ст.\nУ межах норми (70–105)", compute(f, "120", "80"));
        assertEquals("САТ має бути більшим за ДАТ.", compute(f, "80", "80"));
    }

    @Test
    public void dripRate() throws Exception {
        // 500 ml in 60 minutes with index 0 (20 drops per ml) is 500 × 20 / 60 = 166,7, which is
        // shown as 167.
        assertEquals("167 крап/хв\n(система 20 крап/мл)\n\nШвидкість: 500,0 мл/год", compute(calc(4), "500", "60", "0"));
    }

    @Test
    public void bodyMassIndex() throws Exception {
        Form f = calc(5);
        // 70 / 1,75² = 22,86, which is shown as 22,8, so the value is cut to one decimal rather
        // than rounded. A height of 49 is rejected.
        assertEquals("ІМТ = 22,8\nНорма", compute(f, "70", "175"));
        assertEquals("Перевір вагу і зріст.", compute(f, "70", "49"));
    }

    @Test
    public void ruleOfNinesIsATableWithoutCompute() throws Exception {
        Form f = calc(6);
        assertTrue(text(f).contains("Голова і шия — 9"));
        boolean computes = true;
        // command throws AssertionError when no command has the label, and here that is the
        // expected outcome.
        try { command(f, "Рахувати"); } catch (AssertionError noSuchCommand) { computes = false; }
        assertFalse(computes);
    }

    @Test
    public void quiz() throws Exception {
        open(1);
        boolean[] right = new boolean[12];
        // Questions 1 to 11 are answered right and the last one wrong, so the final alert names
        // the correct answer.
        Arrays.fill(right, 0, 11, true);
        right[11] = false;
        Form res = quiz(null, right);
        assertEquals("Ні :(\nПравильно: Флемінг", shown.getString());
        assertEquals("11 / 12\nЧудово! Майже академік.", text(res));
        command(res, "Ще раз");
        Form q = await(Form.class, res);
        assertEquals("Питання 1 з 12", q.getTitle());
        assertEquals("Рахунок: 0", ((StringItem) q.get(2)).getText());
        command(q, "Назад");
        await(MenuCanvas.class);
    }

    @Test
    public void snakeEatsDiesAndKeepsItsRecord() throws Exception {
        open(2);
        SnakeCanvas s = await(SnakeCanvas.class);
        while (field(s, "xs") == null) Thread.sleep(10);
        int[] xs = (int[]) field(s, "xs"), ys = (int[]) field(s, "ys");
        set(s, "fx", xs[0] + 1);   // food just ahead of the head
        set(s, "fy", ys[0]);
        // The food sits one cell to the right of the head, where the first step goes. Key 5 starts
        // the game, which then runs unattended, and the loop polls for OVER for up to 500 × 20 ms.
        s.keyPressed(Canvas.KEY_NUM5);
        for (int i = 0; i < 500 && (Integer) field(s, "state") != SnakeCanvas.OVER; i++) Thread.sleep(20);
        assertEquals(SnakeCanvas.OVER, field(s, "state"));
        int score = (Integer) field(s, "score");
        assertTrue(score >= 1);
        // The length is score + 4, so the snake starts four cells long and grows by one per food.
        // A new canvas reading the same best shows that the record outlives the instance.
        assertEquals(score + 4, field(s, "len"));
        assertEquals(score, field(new SnakeCanvas(app), "best"));
        s.keyPressed(U.SOFT_R);
        await(MenuCanvas.class);
    }

    @Test
    public void monitorRateAndSoundKeys() throws Exception {
        open(3);
        MonitorCanvas m = await(MonitorCanvas.class);
        m.keyPressed(Canvas.KEY_NUM2);
        // The rate starts at 72, and each press of 2 or 8 moves it by 5.
        assertEquals(77, field(m, "hr"));
        m.keyPressed(Canvas.KEY_NUM8);
        m.keyPressed(Canvas.KEY_NUM8);
        assertEquals(67, field(m, "hr"));
        boolean sound = (Boolean) field(m, "sound");
        m.keyPressed(U.SOFT_L);
        assertEquals(!sound, field(m, "sound"));
        m.keyPressed(U.SOFT_R);
        await(MenuCanvas.class);
    }

    @Test
    public void factOfTheDay() throws Exception {
        open(4);
        Form f = await(Form.class);
        for (int i = 0; i < 2; i++) {
            assertEquals(1, f.size());
            assertTrue(Arrays.asList(EpiMidlet.FACTS).contains(text(f)));
            command(f, "Ще факт");
        }
        command(f, "Назад");
        await(MenuCanvas.class);
    }

    @Test
    public void about() throws Exception {
        open(5);
        Form f = await(Form.class);
        assertEquals("Про MedPocket", f.getTitle());
        command(f, "Назад");
        await(MenuCanvas.class);
    }
}
