/*
 * Runs a menu-driven MIDP application. startApp shows a menu canvas, and open() routes a menu
 * index to calculator forms, a multiple-choice quiz, two lazily created canvases, a random fact
 * screen and an info screen. A single commandAction receives commands from all of these forms and
 * the list. It tells screens apart by comparing the source Displayable with the stored form
 * fields, so those fields must refer to the screen that was last shown. Calculator state (calcId
 * and the t1, t2, g1–g3 inputs) is set by showCalc and read back by compute, while quiz progress
 * in qi and qs carries across showQuestion and answer.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Головний MIDlet: меню з 6 модулів (калькулятори, вікторина, змійка,
 * монітор, факт дня, про програму). Усі контроли - стандартні MIDP.
 */
public class EpiMidlet extends MIDlet implements CommandListener {

    /**
     * Obtained once in startApp; every other method uses it without a null check, so none of them
     * may run before startApp.
     */
    private Display display;
    private MenuCanvas menu;
    private SnakeCanvas snake;
    private MonitorCanvas monitor;
    /**
     * Clock-seeded and used only by showFact to pick a fact.
     */
    private final Random rnd = new Random(System.currentTimeMillis());

    /**
     * The same Command instances are added to many screens, and commandAction compares them by
     * identity, so a new Command with the same label would not be recognised.
     */
    private final Command cBack = new Command("Назад", Command.BACK, 1);
    private final Command cCalc = new Command("Рахувати", Command.SCREEN, 1);
    private final Command cAnswer = new Command("Відповісти", Command.SCREEN, 1);
    private final Command cMore = new Command("Ще факт", Command.SCREEN, 1);
    private final Command cAgain = new Command("Ще раз", Command.SCREEN, 1);

    private List calcList;
    private Form calcForm, quizForm, factForm, aboutForm;
    /**
     * calcId is the index of the open calculator, qi is the index of the current quiz question,
     * and qs counts the correct answers so far.
     */
    private int calcId, qi, qs;
    /** Поля поточного калькулятора - читаються в compute(). */
    private TextField t1, t2;
    private ChoiceGroup g1, g2, g3, quizChoice;

    /**
     * Order matters: the index picked in calcList is passed straight to showCalc and compute as
     * the calculator id, and it also selects the title of the result alert.
     */
    static final String[] CALCS = {
        "Паркленд (опіки)","Шоковий індекс","Шкала Глазго",
        "Середній АТ","Інфузія, крап/хв","Індекс маси тіла",
        "Правило дев'яток"
    };
    static final String[] FACTS = {
        "Перший у світі WAP-телефон — Nokia 7110 (1999).",
        "Перше SMS надіслали 3 грудня 1992 року: \u00abMerry Christmas\u00bb.",
        "Серце дорослого робить близько 100 000 скорочень на добу.",
        "Шкалу коми Глазго створили Тісдейл і Дженнетт у 1974 році.",
        "Формулу Паркленда запропонував Чарльз Бакстер у 1968 році.",
        "Стетоскоп винайшов Рене Лаеннек у 1816 році.",
        "Шкіра — найбільший орган людини: близько 1,5–2 м² у дорослого.",
        "Nokia 3310 вийшла у 2000 році й стала легендою.",
        "\u00abЗмійка\u00bb вперше з'явилася на Nokia 6110 у 1997 році.",
        "Карл Ландштайнер відкрив групи крові у 1901 році.",
        "Пеніцилін відкрив Александер Флемінг у 1928 році.",
        "Цей додаток написаний на Java ME — як ігри 2000-х."
    };
    /**
     * QQ, QA and QOK are parallel arrays indexed by question number, so all three must keep the
     * same length and order.
     */
    static final String[] QQ = {
        "Хто першим публічно показав ефірний наркоз (1846)?",
        "Правило дев'яток: скільки % площі тіла займає одна рука дорослого?",
        "Максимальна сума балів за шкалою Глазго?",
        "Що означає абревіатура WAP?",
        "Формула Паркленда: скільки мл на кг на 1% опіку?",
        "На якому телефоні вперше з'явилася \u00abЗмійка\u00bb (1997)?",
        "Нормальний pH артеріальної крові?",
        "Хто масово застосував гіпсову пов'язку у військово-польовій хірургії?",
        "У якому році вийшла Nokia 5310 XpressMusic?",
        "Хто відкрив групи крові (1901)?",
        "Епікриз — це...",
        "Хто відкрив пеніцилін (1928)?"
    };
    /**
     * Each row holds exactly four options for the question at the same index in QQ.
     */
    static final String[][] QA = {
        {"Пирогов","Мортон","Лістер","Пастер"},
        {"4,5%","18%","9%","1%"},
        {"15","12","10","20"},
        {"World Access Point","Web And Phone","Wireless Application Protocol","Wide Area Paging"},
        {"2 мл","4 мл","6 мл","10 мл"},
        {"Nokia 3310","Nokia 5110","Nokia 6110","Nokia 8210"},
        {"7,00–7,20","7,35–7,45","7,50–7,60","6,80–7,00"},
        {"Пирогов","Бурденко","Склифосовський","Амосов"},
        {"2003","2010","2007","2005"},
        {"Флемінг","Кох","Ландштайнер","Павлов"},
        {"Різновид кризу","Підсумок перебігу хвороби й лікування",
            "Назва операції","Шкала болю"},
        {"Флемінг","Мечников","Беринг","Ерліх"}
    };
    /**
     * Each entry is the index of the correct option within the matching QA row, so the 1 for the
     * first question marks that row's second option; editing a row's options requires updating its
     * index here.
     */
    static final int[] QOK = {1,2,0,2,1,2,1,0,2,2,1,0};

