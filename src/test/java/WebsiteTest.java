import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class WebsiteTest {
   @Test
   public void theAddressGoesToPlatformRequestAndIsListedUnlessTheMidletMustEnd() throws Exception {
      Game.toMainMenu(false);
      // The host records the request instead of opening a browser; its answer says whether the
      // MIDlet must end first.
      MicroEmulator host = MIDletBridge.getMicroEmulator();
      List<String> requests = new ArrayList<String>();
      // An array lets the handler read a flag the test changes later.
      boolean[] mustExit = {false};
      MIDletBridge.setMicroEmulator((MicroEmulator)Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MicroEmulator.class}, (proxy, method, args) -> {
               if (method.getName().equals("platformRequest")) {
                  requests.add((String)args[0]);
                  // The boolean is boxed for platformRequest's return value; true means the MIDlet
                  // must end first.
                  return mustExit[0];
               }
               return method.invoke(host, args);
            }));
      Game.press(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitState(4);
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitFor("the request", () -> requests.size() == 1);
      // The address is built from texts 3, 4 and 5 joined with nothing between them.
      assertEquals(Game.text(3) + Game.text(4) + Game.text(5), requests.get(0));
      assertEquals("http://www.example.com/english", requests.get(0));
      // The MIDlet need not end for it: the view lists the address, and a soft key goes back.
      Game.waitFor("the address view", () -> Game.num("stateFrames") > 3);
      assertEquals(7, Game.state());
      assertFalse((Boolean)Game.get("launchingBrowser"));
      Game.press(Game.RIGHT_SOFT);
      Game.waitState(4);

      // A host that must end the MIDlet first gets the same request, and the MIDlet ends.
      mustExit[0] = true;
      Game.press(Game.DOWN, Game.DOWN, Game.FIRE);
      Game.waitFor("the request", () -> requests.size() == 2);
      assertEquals(requests.get(0), requests.get(1));
      Game.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Game.midlet);
   }
}
