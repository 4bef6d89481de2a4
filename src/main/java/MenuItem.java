/**
 * One challenge option: id -1 when there is no event, summary "start - end", meta the players line.
 */
public final class MenuItem {

   public int id;
   public String title;
   public String summary;
   public String meta;


   /**
    * The owner is not kept.
    */
   public MenuItem(GameCanvas owner) {
   }
}
