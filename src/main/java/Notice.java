/**
 * One server notice, '^' already turned into line breaks.
 */
public final class Notice {

   public String text;


   /**
    * The owner is not kept.
    */
   public Notice(GameCanvas owner) {
   }
}
