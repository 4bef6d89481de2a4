/*
 * GameServer: a plain stand-in for the game server behind ServerTask. It is NOT the real game
 * server; it is written only from the client's own framing (ServerTask.sendRequest/execute,
 * GameCanvas.writeRequest and its readers) so that the online parts of game A can be tried on the
 * desktop. It keeps what clients send in memory (players, scores) and answers from that; all is
 * gone when it stops. It ciphers with Mid's own encryptBytes/decryptBytes (same package).
 *
 * Build and start (repository root, after `mvn compile`; 8099 is Mid.jad's pg_server port):
 *   J=~/.m2/repository/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
 *   javac --release 8 -cp target/classes:$J -d target/stubs stubs/GameServer.java
 *   java -cp target/classes:$J:target/stubs GameServer 8099
 *
 * Requests (after 5,5,5, an int length and the XTEA body): int length, short command, two zero
 * bytes, client mode, subscriber id, name, password, long start time, then the command's data.
 * Replies: 5,5,5, an int length, then XTEA of {int size, status byte, payload}.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class GameServer implements HttpHandler {

  // Statuses as GameCanvas.handleNetworkResult reads them.
  static final int OK = 0, REGISTERED = 4, CODE_REJECTED = 5, ERROR = 6, REFUSED = 13;
  static final int TOP = 5, CHALLENGE_TOP = 10;
  static final long DAY = 86400000L;

  static final class Entry {
    String name;
    long score;
    int level;
    int order;
  }

  private final HttpServer http;
  private final Map<String, String> passwords = new HashMap<String, String>();   // NAME -> password
  private final Map<String, String> subscribers = new HashMap<String, String>(); // subscriber id -> NAME
  // 1 campaign, 2 survival, otherwise a challenge id (100000 and above)
  private final Map<Integer, List<Entry>> tables = new HashMap<Integer, List<Entry>>();
  private int sequence;

  public GameServer(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    http.createContext("/", this);
    http.start();
  }

  public int port() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 1) {
      System.err.println("usage: GameServer PORT");
      System.exit(2);
    }
    GameServer server = new GameServer(Integer.parseInt(args[0]));
    System.out.println("GameServer stand-in (not the real game server) on http://127.0.0.1:" + server.port() + "/");
  }

  public void handle(HttpExchange exchange) throws IOException {
    byte[] answer;
    int code = 200;
    try {
      if (!"POST".equals(exchange.getRequestMethod()))
        throw new IOException(exchange.getRequestMethod() + " " + exchange.getRequestURI());
      answer = answer(readAll(exchange.getRequestBody()));
    } catch (Exception e) {
      log("refused: " + e);
      answer = new byte[0];
      code = 400;
    }
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
    OutputStream out = exchange.getResponseBody();
    out.write(answer);
    out.close();
  }

  private synchronized byte[] answer(byte[] body) throws IOException {
    DataInputStream framed = new DataInputStream(new ByteArrayInputStream(body));
    if (framed.readByte() != 5 || framed.readByte() != 5 || framed.readByte() != 5)
      throw new IOException("no 5,5,5 marker");
    byte[] cipher = new byte[framed.readInt()];
    framed.readFully(cipher);
    byte[] plain = Mid.decryptBytes(cipher);

    ByteArrayInputStream bytes = new ByteArrayInputStream(plain);
    DataInputStream in = new DataInputStream(bytes);
    in.readInt(); // length of what follows; the body is read to its end, so not relied on
    int command = in.readShort();
    in.readShort(); // two zero bytes
    in.readByte();  // client mode
    String subscriber = Mid.readString(bytes);
    String name = Mid.readString(bytes).toUpperCase();
    String password = Mid.readString(bytes);
    in.readLong();  // the client's start time

    ByteArrayOutputStream payload = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(payload);
    int status;
    switch (command) {
    case 3: // sign-in (ServerTask action 3), no data
      status = signIn(subscriber, name, password, out);
      break;
    case 1: // registration code (action 2): the code's bytes, then the cipher's zero padding
      int end = plain.length;
      while (end > 0 && plain[end - 1] == 0)
        end--;
      int start = plain.length - bytes.available();
      String code = new String(plain, start, Math.max(0, end - start), "UTF-8").toUpperCase();
      status = redeem(subscriber, code);
      log("code " + code + " from " + subscriber + " -> " + status);
      break;
    case 112: // requests 1-5 (actions 0 and 4), GameCanvas.writeRequest
      String player = player(subscriber, name, password);
      status = player == null ? REFUSED : request(player, in, bytes, out);
      break;
    default:
      out.writeByte(1);
      status = ERROR;
      break;
    }
    return frame(status, payload.toByteArray());
  }

  private int signIn(String subscriber, String name, String password, DataOutputStream out) throws IOException {
    if (name.length() == 0) {
      if (subscriber.length() == 0)
        return REFUSED;
      name = subscribers.get(subscriber);
      if (name == null) {
        log("subscriber " + subscriber + " unknown, asking for a code");
        return OK; // the client then asks for its registration code
      }
    } else {
      String known = passwords.get(name);
      if (known == null) {
        passwords.put(name, password);
        log("registered " + name);
      } else if (!known.equals(password)) {
        log("refused " + name + ": wrong password");
        return REFUSED;
      }
      if (subscriber.length() > 0)
        subscribers.put(subscriber, name);
    }
    log("signed in " + name);
    out.write(Mid.encodeString(name));
    return REGISTERED;
  }

  // The code a subscriber may redeem is the name of a registered player; it binds the two.
  private int redeem(String subscriber, String code) {
    if (!passwords.containsKey(code))
      return CODE_REJECTED;
    if (subscriber.length() > 0)
      subscribers.put(subscriber, code);
    return OK;
  }

  private String player(String subscriber, String name, String password) {
    if (name.length() == 0 || name.equals(subscribers.get(subscriber)))
      return subscribers.get(subscriber);
    String known = passwords.get(name);
    if (known == null) { // a name from before this stand-in was started
      passwords.put(name, password);
      return name;
    }
    return known.equals(password) ? name : null;
  }

  private int request(String player, DataInputStream in, ByteArrayInputStream bytes, DataOutputStream out)
      throws IOException {
    int type = in.readByte();
    if (type == 5) { // notices: a version byte, then the most the client takes
      in.readByte();
      writeNotices(player, in.readByte(), out);
      return OK;
    }
    int challenge = type == 4 ? in.readInt() : 0;
    // ServerTask.writeStats: registered flag, sessions, seconds, hits, misses, extra
    in.readByte();
    in.readByte();
    in.readLong();
    in.readInt();
    in.readInt();
    in.readInt();
    if (type != 3)
      in.readByte(); // the 5 that score requests carry
    Mid.readString(bytes); // pw_cu
    Mid.readString(bytes); // version
    long now = System.currentTimeMillis();
    switch (type) {
    case 1:
    case 2:
      enter(type, player, in.readInt(), in.readInt());
      writeTable(type, player, TOP, true, out);
      return OK;
    case 3:
      for (int i = 2; i >= 0; i--) // GameCanvas.readServerOptions reads entry 2 first
        writeChallenge(challengeId(i, now), out);
      return OK;
    case 4:
      int score = in.readInt(), level = in.readInt();
      long[] window = window(challenge);
      if (now >= window[0] && now < window[1]) // only an open challenge takes entries
        enter(challenge, player, score, level);
      writeTable(challenge, player, CHALLENGE_TOP, false, out);
      return OK;
    default:
      out.writeByte(2);
      return ERROR;
    }
  }

  private List<Entry> table(int key) {
    List<Entry> table = tables.get(key);
    if (table == null)
      tables.put(key, table = new ArrayList<Entry>());
    return table;
  }

  // Every player who asks for a table is in it; it keeps each player's best score.
  private void enter(int key, String player, int score, int level) {
    Entry entry = null;
    for (Entry e : table(key))
      if (e.name.equals(player))
        entry = e;
    if (entry == null) {
      entry = new Entry();
      entry.name = player;
      entry.order = ++sequence;
      table(key).add(entry);
    }
    if (score > entry.score) {
      entry.score = score;
      entry.level = level;
    }
    log(player + " table " + key + " score " + score + " level " + level + ", best " + entry.score);
  }

  private List<Entry> sorted(int key) {
    List<Entry> list = new ArrayList<Entry>(table(key));
    Collections.sort(list, new Comparator<Entry>() {
      public int compare(Entry a, Entry b) {
        return a.score != b.score ? (a.score > b.score ? -1 : 1) : a.order - b.order;
      }
    });
    return list;
  }

  // readScoreTable (withLevel) / readServerTable: count, the player's place, the top entries and
  // the player's own entry last when below them.
  private void writeTable(int key, String player, int top, boolean withLevel, DataOutputStream out)
      throws IOException {
    List<Entry> list = sorted(key);
    int place = 0;
    for (int i = 0; i < list.size(); i++)
      if (list.get(i).name.equals(player))
        place = i + 1;
    int count = Math.min(top, list.size());
    out.writeByte(count + (place > top ? 1 : 0));
    if (count == 0)
      return;
    out.writeInt(place);
    for (int i = 0; i < count; i++)
      writeEntry(list.get(i), i + 1, withLevel, out);
    if (place > top)
      writeEntry(list.get(place - 1), place, withLevel, out);
  }

  private static void writeEntry(Entry e, int rank, boolean withLevel, DataOutputStream out) throws IOException {
    out.writeInt(rank);
    out.write(Mid.encodeString(e.name));
    String tag = "00" + Math.min(e.level, 999); // the tag shows the level of the best score
    out.write(tag.substring(tag.length() - 3).getBytes("UTF-8"));
    out.writeLong(e.score);
    if (withLevel)
      out.writeInt(e.level);
  }

  // Three challenges, all open now (UTC): entry 0 today's, 1 this week's (from Monday), 2 this
  // month's. The id is (entry + 1) * 100000 + the number of the day, week or month.
  private static int challengeId(int entry, long now) {
    long day = now / DAY;
    if (entry == 0)
      return 100000 + (int) day;
    if (entry == 1)
      return 200000 + (int) ((day + 3) / 7); // day 0 was a Thursday
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    c.setTimeInMillis(now);
    return 300000 + c.get(Calendar.YEAR) * 12 + c.get(Calendar.MONTH);
  }

  // {first millisecond, first millisecond after}
  private static long[] window(int id) {
    int n = id % 100000;
    switch (id / 100000) {
    case 1:
      return new long[] {n * DAY, (n + 1) * DAY};
    case 2:
      return new long[] {(n * 7L - 3) * DAY, (n * 7L + 4) * DAY};
    default:
      Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
      c.clear();
      c.set(n / 12, n % 12, 1);
      long start = c.getTimeInMillis();
      c.add(Calendar.MONTH, 1);
      return new long[] {start, c.getTimeInMillis()};
    }
  }

  // readServerOptions: id, start and end times, start and end as text, a description, players
  private void writeChallenge(int id, DataOutputStream out) throws IOException {
    SimpleDateFormat date = new SimpleDateFormat("dd.MM.");
    date.setTimeZone(TimeZone.getTimeZone("UTC"));
    long[] window = window(id);
    out.writeInt(id);
    out.writeLong(window[0]);
    out.writeLong(window[1] - 1);
    out.write(Mid.encodeString(date.format(new Date(window[0]))));
    out.write(Mid.encodeString(date.format(new Date(window[1] - 1))));
    out.write(Mid.encodeString(new String[] {"DAY", "WEEK", "MONTH"}[id / 100000 - 1]));
    out.writeInt(table(id).size());
  }

  private void writeNotices(String player, int max, DataOutputStream out) throws IOException {
    List<String> notices = new ArrayList<String>();
    notices.add("STAND-IN SERVER^WELCOME " + player + "^PLAYERS: " + passwords.size());
    for (int key = 1; key <= 2; key++) {
      List<Entry> list = sorted(key);
      if (!list.isEmpty() && list.get(0).score > 0)
        notices.add((key == 1 ? "CAMPAIGN" : "SURVIVAL") + " LEADER^" + list.get(0).name + " " + list.get(0).score);
    }
    int count = Math.min(notices.size(), Math.max(max, 0));
    out.writeByte(count);
    for (int i = 0; i < count; i++) {
      byte[] text = notices.get(i).getBytes("UTF-8");
      out.writeShort(text.length);
      out.write(text);
    }
  }

  private static byte[] frame(int status, byte[] payload) throws IOException {
    ByteArrayOutputStream plain = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(plain);
    out.writeInt(1 + payload.length);
    out.writeByte(status);
    out.write(payload);
    byte[] cipher = Mid.encryptBytes(plain.toByteArray());
    ByteArrayOutputStream framed = new ByteArrayOutputStream();
    out = new DataOutputStream(framed);
    out.writeByte(5);
    out.writeByte(5);
    out.writeByte(5);
    out.writeInt(cipher.length);
    out.write(cipher);
    return framed.toByteArray();
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream all = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = in.read(buf)) != -1;)
      all.write(buf, 0, n);
    return all.toByteArray();
  }

  private static void log(String line) {
    System.out.println("GameServer: " + line);
  }
}
