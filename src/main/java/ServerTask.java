/*
 * Sends one request to Mid.pgServer per task and keeps persistent usage totals. run turns the
 * action into a command byte and a fallback result code. execute passes them to sendRequest, which
 * prefixes a header built from Mid's subscriber fields, encrypts it, frames it behind three 5
 * bytes and a length, posts it and decrypts the matching frame of the response. execute then reads
 * a size int and a status byte and keeps the rest in reply. Totals, flags and logs are static, so
 * all tasks share them, and saveStats and loadStats store them in the "hmgs" record in one fixed
 * field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ServerTask
    implements Runnable 
{
  /**
   * Static, so once a request goes out with a null or empty subscriberId this stays 2 for every
   * later request in the run.
   */
  private static byte clientMode = 1;
   
  /**
   * Set to 1 and saved before an action-0 request, and set back to 0 only when that request's
   * status is 0, so the stored record keeps 1 if the request fails.
   */
  private static byte onRegistered = 0;
  private static byte sessionCount = 0;
       
  /**
   * Running totals fed by addStats; cleared and saved after a successful action-0 request.
   */
  private static long totalSeconds = 0L;
  private static int totalHits = 0;
  private static int totalMisses = 0;
  private static int totalExtra = 0;
    
  private int action = 0;
  /**
   * Byte placed in reply when execute fails, chosen per action in run.
   */
  private byte resultCode = 0;
  /**
   * Stays 6 unless a reply is parsed; any failure in execute sets it back to 6.
   */
  public int status = 6;
  public ByteArrayInputStream reply;
  public  ByteArrayOutputStream payload;
  /**
   * Set by sendRequest to the framed length, to -1 when no marker was found, or to the decrypted
   * length.
   */
  private long responseLength;
    
  /**
   * Shared by all tasks and emptied at the start of each sendRequest; they record response bytes
   * as numbers and as upper-cased characters, plus the HTTP code or length notes.
   */
  private static StringBuffer hexLog = new StringBuffer();
  private static StringBuffer asciiLog = new StringBuffer();

  public  javax.microedition.io.HttpConnection connection = null;
  
  public ServerTask(int action, ByteArrayOutputStream payload) {
    this.action = action;
    this.payload = payload;
  }

  /**
   * Actions 0 and 4 send the same command with the same fallback; action 1 and any other value do
   * nothing, leaving status at 6 and reply unset.
   */
  public final void run() {
    switch (action) {
    case 0:
      resultCode = -3;
      execute((byte)112);
      return;

    case 2:
      resultCode = -2;
      execute((byte)1);
      return;

    case 3:
      resultCode = -1;
      execute((byte)3);
      return;

    case 4:
      resultCode = -3;
      execute((byte)112);
      return;
        
    default:
      return;
    }
  }
    
  private void execute(byte command) {
    DataInputStream inputStream;
        
    try {
      switch (action) {
      case 0:
        // Saved before sending, so an interrupted request leaves onRegistered set in the stored
        // record.
        onRegistered = 1;
        saveStats();
        break;
                
      default:
          break;
      }
            
      inputStream = sendRequest(command, payload);
      // The size counts the status byte plus the body; errorReply's bytes 0,0,0,2,6,code give size
      // 2, status 6 and a one-byte body holding code.
      int respSize = inputStream.readInt();
      status = inputStream.read();
            
      if (status == 0) {
        switch (action) {
        case 0:
          onRegistered = 0;
          // As a byte the count runs past 127 to -128 and on up; when it comes back to 0 it is set
          // to 1, so it is never 0 after the first success.
          if (++sessionCount == 0)
            sessionCount = 1;
          resetStats();
          saveStats();
          break;

        default:
            break;
        }
      }
            
      // With a size of 1 or less reply keeps whatever it held; otherwise the body replaces it, so
      // an errorReply result ends as a stream of just the code byte.
      if ((respSize - 1) > 0) {
        // A declared body longer than the bytes left throws, which lands in the catch below.
        if ((respSize - 1) > inputStream.available())
          throw new IOException("length " + respSize);
        byte[] buf = new byte[respSize - 1];
        for (int i = 0; i < buf.length; i++)
          buf[i] = inputStream.readByte();
            
        reply = new ByteArrayInputStream(buf);
      }
      
      inputStream.close();
    } catch (Exception localException) {
      // Any failure, including a reply too short for readInt, leaves status 6 and a reply holding
      // only resultCode.
      status = 6;
      reply = new ByteArrayInputStream(new byte[] {resultCode});        
    }
  }

  private DataInputStream sendRequest(byte command, ByteArrayOutputStream payload) {
    hexLog.delete(0, hexLog.length());
    asciiLog.delete(0, asciiLog.length());
    asciiLog.append("TXT: ");
        
    DataOutputStream out = null;
    byte[] data = payload.toByteArray();
        
    try {
      connection = (javax.microedition.io.HttpConnection)Connector.open(Mid.pgServer, Connector.READ_WRITE, true);
      connection.setRequestMethod(HttpConnection.POST);
      connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");

      byte[] id = Mid.encodeString(Mid.subscriberId);
      byte[] name = Mid.encodeString(Mid.userName);
      byte[] token = Mid.encodeString(Mid.userToken);
      // The leading int is this sum plus the payload length: encoded strings of 3, 4 and 5 bytes
      // with a 10-byte payload give 6+3+4+5+8+10 = 36.
      int headerLength = 6 + id.length + name.length + token.length + 8;
      ByteArrayOutputStream innerOut = new ByteArrayOutputStream();
      out = new DataOutputStream(innerOut);
      out.writeInt(headerLength + data.length);
      out.writeShort(command);
      out.writeByte(0x0);
      out.writeByte(0x0);
            
      if (Mid.subscriberId == null || Mid.subscriberId.length() == 0)
        clientMode = 2;
            
      out.writeByte(clientMode);
      out.write(id);
      out.write(name);
      out.write(token);
      out.writeLong(Mid.startTime);
            
      out.write(data);
      // The whole inner buffer, leading length included, is encrypted as one block.
      byte[] encrypted = Mid.encryptBytes(innerOut.toByteArray());
      // The 7 covers the three marker bytes and the 4-byte length written before the ciphertext
      // below.
      connection.setRequestProperty("Content-length", String.valueOf(7 + encrypted.length));

      ByteArrayOutputStream framedOut = new ByteArrayOutputStream();
      out = new DataOutputStream(framedOut);
      out.writeByte(5);
      out.writeByte(5);
      out.writeByte(5);
      out.writeInt(encrypted.length);
      out.write(encrypted);
            
      OutputStream httpOut = connection.openDataOutputStream();
      byte[] request = framedOut.toByteArray();
      httpOut.write(request, 0, request.length);

      out.close();
      framedOut.close();
      payload.close();
            
      httpOut.flush();
      httpOut.close();
      int httpCode = connection.getResponseCode();
            
      // A non-200 reply is logged by its code and turned into a canned reply with code -6; execute
      // then reads status 6 from it.
      if (httpCode != HttpConnection.HTTP_OK) {
        try {
          out.close();
          connection.close();
        } catch (Exception ex) {
          status = 6;
        }
                
        hexLog.append((new StringBuffer()).append("").append(httpCode).toString());
        return errorReply((byte)-6);
      }
            
      responseLength = -1L;

      InputStream httpIn = connection.openInputStream();
      DataInputStream httpData = new DataInputStream(httpIn);
            
      // the length field follows three consecutive 5 bytes
      int read = 0, match = 0;
      // Counts consecutive 5 bytes and resets on any other byte: 5 5 7 5 5 5 gives match 1, 2, 0,
      // 1, 2, 3. After the third, the length is read through httpData, which wraps the same
      // stream, and the loop ends.
      while(match != 3 && (read = httpIn.read()) != -1) {
        hexLog.append(read);
        hexLog.append(" ");
        asciiLog.append(Character.toUpperCase((char)read));
        if(read == 5) {
          match++;
          if(match == 3)
            responseLength = httpData.readInt();
        }
        else{
            match = 0;
        }        
      }
       
      hexLog.append((new StringBuffer()).append("-LEN ").append(responseLength).append(" ").toString());      
      // Only -1 means no marker; any other negative length throws and becomes errorReply(-5).
      if(responseLength != -1) {
        if (responseLength < 0)
          throw new IOException("length " + responseLength);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Reads at most responseLength bytes and stops early at end of stream, so a short body is
        // decrypted as it is.
        for(long k = 0; k < responseLength; k++) {
          int value = httpIn.read();
          if (value == -1)
            break;
          body.write(value);
          // Logged as a signed byte here, while the marker loop logs values from 0 to 255.
          hexLog.append((byte)value);
          hexLog.append(" ");
          asciiLog.append(Character.toUpperCase((char)(byte)value));
        }        
        byte[] decrypted = Mid.decryptBytes(body.toByteArray());
        responseLength = decrypted.length;
        httpData.close();
        httpIn.close();
        return new DataInputStream(new ByteArrayInputStream(decrypted));
      }
      
      // Without a marker the rest of the response is returned raw, not decrypted, and execute
      // parses it directly as size and status.
      hexLog.append("PWHEADER NOT FOUND");      
      // dump response if no header found
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      while((read = httpIn.read()) != -1){
        baos.write(read);
        hexLog.append(read);
        hexLog.append(" ");
        asciiLog.append(Character.toUpperCase((char)read));
      }
      
      httpData.close();
      httpIn.close();
      return new DataInputStream(new ByteArrayInputStream(baos.toByteArray()));
    }
    catch (Exception ignore) {
      // Any exception closes what was opened and yields a canned reply with code -5.
      try {
        if (out != null)
          out.close();
        connection.close();
      } catch (Exception ex) {
        status = 6;
      }

      return errorReply((byte)-5);
    }
  }

  /**
   * Builds a reply in execute's format, size 2, status 6 and the code, and also stores the stream
   * in reply.
   */
  private DataInputStream errorReply(byte code) {
    byte[] bytes = new byte[] {0, 0, 0, 2, 6, code };
    reply = new ByteArrayInputStream(bytes);
    return new DataInputStream(reply);
  }

  /**
   * Loads first so the increments apply to the stored totals; millis are truncated to whole
   * seconds, so 2999 ms adds 2.
   */
  public static void addStats(long millis, int hits, int misses, int extra) {
    loadStats();
    totalSeconds += millis / 1000L;
    totalHits += hits;
    totalMisses += misses;
    totalExtra += extra;
    saveStats();
  }

  private static void resetStats() {
    totalSeconds = 0L;
    totalHits = 0;
    totalMisses = 0;
    totalExtra = 0;
  }

  /**
   * Writes 22 bytes, two single bytes, a long and three ints, in the order loadStats reads them.
   */
  public static void writeStats(DataOutputStream out)
      throws IOException {
    out.writeByte(onRegistered);
    out.writeByte(sessionCount);
    out.writeLong(totalSeconds);
    out.writeInt(totalHits);
    out.writeInt(totalMisses);
    out.writeInt(totalExtra);
  }

  private static void saveStats() {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      writeStats(out);
      Mid.saveRecord("hmgs", bytes);
      out.close();
      bytes.close();
    } catch(Exception e) {
      // Save failures are only printed; the in-memory totals stay as they are.
      e.printStackTrace();
    }
  }

  /**
   * A missing record or one that fails to read resets every field to zero and writes that back, so
   * the next load finds a complete record.
   */
  public static void loadStats() {
    try {
      DataInputStream in = Mid.openRecordStream("hmgs");
      if (in != null) {
        onRegistered = in.readByte();
        sessionCount = in.readByte();
        totalSeconds = in.readLong();
        totalHits = in.readInt();
        totalMisses = in.readInt();
        totalExtra = in.readInt();
      } else {
        onRegistered = 0;
        sessionCount = 0;
        resetStats();
        saveStats();
      }
    } catch (Exception ignore) {
      onRegistered = 0;
      sessionCount = 0;
      resetStats();
      saveStats();
    }
  }
}
