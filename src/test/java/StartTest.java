/*
 * Starts the emulated phone and checks that the MIDlet reaches its main menu (status 4) on a 240
 * by 320 canvas.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void theMidletReachesTheMainMenu() throws Exception {
        Phone.start();
        assertEquals(4, LandlordCanvas.gameStatus);
        assertEquals(240, LandlordCanvas.instance.getWidth());
        assertEquals(320, LandlordCanvas.instance.getHeight());
    }
}
