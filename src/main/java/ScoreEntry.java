/**
 * One row of a ranking table, as the canvas reads it from a server reply.
 */
public final class ScoreEntry {

   public int rank;
   public String name;
   public String tag;
   public long score;


   /**
    * The owner is not kept.
    */
   public ScoreEntry(GameCanvas owner) {
   }
}