    // --- життєвий цикл ---
    protected void startApp() {
        // The null check keeps the display and menu from being recreated when the platform calls
        // startApp again after pauseApp.
        if (display == null) {
            display = Display.getDisplay(this);
            menu = new MenuCanvas(this);
        }
        display.setCurrent(menu);
    }
    protected void pauseApp() {}
    protected void destroyApp(boolean unconditional) {}

    void exit() { destroyApp(true); notifyDestroyed(); }
    void home() { display.setCurrent(menu); }
    void vibrate(int ms) {
        // Any exception from vibration is swallowed, so a wrong quiz answer still proceeds to the
        // alert.
        try { display.vibrate(ms); } catch (Exception e) { }
    }

    /**
     * Indices 0 to 5 match the menu entries, and any other value does nothing. The snake and
     * monitor canvases are created on first use, and the same instance is shown on later visits.
     * The quiz always restarts from question one with a zero score.
     */
    void open(int item) {
        if (item == 0) showCalcList();
        else if (item == 1) { qi = 0; qs = 0; showQuestion(); }
        else if (item == 2) {
            if (snake == null) snake = new SnakeCanvas(this);
            display.setCurrent(snake);
        }
        else if (item == 3) {
            if (monitor == null) monitor = new MonitorCanvas(this);
            display.setCurrent(monitor);
        }
        else if (item == 4) showFact();
        else if (item == 5) showAbout();
    }

    // --- калькулятори ---
    private void showCalcList() {
        if (calcList == null) {
            calcList = new List("Калькулятори", Choice.IMPLICIT, CALCS, null);
            calcList.addCommand(cBack);
            calcList.setCommandListener(this);
        }
        display.setCurrent(calcList);
    }
    /**
     * NUMERIC with a four-character limit caps input at 9999, which keeps the integer products in
     * compute well below int overflow.
     */
    private TextField tf(String label) {
        // числове поле до 4 цифр
        return new TextField(label, "", 4, TextField.NUMERIC);
    }

