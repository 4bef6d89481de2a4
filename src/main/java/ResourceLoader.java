import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Reads the files packed at the root of the jar; names are bare ("m_bg.png").
 */
public final class ResourceLoader {

   private static ResourceLoader instance;


   public static ResourceLoader get() {
      if(instance == null) {
         // Created on the first call and kept.
         instance = new ResourceLoader();
      }

      return instance;
   }

   public final byte[] readBytes(String name) throws IOException {
      // The leading "/" makes the name absolute from the jar root.
      InputStream in = this.getClass().getResourceAsStream("/" + name);
      if(in == null) {
         // A missing resource fails with its name as the message.
         throw new IOException(name);
      }

      try {
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         byte[] chunk = new byte[1024];

         int count;
         while((count = in.read(chunk)) != -1) {
            out.write(chunk, 0, count);
         }

         return out.toByteArray();
      } finally {
         // The stream is closed on success and on a failed read alike.
         in.close();
      }
   }

   /** Unchecked on failure: the intro calls it bare, GameCanvas.loadImage retries on any throw. */
   public static Image loadImage(String name) {
      try {
         return Image.createImage("/" + name);
      } catch (IOException ex) {
         // Only the name is kept in the message.
         throw new RuntimeException(name);
      }
   }
}
