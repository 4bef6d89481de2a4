/*
 * These tests run Game A's online requests synchronously against a local GameServer. Mid's static
 * fields hold the server URL and the account. send() fills a raw sign-in or registration task, and
 * request() fills the body through GameCanvas's private writeRequest, called by reflection. read()
 * hands a reply with status 0 to one of GameCanvas's private readers, whose results land in
 * GameCanvas's static fields. The tests cover sign-in and codes, notices, per-mode score tables,
 * the challenge list, the ranking, and a server that is down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Game A online: ServerTask as GameCanvas drives it, against the stand-in server (stubs/GameServer). */
public class OnlineTest {

  private GameServer server;
  private GameCanvas canvas;

  @Before
  public void setUp() throws Exception {
    Emu.start("MIDlet-Version: 1.0.0\n");
    server = new GameServer(0);
    // The URL uses the port the server reports, so each test reaches its own server.
    Mid.pgServer = "http://127.0.0.1:" + server.port() + "/";
    Mid.subscriberId = "";
    Mid.pwCu = "NONE";
    Mid.version = "1.0.0";
    GameCanvas.langStrings = new String[80];
    canvas = new GameCanvas();
  }

  @After
  public void tearDown() {
    // Stops the server that setUp started for this test.
    server.stop();
  }

  private static void as(String name, String password) {
    Mid.userName = name;
    Mid.userToken = password;
  }

  // ensureSignedIn (action 3, no data) and submitRegistration (action 2, the code's bytes)
  private static ServerTask send(int action, String data) throws Exception {
    ServerTask task = new ServerTask(action, new ByteArrayOutputStream());
    task.payload.write(data.getBytes());
    // run() is called on the test thread, so status and reply are set when it returns.
    task.run();
    return task;
  }

  // fetchNotices (5), sendScoreRequest (1, 2, 3) and fetchServerRanking (4)
  private static ServerTask request(int type) throws Exception {
    // Type 5 goes as action 4 and the others as action 0; the last argument is true only for types
    // 3 and 5.
    ServerTask task = new ServerTask(type == 5 ? 4 : 0, new ByteArrayOutputStream());
    Method m = GameCanvas.class.getDeclaredMethod("writeRequest", Byte.TYPE, DataOutputStream.class, Boolean.TYPE);
    m.setAccessible(true);
    m.invoke(null, new Object[] {(byte) type, new DataOutputStream(task.payload), type == 3 || type == 5});
    task.run();
    return task;
  }

  private Object read(String reader, ServerTask task) throws Exception {
    // A reader is only fed a reply whose status is 0.
    assertEquals(0, task.status);
    Method m = GameCanvas.class.getDeclaredMethod(reader, ByteArrayInputStream.class);
    m.setAccessible(true);
    return m.invoke(canvas, task.reply);
  }

  private static Object field(String name) throws Exception {
    Field f = GameCanvas.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(null);
  }

  @Test
  public void signInRegistersRefusesAnotherPasswordAndTakesACode() throws Exception {
    as("abc", "1");
    ServerTask task = send(3, "");
    // Status 4 is a sign-in; the name comes back upper-cased, "abc" to "ABC".
    assertEquals(4, task.status);
    assertEquals("ABC", Mid.readString(task.reply));
    as("ABC", "2");
    // The same name with another password gets status 13.
    assertEquals(13, send(3, "").status);
    as("ABC", "1");
    assertEquals(4, send(3, "").status);

    // an operator id the server does not know is asked for a code; the code is a registered name
    as("", "");
    Mid.subscriberId = "33612345";
    // An unknown operator id gets status 0. The code "XYZ" is refused with 5, while "abc" is taken
    // with 0, and the next sign-in returns "ABC".
    assertEquals(0, send(3, "").status);
    assertEquals(5, send(2, "XYZ").status);
    assertEquals(0, send(2, "abc").status);
    task = send(3, "");
    assertEquals(4, task.status);
    assertEquals("ABC", Mid.readString(task.reply));
  }

  @Test
  public void noticesAndScoreTablesKeepEachPlayerPerMode() throws Exception {
    as("AAA", "1");
    World.score = 500;
    World.level = 3;
    read("readScoreTable", request(1));
    as("BBB", "2");
    read("readNotices", request(5));
    assertTrue(((Notice[]) field("notices"))[0].text.indexOf("BBB") >= 0);
    World.score = 900;
    World.level = 4;
    read("readScoreTable", request(1));
    ScoreEntry[] table = GameCanvas.scoreEntries;
    // Each player keeps one entry per mode, ranked by score: BBB's 900 first, then AAA's 500.
    assertEquals(2, table.length);
    assertEquals("BBB", table[0].name);
    assertEquals(900L, table[0].score);
    assertEquals(2, table[1].rank);
    assertEquals("AAA", table[1].name);
    assertEquals(1, GameCanvas.playerRank);

    World.score = 0;
    // Type 2 keeps its own table, holding only BBB's 0.
    read("readScoreTable", request(2));
    assertEquals(1, GameCanvas.scoreEntries.length);
    assertEquals(0L, GameCanvas.scoreEntries[0].score);
    as("AAA", "1");
    read("readScoreTable", request(1));
    // Switching back to AAA changes only the player's rank; AAA's 500 is still in place.
    assertEquals(2, GameCanvas.playerRank);
    assertEquals(500L, GameCanvas.scoreEntries[1].score);
  }

  @Test
  public void challengeListAndRanking() throws Exception {
    as("CCC", "3");
    World.score = 0;
    read("readServerOptions", request(3));
    assertEquals(3, GameCanvas.serverOptions.length);
    for (int i = 0; i < 3; i++)
      assertTrue(GameCanvas.serverOptions[i].id != -1 && GameCanvas.serverOptions[i].summary.indexOf(" - ") > 0);
    // readServerTable returns true when its reply holds the ranking.
    assertEquals(Boolean.TRUE, read("readServerTable", request(4)));
    assertEquals(1, GameCanvas.serverEntries.length);
    assertEquals("CCC", GameCanvas.serverEntries[0].name);
    assertEquals(1, ((Integer) field("serverRank")).intValue());
  }

  @Test
  public void stoppedServerGivesTheNetworkError() throws Exception {
    as("DDD", "4");
    server.stop();
    ServerTask task = request(1);
    // With the server down, both kinds of task end with status 6 and a reply whose first byte is
    // -5.
    assertEquals(6, task.status);
    assertEquals(-5, (byte) task.reply.read());
    task = send(3, "");
    assertEquals(6, task.status);
    assertEquals(-5, (byte) task.reply.read());
  }
}
