import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Test helper: a fresh EpiMidlet in MicroEmulator's headless device, driven as the device does. */
abstract class Phone {
    EpiMidlet app;
    Display display;
    MenuCanvas menu;
    Alert shown;

    @Before
    public void launch() throws Exception {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--appclassloader", "system", "EpiMidlet"});
        app = (EpiMidlet) MIDletBridge.getCurrentMIDlet();
        display = Display.getDisplay(app);
        menu = await(MenuCanvas.class);
    }

    <T> T await(Class<T> type) throws InterruptedException { return await(type, null); }

    /** Waits for the emulator's event thread to show a screen of this type, other than not. */
    <T> T await(Class<T> type, Object not) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            Displayable d = display.getCurrent();
            if (type.isInstance(d) && d != not) return type.cast(d);
            Thread.sleep(10);
        }
        throw new AssertionError(U.c("no ", type.getName(), " shown; current: ", String.valueOf(display.getCurrent())));
    }

    /** Opens menu item i with the keys a user presses: 6 steps right, 5 opens. */
    void open(int item) {
        for (int i = 0; i < item; i++) menu.keyPressed(Canvas.KEY_NUM6);
        menu.keyPressed(Canvas.KEY_NUM5);
    }

    /** The device's way of firing a screen's command: by its label. */
    void command(Displayable d, String label) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector<?> cs = (Vector<?>) m.invoke(d);
        for (Object c : cs)
            if (((Command) c).getLabel().equals(label)) { app.commandAction((Command) c, d); return; }
        throw new AssertionError(U.c("no command ", label));
    }

    Form calc(int id) throws Exception {
        open(0);
        List l = await(List.class);
        l.setSelectedIndex(id, true);
        app.commandAction(List.SELECT_COMMAND, l);
        return await(Form.class);
    }

    /** Fills the fields in order (a pop-up takes an index), fires "Рахувати", reads the alert. */
    String compute(Form f, String... in) throws Exception {
        for (int i = 0; i < in.length; i++) {
            if (f.get(i) instanceof TextField) ((TextField) f.get(i)).setString(in[i]);
            else ((ChoiceGroup) f.get(i)).setSelectedIndex(Integer.parseInt(in[i]), true);
        }
        command(f, "Рахувати");
        shown = await(Alert.class, shown);
        return shown.getString();
    }

    /** Answers the whole quiz shown after screen was, right where right[i]; returns the result form. */
    Form quiz(Object was, boolean... right) throws Exception {
        Form q = await(Form.class, was);
        for (int i = 0; i < EpiMidlet.QQ.length; i++) {
            assertEquals(U.c("Питання ", U.i(i + 1), " з 12"), q.getTitle());
            int ok = EpiMidlet.QOK[i];
            ((ChoiceGroup) q.get(1)).setSelectedIndex(right[i] ? ok : (ok + 1) % 4, true);
            command(q, "Відповісти");
            // setCurrent(Alert, next) applies at once; an earlier alert's timer may dismiss it soon
            if (i == EpiMidlet.QQ.length - 1 && display.getCurrent() instanceof Alert) shown = (Alert) display.getCurrent();
            q = await(Form.class, q);
        }
        return q;
    }

    static String text(Form f) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < f.size(); i++) {
            StringItem s = (StringItem) f.get(i);
            if (s.getLabel() != null) sb.append(s.getLabel());
            sb.append(s.getText());
        }
        return sb.toString();
    }

    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void set(Object o, String name, Object v) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    static void call(Object o, String name) throws Exception {
        Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }
}