    /**
     * A new Form is built on every call and stored in calcForm, so commandAction matches only the
     * latest one. All five input fields are nulled first, so compute gets -1 for any text field
     * this calculator does not create.
     */
    private void showCalc(int id) {
        calcId = id;
        calcForm = new Form(CALCS[id]);
        t1 = null; t2 = null; g1 = null; g2 = null; g3 = null;

        if (id == 0) {
            t1 = tf("Вага, кг"); t2 = tf("Площа опіку, %");
        } else if (id == 1) {
            t1 = tf("ЧСС, уд/хв"); t2 = tf("САТ, мм рт.ст.");
        } else if (id == 2) {
            String[] e0 = {"4 Спонтанно", "3 На голос", "2 На біль", "1 Немає"};
            String[] v0 = {"5 Орієнтована", "4 Сплутана", "3 Окремі слова", "2 Звуки", "1 Немає"};
            String[] m0 = {"6 Виконує команди", "5 Локалізує біль", "4 Відсмикує",
                "3 Патол. згинання", "2 Патол. розгинання", "1 Немає"};
            g1 = new ChoiceGroup("Очі (E)", Choice.POPUP, e0, null);
            g2 = new ChoiceGroup("Мова (V)", Choice.POPUP, v0, null);
            g3 = new ChoiceGroup("Рухи (M)", Choice.POPUP, m0, null);
        } else if (id == 3) {
            t1 = tf("САТ, мм рт.ст."); t2 = tf("ДАТ, мм рт.ст.");
        } else if (id == 4) {
            t1 = tf("Об'єм, мл"); t2 = tf("Час, хв");
            String[] sys = {"20 крап/мл", "15 крап/мл", "60 (мікро)"};
            g1 = new ChoiceGroup("Система", Choice.POPUP, sys, null);
        } else if (id == 5) {
            t1 = tf("Вага, кг"); t2 = tf("Зріст, см");
        } else if (id == 6) {
            // This calculator has no inputs; it only shows the reference table and gets no
            // calculate command below, so compute is not reached for it.
            calcForm.append(new StringItem("Дорослі, % площі тіла", "\n"
                + "Голова і шия — 9\nРука (кожна) — 9\nТулуб спереду — 18\n"
                + "Тулуб ззаду — 18\nНога (кожна) — 18\nПромежина — 1"
                + "\n\nДолоня з пальцями ~ 1%"));
        }
        if (t1 != null) calcForm.append(t1);
        if (t2 != null) calcForm.append(t2);
        if (g1 != null) calcForm.append(g1);
        if (g2 != null) calcForm.append(g2);
        if (g3 != null) calcForm.append(g3);
        if (id != 6) calcForm.addCommand(cCalc);
        calcForm.addCommand(cBack);
        calcForm.setCommandListener(this);
        display.setCurrent(calcForm);
    }

