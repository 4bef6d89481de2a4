import java.io.ByteArrayInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI tracks by id. A track plays once per play(); a host without sound gives silent or no
 * players and nothing is thrown.
 */
public final class SoundPlayer {

   private static SoundPlayer instance;
   private Hashtable ids = new Hashtable();
   private Vector tracks = new Vector();
   private Player[] players = new Player[0];
   private Player current;


   public static SoundPlayer get() {
      if(instance == null) {
         instance = new SoundPlayer();
      }

      return instance;
   }

   /** Reads the track once; loading the same name again gives the same id, -1 if it can't be read. */
   public final int load(String name) {
      Integer id = (Integer)this.ids.get(name);
      if(id != null) {
         return id.intValue();
      }

      byte[] data;
      try {
         data = ResourceLoader.get().readBytes(name);
      } catch (Exception ex) {
         return -1;
      }

      this.tracks.addElement(data);
      // The players array grows by one for each new track, so players[i] always pairs with
      // tracks[i].
      Player[] grown = new Player[this.tracks.size()];
      System.arraycopy(this.players, 0, grown, 0, this.players.length);
      this.players = grown;
      int index = this.tracks.size() - 1;
      // prepare may give null on a host without sound; play tries to make the player again.
      this.players[index] = this.prepare(data);
      // A name is recorded only once its data is read, so a failed load is retried on the next
      // call.
      this.ids.put(name, new Integer(index));
      return index;
   }

   private Player prepare(byte[] data) {
      try {
         Player player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
         if(player != null) {
            // Realizing and prefetching now keeps the delay out of start().
            player.realize();
            player.prefetch();
         }

         return player;
      } catch (Throwable ex) {
         return null;
      }
   }

   public final void play(byte id) {
      // Ids arrive as a byte, so track ids above 127 come in negative and nothing plays.
      if(id < 0 || id >= this.players.length) {
         return;
      }

      // Only one track sounds at a time: the previous one is stopped first.
      this.stop();
      try {
         Player player = this.players[id];
         // a player closed at the end of its track is made again
         if(player == null || player.getState() == Player.CLOSED) {
            player = this.prepare((byte[])this.tracks.elementAt(id));
            this.players[id] = player;
         }

         if(player != null) {
            // Rewinds so a track played again starts from its beginning.
            player.setMediaTime(0L);
            player.start();
            this.current = player;
         }
      } catch (Throwable ex) {
         // After a failure nothing counts as playing, so stop() has nothing to stop.
         this.current = null;
      }
   }

   public final void stop() {
      if(this.current == null) {
         return;
      }

      try {
         if(this.current.getState() == Player.STARTED) {
            this.current.stop();
         }
      } catch (Throwable ex) {
      }

      // Cleared even when stopping threw.
      this.current = null;
   }
}
