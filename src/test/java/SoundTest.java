import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;
import org.junit.Test;

public class SoundTest {
   @Test
   public void tracksPlayOnlyWithSoundOn() throws Exception {
      // True turns the sound on at startup.
      Game.toMainMenu(true);
      // Entering the main menu plays track 0 through a MIDP player; its end frees the player.
      Game.waitFor("track 0", () -> Game.num("currentMusic") == 0 && Game.get("player") != null
            && ((Player)Game.get("player")).getState() >= Player.PREFETCHED);
      Game.waitFor("the end of track 0", () -> Game.num("midiPlaying") == 0 && Game.get("player") == null);
      Game.press(Game.DOWN);
      Game.waitFor("track 1", () -> Game.num("currentMusic") == 1);
      Game.waitFor("the end of track 1", () -> Game.num("midiPlaying") == 0 && Game.get("player") == null);
      // Selecting the sound row plays track 2, then turns sound off.
      Game.press(Game.DOWN, Game.FIRE);
      Game.waitFor("track 2", () -> Game.num("currentMusic") == 2);
      Game.waitFor("the end of track 2", () -> Game.num("midiPlaying") == 0 && Game.get("player") == null);
      Game.press(Game.UP);
      // With sound off, moving the cursor plays nothing.
      assertEquals(-1, Game.num("currentMusic"));
      assertEquals(0, Game.num("midiPlaying"));
   }
}