    /**
     * Reads both text fields through U.num, with -1 for a field that does not exist, and branches
     * on calcId. Each case rejects non-positive or out-of-range input with a message before doing
     * integer arithmetic. Ids without a case, such as 6, fall through to an empty string.
     */
    private String compute() {
        int a = t1 == null ? -1 : U.num(t1.getString());
        int b = t2 == null ? -1 : U.num(t2.getString());
        switch (calcId) {
            case 0:
                if (a <= 0 || b <= 0 || b > 100 || a > 300)
                    return "Перевір вагу та % опіку (1–100).";
                // Uses 4 ml per kg per percent: 70 kg and 20% give 5600 ml. Half goes in the first
                // 8 hours, so tot/16 is that half per hour (350), and the other half spread over
                // 16 hours is tot/32 (175). The input bounds cap tot at 120000.
                int tot = 4 * a * b;
                return U.c(U.c("За 24 год: ", U.th(tot), " мл Рінгера лактату\n\n"),
                    U.c(U.c("Перші 8 год: ", U.th(tot / 2), U.c(" мл (", U.i(tot / 16), " мл/год)\n")),
                    U.c("Наступні 16 год: ", U.th(tot / 2), U.c(" мл (", U.i(tot / 32), " мл/год)\n\n"))),
                    U.c(U.c("За ABA (2 мл): ", U.th(tot / 2), " мл.\n"),
                    "Орієнтир — діурез 0,5 мл/кг/год."));
            case 1:
                if (a <= 0 || b <= 0) return "Введи ЧСС і САТ.";
                // Heart rate over systolic pressure, scaled by 100 to stay in integers: 120 and
                // 100 give 120, which falls in the under-150 band. The thresholds 80, 100, 150 and
                // 200 stand for ratios of 0.8 to 2.0.
                int idx = a * 100 / b;
                String ocina;
                if (idx < 80) ocina = "норма";
                else if (idx < 100) ocina = "крововтрата ~10–20% ОЦК";
                else if (idx < 150) ocina = "крововтрата ~20–30% ОЦК";
                else if (idx < 200) ocina = "крововтрата ~30–50% ОЦК";
                else ocina = "крововтрата >50% ОЦК";
                return U.c(U.c(U.c("ШІ = ", U.fix(idx, 2), "\n"), ocina),
                    "\n\nОрієнтовно, за Альговером. Норма 0,5–0,7.");
            case 2:
                // Options are listed from highest score to lowest, so each score is the top value
                // minus the selected index. Picking the first item in every group gives 4+5+6 =
                // 15, and picking the last gives 3.
                int e = 4 - g1.getSelectedIndex();
                int v = 5 - g2.getSelectedIndex();
                int m = 6 - g3.getSelectedIndex();
                int sum = e + v + m;
                String tg = sum >= 13 ? "легка ЧМТ"
                    : sum >= 9 ? "середньої тяжкості" : "тяжка, кома";
                return U.c(U.c(U.c("GCS = ", U.i(sum), U.c(" (E", U.i(e), " V", U.i(v))),
                    U.c(" M", U.i(m), ")\n"), tg),
                    sum <= 8 ? "\n\n<=8 — захист дихальних шляхів." : "");
            case 3:
                // Requires systolic above diastolic, and the integer mean counts diastolic twice:
                // 120 and 80 give 280/3 = 93.
                if (a <= 0 || b <= 0 || b >= a) return "САТ має бути більшим за ДАТ.";
                int mean = (a + 2 * b) / 3;
                return U.c("СерАТ = ", U.i(mean), " мм рт.ст.\n",
                    mean < 65 ? "Нижче 65 — ризик гіпоперфузії!"
                    : (mean > 105 ? "Підвищений" : "У межах норми (70–105)"));
            case 4:
                if (a <= 0 || b <= 0) return "Введи об'єм і час.";
                // Index 0, and any index other than 1 or 2, falls back to 20 drops per ml.
                int kr = g1.getSelectedIndex() == 1 ? 15
                    : g1.getSelectedIndex() == 2 ? 60 : 20;
                // Adding half of b before dividing rounds to the nearest drop: 500 ml over 60 min
                // at 20 drops per ml gives (10000 + 30) / 60 = 167. The rate line passes ml per
                // hour times ten, which is 5000 here.
                int krap = (a * kr + b / 2) / b;
                return U.c(U.c(U.i(krap), " крап/хв\n(система ", U.i(kr)), " крап/мл)\n\n",
                    U.c("Швидкість: ", U.fix(a * 600 / b, 1), " мл/год"));
            case 5:
                if (a <= 0 || b < 50) return "Перевір вагу і зріст.";
                // Weight over height in metres squared, times ten: 70 kg and 175 cm give 7000000 /
                // 30625 = 228, in the normal band. The b < 50 check rules out division by zero,
                // and the thresholds 185 to 400 are the standard cut-offs multiplied by ten.
                int imt = a * 100000 / (b * b);
                String gr;
                if (imt < 185) {
                    gr = "Дефіцит маси";
                } else if (imt < 250) {
                    gr = "Норма";
                } else if (imt < 300) {
                    gr = "Надлишкова маса";
                } else if (imt < 350) {
                    gr = "Ожиріння I ст.";
                } else if (imt < 400) {
                    gr = "Ожиріння II ст.";
                } else {
                    gr = "Ожиріння III ст.";
                }
                return U.c("ІМТ = ", U.fix(imt, 1), "\n", gr);
        }
        return "";
    }

