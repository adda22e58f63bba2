package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// 声音：播放 jar 中的 /sound/<编号>.mid（getInstance() 为循环的背景音乐，getEffects() 为播一次的音效）；setEnabled 为声音开关
public final class Music {
   private static Music music;
   private static Music effects;
   private static boolean enabled = true;
   private final boolean loop;
   private Player player;

   private Music(boolean loop) {
      this.loop = loop;
   }

   public static Music getInstance() {
      if (music == null) {
         music = new Music(true);
      }
      return music;
   }

   public static Music getEffects() {
      if (effects == null) {
         effects = new Music(false);
      }
      return effects;
   }

   public static void setEnabled(boolean on) {
      enabled = on;
      if (!on) {
         getInstance().stop();
         getEffects().stop();
      }
   }

   public final void play(int id) {
      stop();
      if (!enabled) {
         return;
      }
      try {
         InputStream in = getClass().getResourceAsStream("/sound/" + id + ".mid");
         if (in == null) {
            return;
         }
         player = Manager.createPlayer(in, "audio/midi");
         if (loop) {
            player.setLoopCount(-1);
         }
         player.start();
      } catch (Exception e) {
         player = null;
      }
   }

   public final void stop() {
      if (player == null) {
         return;
      }
      try {
         player.stop();
      } catch (Exception e) {
      }
      player.close();
      player = null;
   }
}
