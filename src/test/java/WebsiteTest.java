import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class WebsiteTest {
   @Test
   public void theAddressGoesToPlatformRequestAndTheMidletEnds() throws Exception {
      Game.toMainMenu(false);
      // The host records the request instead of opening a browser, and says it can't serve it.
      MicroEmulator host = MIDletBridge.getMicroEmulator();
      List<String> requests = new ArrayList<String>();
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
               if (method.getName().equals("platformRequest")) {
                  requests.add((String)args[0]);
                  return false;
               }
               return method.invoke(host, args);
            }));
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitState(4);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitFor("the request", () -> requests.size() == 1);
      assertEquals(Game.text(3) + Game.text(4) + Game.text(5), requests.get(0));
      assertEquals("http://www.example.com/english", requests.get(0));
      Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
   }
}