    // --- вікторина ---
    private void showQuestion() {
        // Builds a fresh form for each question; quizForm is reassigned so commandAction routes
        // its commands to the quiz branch.
        quizForm = new Form(U.c("Питання ", U.i(qi + 1), " з ", U.i(QQ.length)));
        quizForm.append(new StringItem(null, QQ[qi]));
        quizChoice = new ChoiceGroup(null, Choice.EXCLUSIVE, QA[qi], null);
        quizForm.append(quizChoice);
        quizForm.append(new StringItem(null, U.c("Рахунок: ", U.i(qs))));
        quizForm.addCommand(cAnswer);
        quizForm.addCommand(cBack);
        quizForm.setCommandListener(this);
        display.setCurrent(quizForm);
    }
    private void answer() {
        // Uses qi before the increment below, so the check and the correct-answer text both refer
        // to the question just answered.
        boolean ok = quizChoice.getSelectedIndex() == QOK[qi];
        if (ok) qs++; else vibrate(150);
        String msg = ok ? "ВІРНО!" : U.c("Ні :(\nПравильно: ", QA[qi][QOK[qi]]);
        qi++;
        Alert a = new Alert(ok ? "Так!" : "Помилка", msg, null, AlertType.INFO);
        a.setTimeout(1600);
        if (qi < QQ.length) {
            showQuestion();
            // The next question's form is built first, so the alert can be shown over it and
            // return to it after 1600 ms.
            display.setCurrent(a, quizForm);
        } else {
            String mark;
            if (qs == QQ.length) mark = "Професор! Без жодної помилки.";
            else if (qs * 4 >= QQ.length * 3) mark = "Чудово! Майже академік.";
            else if (qs * 2 >= QQ.length) mark = "Непогано, інтерне!";
            else mark = "Час повторити конспекти :)";
            Form res = new Form("Результат");
            res.append(new StringItem(U.c(U.i(qs), " / ", U.i(QQ.length)), U.c("\n", mark)));
            res.addCommand(cAgain);
            res.addCommand(cBack);
            res.setCommandListener(this);
            // The result form takes the quizForm slot, so commandAction still treats it as the
            // quiz screen and handles the restart command there.
            quizForm = res;
            display.setCurrent(a, res);
        }
    }

    // --- факт дня ---
    private void showFact() {
        // Built once; later calls only replace its content.
        if (factForm == null) {
            factForm = new Form("Факт дня");
            factForm.addCommand(cMore);
            factForm.addCommand(cBack);
            factForm.setCommandListener(this);
        }
        factForm.deleteAll();
        // The unsigned shift clears the sign bit so the value is non-negative before the modulo,
        // giving an index from 0 to FACTS.length - 1.
        factForm.append(new StringItem(null, FACTS[(rnd.nextInt() >>> 1) % FACTS.length]));
        display.setCurrent(factForm);
    }

    // --- про програму ---
    private void showAbout() {
        // Built once and reused on later visits.
        if (aboutForm == null) {
            aboutForm = new Form("Про MedPocket");
            aboutForm.append(new StringItem("MedPocket",
                "\nЗручні та інноваційні програми для медицини.\n"));
            aboutForm.append(new StringItem("Контакти",
                "\nservice@medpocket.example\nmedpocket.example\n"));
            aboutForm.append(new StringItem("WAP", "\nwap.medpocket.example\n"));
            aboutForm.append(new StringItem(null, "\n"
                + "Версія 1.0 · Java ME, MIDP 2.0\n"
                + "Калькулятори — довідкові, рішення приймає лікар."));
            aboutForm.addCommand(cBack);
            aboutForm.setCommandListener(this);
        }
        display.setCurrent(aboutForm);
    }

    // --- навігація ---
    public void commandAction(Command c, Displayable d) {
        // An IMPLICIT list reports a selection with a command other than cBack, so the else branch
        // opens the highlighted calculator.
        if (d == calcList) {
            if (c == cBack) home();
            else showCalc(calcList.getSelectedIndex());
        } else if (d == calcForm) {
            if (c == cBack) showCalcList();
            else {
                // FOREVER keeps the result on screen until it is dismissed, then returns to the
                // same form with the entered values still in place.
                Alert r = new Alert(CALCS[calcId], compute(), null, AlertType.INFO);
                r.setTimeout(Alert.FOREVER);
                display.setCurrent(r, calcForm);
            }
        } else if (d == quizForm) {
            if (c == cBack) home();
            else if (c == cAgain) { qi = 0; qs = 0; showQuestion(); }
            else answer();
        } else if (d == factForm) {
            if (c == cMore) showFact();
            else home();
        } else {
            // Screens not matched above, such as the info form, carry only the back command, so
            // any command from them returns to the menu.
            home();
        }
    }
}
