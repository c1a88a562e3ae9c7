/*
 * Checks the menu as first shown: its drawing, read back pixel by pixel, its direction and fire
 * keys, and the right soft key that ends the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest extends Phone {

    @Test
    public void startsOnTheMenuWithIconsAndSoftKeys() {
        assertSame(menu, display.getCurrent());
        int w = menu.getWidth(), h = menu.getHeight();
        Image img = Image.createImage(w, h);
        // Painting into an off-screen image of the canvas size lets colours be counted. Masking
        // with 0xFFFFFF drops the alpha byte that getRGB returns.
        menu.paint(img.getGraphics());
        int[] px = new int[w * h];
        img.getRGB(px, 0, w, 0, 0, w, h);
        int green = 0, amber = 0;
        for (int i = 0; i < px.length; i++) {
            if ((px[i] & 0xFFFFFF) == U.GREEN) green++;
            if ((px[i] & 0xFFFFFF) == U.AMBER) amber++;
        }
        assertTrue(green > 0 && amber > 0);        // five icons, the selected one in amber
        assertEquals(U.NAVY, px[(h - 12) * w] & 0xFFFFFF);   // soft-key bar
    }

    @Test
    public void menuKeysOpenTheModuleTheySelect() throws Exception {
        open(2);
        await(SnakeCanvas.class).keyPressed(U.SOFT_R);
        await(MenuCanvas.class);
        // the selection stays on snake: 8 a row down, 4 left give monitor; 2 up, 4 left give calculators
        menu.keyPressed(Canvas.KEY_NUM8);
        menu.keyPressed(Canvas.KEY_NUM4);
        menu.keyPressed(U.SOFT_L);
        await(MonitorCanvas.class).keyPressed(U.SOFT_R);
        await(MenuCanvas.class);
        menu.keyPressed(Canvas.KEY_NUM2);
        menu.keyPressed(Canvas.KEY_NUM4);
        // Opens through the FIRE game action instead of a numbered or soft key.
        menu.keyPressed(menu.getKeyCode(Canvas.FIRE));
        assertEquals("Калькулятори", await(List.class).getTitle());
    }

    @Test
    public void rightSoftKeyEndsTheMidlet() throws Exception {
        menu.keyPressed(U.SOFT_R);
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
