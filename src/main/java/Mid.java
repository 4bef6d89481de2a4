import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Mid extends MIDlet implements Runnable
{
    public static short[] languageMenu =
    {
        0,1,2,3,4
    };
    private Player  popPlayer, fizzlePlayer, sparkPlayer, shimmerPlayer;
    private GameScreen          screen;
    private VolumeControl volumeControl;
    static Mid instance;
    private static boolean launched = false;

    public boolean  musicEnabled;
    public boolean sfxEnabled;
    public boolean vibrateEnabled;
    public boolean hasSnapshot;
    public boolean  hasRecord;
    public int  score;
    public int timer;
    public int  progress;
    public int level;
    public int stopRow;
    public int  lastTimer;
    public int  lastProgress;
    public int  lastLevel;
    public int  lastStopRow;
    public int  difficulty;
    public int[]   highScores;
    public int[]   highTimes;
    public int[]   grid;
    public int[]   gridAux;
    private static Player        midiPlayer = null;
    static String[]       menuUrls;
    private static String promptText;
    private static String messageText;
    private static String closeText;
    private static String menuText;
    static int            gmgMode;
    static int            gmgType;
    static int            appState;
    static int            location;
    private static String[] languageCodes = { "en", "fr", "it", "de", "es", "pt", "br" };
    static String[] menuLabels = new String[5];
    static boolean        slideshowMode = false;
    private Display display;
    private Thread thread;
    public static String version;
    public static GameCanvas mainCanvas;
    private static SplashCanvas startScreen;
    public static String subscriberId = "";
    public static String  userName = "";
    public static String extraData = "";
    public static String userToken = "";
    public static String infoUrl = "";
    private static String extendedData = "";
    private static boolean gmgEnabled = false;
    private static String gmgModes    = "", gmgUrl  = "";
    private static String zggwOperation;
    private static String serviceId = "";
    public static long startTime = 0L;
    public static String pwCu;
    public static boolean tutorialDone;
    private static int tutorialStage;
    private static int tutorialSubStage;
    static String pgServer;
    public static String webLinkUrl;
    public static boolean serviceOnline = false;
    private static boolean gmgConfigured = true;
    public static boolean webLinkEnabled = true;
    public static boolean tutorialEnabled = false;
    public static boolean showLogo = true;
    public static boolean cheatsEnabled;
    public static boolean soundEnabled;
    public static String registrationCode = "";

    private void readSettings(final byte[] array) {
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        try {
            this.musicEnabled = dataInputStream.readBoolean();
            this.sfxEnabled = dataInputStream.readBoolean();
            this.vibrateEnabled = dataInputStream.readBoolean();
            this.hasSnapshot = dataInputStream.readBoolean();
            this.hasRecord = dataInputStream.readBoolean();
            this.score = dataInputStream.readInt();
            this.timer = dataInputStream.readInt();
            this.progress = dataInputStream.readInt();
            this.level = dataInputStream.readInt();
            this.stopRow = dataInputStream.readInt();
            this.lastTimer = dataInputStream.readInt();
            this.lastProgress = dataInputStream.readInt();
            this.lastLevel = dataInputStream.readInt();
            this.lastStopRow = dataInputStream.readInt();
            this.difficulty = dataInputStream.readInt();
            for (int i = 0; i < this.highScores.length; ++i) {
                this.highScores[i] = dataInputStream.readInt();
                this.highTimes[i] = dataInputStream.readInt();
            }
            for (int j = 0; j < this.grid.length; ++j) {
                this.grid[j] = dataInputStream.readByte();
                this.gridAux[j] = dataInputStream.readByte();
            }
            dataInputStream.close();
        }
        catch (IOException ex) {}
    }
    
    public final void saveSettings() {
        RecordStore openRecordStore = null;
        try {
            openRecordStore = RecordStore.openRecordStore("settingsScores", true);
            final byte[] serializeSettings = this.serializeSettings();
            if (openRecordStore.getNumRecords() != 0) {
                openRecordStore.setRecord(1, serializeSettings, 0, serializeSettings.length);
            }
            else {
                openRecordStore.addRecord(serializeSettings, 0, serializeSettings.length);
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }
    
    private byte[] serializeSettings() {
        final ByteArrayOutputStream byteArrayOutputStream;
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream = new ByteArrayOutputStream());
        try {
            dataOutputStream.writeBoolean(this.musicEnabled);
            dataOutputStream.writeBoolean(this.sfxEnabled);
            dataOutputStream.writeBoolean(this.vibrateEnabled);
            dataOutputStream.writeBoolean(this.hasSnapshot);
            dataOutputStream.writeBoolean(this.hasRecord);
            dataOutputStream.writeInt(this.score);
            dataOutputStream.writeInt(this.timer);
            dataOutputStream.writeInt(this.progress);
            dataOutputStream.writeInt(this.level);
            dataOutputStream.writeInt(this.stopRow);
            dataOutputStream.writeInt(this.lastTimer);
            dataOutputStream.writeInt(this.lastProgress);
            dataOutputStream.writeInt(this.lastLevel);
            dataOutputStream.writeInt(this.lastStopRow);
            dataOutputStream.writeInt(this.difficulty);
            for (int i = 0; i < this.highScores.length; ++i) {
                dataOutputStream.writeInt(this.highScores[i]);
                dataOutputStream.writeInt(this.highTimes[i]);
            }
            for (int j = 0; j < this.grid.length; ++j) {
                dataOutputStream.writeByte(this.grid[j]);
                dataOutputStream.writeByte(this.gridAux[j]);
            }
            dataOutputStream.flush();
        }
        catch (IOException ex) {}
        return byteArrayOutputStream.toByteArray();
    }
    
    // Inserts into the descending table; returns the rank or -1 if it does not qualify.
    public final int insertHighScore(final int n) {
        int n2 = -1;
        if (n > 0 && this.highScores[this.highScores.length - 1] < n) {
            for (int i = 0; i < this.highScores.length; ++i) {
                if (n >= this.highScores[i]) {
                    n2 = i;
                    break;
                }
            }
            for (int j = this.highScores.length - 1; j > n2 - 1; --j) {
                if (j != 0) {
                    this.highScores[j] = this.highScores[j - 1];
                }
            }
            this.highScores[n2] = n;
        }
        return n2;
    }
    
    public final int insertHighTime(final int n) {
        int n2 = -1;
        if (n > 0 && this.highTimes[this.highTimes.length - 1] < n) {
            for (int i = 0; i < this.highTimes.length; ++i) {
                if (n >= this.highTimes[i]) {
                    n2 = i;
                    break;
                }
            }
            for (int j = this.highTimes.length - 1; j > n2 - 1; --j) {
                if (j != 0) {
                    this.highTimes[j] = this.highTimes[j - 1];
                }
            }
            this.highTimes[n2] = n;
        }
        return n2;
    }
    
    public final void setScoreState(final int score, final int timer, final int stopRow, final int progress, final int level) {
        this.score = score;
        this.timer = timer;
        this.stopRow = stopRow;
        this.progress = progress;
        this.level = level;
        this.hasSnapshot = true;
    }
    
    public final void setLevelState(final int lastTimer, final int lastStopRow, final int lastProgress, final int lastLevel) {
        this.lastTimer = lastTimer;
        this.lastStopRow = lastStopRow;
        this.lastProgress = lastProgress;
        this.lastLevel = lastLevel;
        this.hasRecord = true;
    }
    
    public final void playTrack(final int track) {
        if (!this.sfxEnabled && this.vibrateEnabled && track == 1) {
            this.vibrate(200);
        }
        if (this.sfxEnabled) {
            if (this.popPlayer != null && this.popPlayer.getState() == Player.STARTED && this.fizzlePlayer != null && this.fizzlePlayer.getState() == Player.STARTED && this.sparkPlayer != null && this.sparkPlayer.getState() == Player.STARTED && this.shimmerPlayer != null && this.shimmerPlayer.getState() == Player.STARTED) {
                return;
            }
            if (track == 1) {
                stopPlayer(this.fizzlePlayer);
                stopPlayer(this.sparkPlayer);
                stopPlayer(this.shimmerPlayer);
                this.startPlayer(this.popPlayer);
                this.vibrate(200);
            }
            else if (track == 2) {
                stopPlayer(this.popPlayer);
                stopPlayer(this.sparkPlayer);
                stopPlayer(this.shimmerPlayer);
                this.startPlayer(this.fizzlePlayer);
            }
            else if (track == 3) {
                stopPlayer(this.popPlayer);
                stopPlayer(this.fizzlePlayer);
                stopPlayer(this.shimmerPlayer);
                this.startPlayer(this.sparkPlayer);
            }
            else if (track == 4) {
                stopPlayer(this.popPlayer);
                stopPlayer(this.fizzlePlayer);
                stopPlayer(this.sparkPlayer);
                this.startPlayer(this.shimmerPlayer);
            }
        }
    }
    
    private void startPlayer(final Player player) {
        if (player == null || !this.sfxEnabled || player.getState() == Player.STARTED) {
            return;
        }
        try {
            if (player.getState() == Player.UNREALIZED) {
                player.realize();
                this.volumeControl = (VolumeControl)player.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(90);
                }
            }
            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }
            if (player.getState() == Player.PREFETCHED) {
                player.start();
            }
        }
        catch (Exception ex) {}
    }
    
    public final void stopAllPlayers() {
        stopPlayer(this.popPlayer);
        stopPlayer(this.fizzlePlayer);
        stopPlayer(this.sparkPlayer);
        stopPlayer(this.shimmerPlayer);
    }
    
    private static void stopPlayer(final Player player) {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        }
        catch (Exception ex) {}
    }
    
    public final void playMusic() {
        if (!this.musicEnabled) {
            return;
        }
        if (Mid.midiPlayer == null || !this.musicEnabled || Mid.midiPlayer.getState() == Player.STARTED) {
            return;
        }
        System.out.println("here in play music22222222222");
        try {
            if (Mid.midiPlayer.getState() == Player.UNREALIZED) {
                System.out.println("here in play music333333");
                Mid.midiPlayer.realize();
                System.out.println("here in play music444444");
                this.volumeControl = (VolumeControl)Mid.midiPlayer.getControl("VolumeControl");
                if (this.volumeControl != null) {
                    this.volumeControl.setLevel(90);
                }
                System.out.println("here in play music5555555");
            }
            if (Mid.midiPlayer.getState() == Player.REALIZED) {
                Mid.midiPlayer.setLoopCount(-1);
                Mid.midiPlayer.prefetch();
                System.out.println("here in play music666666");
            }
            if (Mid.midiPlayer.getState() == Player.PREFETCHED) {
                Mid.midiPlayer.start();
                System.out.println("here in play music start here");
            }
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("media exception :->").append(ex).toString());
        }
    }
    
    public final void stopMusic() {
        if (!this.musicEnabled) {
            return;
        }
        System.out.println("here in stop music!!!!!");
        try {
            if (Mid.midiPlayer != null) {
                System.out.println("here in stop music######");
                if (Mid.midiPlayer.getState() == Player.STARTED) {
                    System.out.println("here in stop music$$$$$$$$");
                    Mid.midiPlayer.stop();
                }
            }
        }
        catch (Exception ex) {}
    }
    
    public final void vibrate(final int n) {
        if (this.vibrateEnabled) {
            Display.getDisplay(this).vibrate(200);
        }
    }
    
    static void loadGmgConfig() {
        Mid.gmgMode = 0;
        String s;
        if ((s = Mid.instance.getAppProperty("GMG-Modes")) == null) {
            s = Mid.instance.getAppProperty("GMG-Mode");
        }
        if (s != null) {
            if (s.equals("Off")) {
                Mid.gmgMode = 0;
            }
            else if (s.equals("On")) {
                Mid.gmgMode = 1;
            }
            else if (s.equals("Slideshow")) {
                Mid.gmgMode = 2;
                Mid.slideshowMode = true;
            }
        }
        if (Mid.gmgMode == 0) {
            return;
        }
        if ((s = Mid.instance.getAppProperty("GMG-AppState")) != null) {
            if (s.equals("Open")) {
                Mid.appState = 1;
            }
            else if (s.equals("Close")) {
                Mid.appState = 0;
            }
        }
        else {
            Mid.appState = 0;
        }
        if ((s = Mid.instance.getAppProperty("GMG-Type")) == null || s.equals("WAP")) {
            Mid.gmgType = 0;
        }
        else if (s.equals("Static")) {
            Mid.gmgType = 1;
        }
        (Mid.menuUrls = new String[4])[0] = Mid.instance.getAppProperty("GMG-URL1");
        Mid.menuUrls[1] = Mid.instance.getAppProperty("GMG-URL2");
        Mid.menuUrls[2] = Mid.instance.getAppProperty("GMG-URL3");
        Mid.menuUrls[3] = Mid.instance.getAppProperty("GMG-URLT");
        if (Mid.menuUrls[3] != null) {
            Mid.menuLabels[4] = Mid.menuUrls[3];
        }
        if ((Mid.gmgType == 0 && (Mid.menuUrls[0] == null || Mid.menuUrls[1] == null || Mid.menuUrls[2] == null)) || (Mid.gmgMode == 1 && Mid.gmgType == 1 && Mid.menuUrls[3] == null)) {
            Mid.gmgMode = 0;
            return;
        }
        if ((s = Mid.instance.getAppProperty("GMG-Location")) != null) {
            if (s.equals("Exit")) {
                Mid.location = 2;
            }
            else if (s.equals("Menu")) {
                Mid.location = 1;
            }
            else if (s.equals("Boot")) {
                Mid.location = 0;
            }
            try {
                GameScreen.instance.getClass().getResourceAsStream("/GMG/imgt.png");
            }
            catch (Exception ex) {}
        }
        else {
            Mid.location = 1;
        }
    }
    
    static void loadSettingsFile() {
        try {
            final InputStream resourceAsStream = Mid.instance.getClass().getResourceAsStream("GMG/GMG_settings.txt");
            final StringBuffer stringBuffer = new StringBuffer();
            final Vector<String> vector = new Vector<String>();
            int read;
            while ((read = resourceAsStream.read()) != -1) {
                final char c;
                if ((c = (char)read) == '\r') {
                    vector.addElement(stringBuffer.toString());
                    stringBuffer.delete(0, stringBuffer.length());
                }
                else if (c != '\n') {
                    stringBuffer.append(c);
                }
            }
            vector.addElement(stringBuffer.toString());
            resourceAsStream.close();
            parsePrompts(vector);
            if (Mid.menuText == null) {
                Mid.menuText = unescapeUnicode(Mid.instance.getAppProperty(new StringBuffer().append("GMG-Menu-").append("gn").toString()));
                Mid.menuLabels[1] = Mid.menuText;
            }
            if (Mid.menuText == null) {
                Mid.gmgMode = 0;
            }
        }
        catch (Exception ex) {
            Mid.gmgMode = 0;
        }
    }
    
    private static void parsePrompts(final Vector vector) {
        for (int size = vector.size(), i = 0; i < size; ++i) {
            String str;
            if (!(str = (String)vector.elementAt(i)).equals("")) {
                if (str.startsWith(new StringBuffer().append("[GMG-Prompt-").append(Mid.languageCodes[GameConfig.languageIndex]).append("]").toString())) {
                    if ((Mid.promptText = unescapeUnicode(str.substring(15))) != null) {
                        Mid.menuLabels[0] = Mid.promptText;
                    }
                }
                else if (str.startsWith("[GMG-Prompt-gn]") && Mid.promptText == null) {
                    Mid.promptText = unescapeUnicode(str.substring(15));
                    if (Mid.menuText != null) {
                        Mid.menuLabels[0] = Mid.promptText;
                    }
                }
                else if (str.startsWith(new StringBuffer().append("[GMG-Menu-").append(Mid.languageCodes[GameConfig.languageIndex]).append("]").toString())) {
                    if ((Mid.menuText = unescapeUnicode(str.substring(13))) != null) {
                        Mid.menuLabels[1] = Mid.menuText;
                    }
                }
                else if (str.startsWith(new StringBuffer().append("[GMG-Message-").append(Mid.languageCodes[GameConfig.languageIndex]).append("]").toString())) {
                    if ((Mid.messageText = unescapeUnicode(str.substring(16))) != null) {
                        Mid.menuLabels[3] = Mid.messageText;
                    }
                }
                else if (str.startsWith(new StringBuffer().append("[GMG-Close-").append(Mid.languageCodes[GameConfig.languageIndex]).append("]").toString()) && (Mid.closeText = unescapeUnicode(str.substring(14))) != null) {
                    Mid.menuLabels[2] = Mid.closeText;
                }
            }
        }
    }
    
    // Turns \\uXXXX sequences into their characters.
    private static String unescapeUnicode(final String s) {
        if (s == null) {
            return null;
        }
        int i = 0;
        final int length = s.length();
        final StringBuffer stringBuffer = new StringBuffer();
        while (i < length) {
            final char char1;
            if ((char1 = s.charAt(i)) == '\\' && i + 6 <= length && s.charAt(i + 1) == 'u') {
                stringBuffer.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 6;
            }
            else {
                stringBuffer.append(char1);
                ++i;
            }
        }
        return stringBuffer.toString();
    }
    
    static void openUrl(final String s) {
        try {
            Mid.instance.platformRequest(s);
        }
        catch (Exception ex) {}
    }
    
    public Mid() {
        Mid.instance = this;
        Mid.startScreen = new SplashCanvas(this);
        this.display = Display.getDisplay(this);
    }
    
    protected void destroyApp(final boolean b) throws MIDletStateChangeException {
        try {
            Mid.mainCanvas = null;
            this.screen = null;
            this.notifyDestroyed();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        Mid.instance = null;
    }
    
    protected final void exitApp() {
        try {
            Mid.mainCanvas = null;
            this.screen = null;
            this.thread = null;
            this.destroyApp(true);
            this.notifyDestroyed();
        }
        catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
        Mid.instance = null;
    }
    
    public void pauseApp() {
        if (Mid.startScreen.selected == 0 && Mid.mainCanvas != null) {
            Mid.mainCanvas.hideNotify();
        }
        if (Mid.startScreen.selected == 1 && this.screen != null) {
            this.screen.pauseGame();
            this.screen.refresh();
        }
    }
    
    public void startApp() {
        if (Mid.startScreen != null && !Mid.launched) {
            this.display.setCurrent(Mid.startScreen);
        }
        if (Mid.mainCanvas != null) {
            this.display.setCurrent(Mid.mainCanvas);
        }
    }
    
    public final void initGame() {
        Mid.launched = true;
        final Mid instance;
        (instance = this).musicEnabled = true;
        instance.sfxEnabled = true;
        instance.vibrateEnabled = true;
        instance.hasSnapshot = false;
        instance.hasRecord = false;
        instance.score = 0;
        instance.timer = 0;
        instance.progress = 0;
        instance.level = 1;
        instance.stopRow = 0;
        instance.lastTimer = 0;
        instance.lastProgress = 0;
        instance.lastLevel = 1;
        instance.lastStopRow = 0;
        instance.difficulty = 1;
        if (instance.highScores == null) {
            instance.highScores = new int[10];
            instance.highTimes = new int[10];
            for (int i = 0; i < instance.highScores.length; ++i) {
                instance.highScores[i] = 0;
                instance.highTimes[i] = 0;
            }
        }
        if (instance.grid == null) {
            instance.grid = new int[GameConfig.gridCols * GameConfig.gridRows];
            instance.gridAux = new int[GameConfig.gridCols * GameConfig.gridRows];
            for (int j = 0; j < instance.grid.length; ++j) {
                instance.grid[j] = 0;
                instance.gridAux[j] = 0;
            }
        }
        final Mid instance2 = instance;
        try {
            final RecordStore openRecordStore;
            if ((openRecordStore = RecordStore.openRecordStore("settingsScores", true)).getNumRecords() != 0) {
                instance2.readSettings(openRecordStore.getRecord(1));
            }
            openRecordStore.closeRecordStore();
        }
        catch (RecordStoreException ex) {}
        final Mid instance3 = instance;
        try {
            if (instance3.popPlayer == null) {
                final InputStream resourceAsStream = instance3.getClass().getResourceAsStream("/pop.mp3");
                try {
                    instance3.popPlayer = Manager.createPlayer(resourceAsStream, "audio/mpeg");
                }
                catch (MediaException ex2) {}
            }
        }
        catch (Exception ex3) {
            if (instance3.popPlayer != null) {
                instance3.popPlayer.close();
                instance3.popPlayer = null;
            }
        }
        final Mid instance4 = instance;
        try {
            if (instance4.fizzlePlayer == null) {
                final InputStream resourceAsStream2 = instance4.getClass().getResourceAsStream("/fizzle.wav");
                try {
                    instance4.fizzlePlayer = Manager.createPlayer(resourceAsStream2, "audio/x-wav");
                }
                catch (MediaException ex4) {
                    instance4.fizzlePlayer = Manager.createPlayer(resourceAsStream2, "audio/wav");
                }
            }
        }
        catch (Exception ex5) {
            if (instance4.fizzlePlayer != null) {
                instance4.fizzlePlayer.close();
                instance4.fizzlePlayer = null;
            }
        }
        final Mid instance5 = instance;
        try {
            if (instance5.sparkPlayer == null) {
                final InputStream resourceAsStream3 = instance5.getClass().getResourceAsStream("/spark.mp3");
                try {
                    instance5.sparkPlayer = Manager.createPlayer(resourceAsStream3, "audio/mpeg");
                }
                catch (MediaException ex6) {}
            }
        }
        catch (Exception ex7) {
            if (instance5.sparkPlayer != null) {
                instance5.sparkPlayer.close();
                instance5.sparkPlayer = null;
            }
        }
        final Mid instance6 = instance;
        try {
            if (instance6.shimmerPlayer == null) {
                final InputStream resourceAsStream4 = instance6.getClass().getResourceAsStream("/shimmer.mp3");
                try {
                    instance6.shimmerPlayer = Manager.createPlayer(resourceAsStream4, "audio/mpeg");
                }
                catch (MediaException ex8) {}
            }
        }
        catch (Exception ex9) {
            if (instance6.shimmerPlayer != null) {
                instance6.shimmerPlayer.close();
                instance6.shimmerPlayer = null;
            }
        }
        final Mid instance7 = instance;
        System.out.println("here in initmusic");
        try {
            if (Mid.midiPlayer == null) {
                System.out.println("here in initmusic22222");
                final InputStream resourceAsStream5 = instance7.getClass().getResourceAsStream("/Blastblox.mid");
                try {
                    Mid.midiPlayer = Manager.createPlayer(resourceAsStream5, "audio/midi");
                    System.out.println("here in initmusic333333");
                }
                catch (MediaException ex10) {
                    System.out.println(new StringBuffer().append("here in initmusic exception ").append(ex10).toString());
                }
            }
        }
        catch (Exception ex11) {
            System.out.println(new StringBuffer().append("here in initmusic exception ").append(ex11).toString());
            if (Mid.midiPlayer != null) {
                Mid.midiPlayer.close();
                Mid.midiPlayer = null;
            }
        }
        if (instance.screen == null) {
            this.screen = new GameScreen(instance);
            this.display.setCurrent(this.screen);
        }
        else {
            this.screen.refresh();
        }
    }
    
    public final void startGameThread() {
        Mid.launched = true;
        (this.thread = new Thread(this)).start();
    }
    
    public void run() {
        loadUserData();
        Mid.version = Mid.instance.getAppProperty("MIDlet-Version");
        if ((Mid.pwCu = Mid.instance.getAppProperty("pw_cu")) == null) {
            Mid.pwCu = "NONE";
        }
        System.out.println("here 555555555555555");
        if ((Mid.gmgModes = Mid.instance.getAppProperty("GMG-Modes")) == null) {
            Mid.gmgConfigured = false;
            Mid.gmgModes = "";
        }
        System.out.println("here 6666666666666666");
        if ((Mid.gmgUrl = Mid.instance.getAppProperty("GMG-URL")) == null) {
            Mid.gmgConfigured = false;
            Mid.gmgUrl = "";
        }
        System.out.println("here 77777777777777777");
        if (!Mid.gmgModes.equals("on") && !Mid.gmgModes.equals("ON") && !Mid.gmgModes.equals("On") || Mid.gmgUrl.length() == 0 || !Mid.gmgConfigured) {
            Mid.gmgEnabled = false;
        }
        else {
            Mid.gmgEnabled = true;
        }
        if ((Mid.subscriberId = Mid.instance.getAppProperty("zedid")) == null) {
            Mid.subscriberId = "";
        }
        if ((Mid.serviceId = Mid.instance.getAppProperty("serviceid")) == null) {
            Mid.serviceId = "2";
        }
        Mid.pgServer = Mid.instance.getAppProperty("pg_server");
        final String s = Mid.instance.getAppProperty("sflags");
        Mid.instance.getAppProperty("sourceid");
        Mid.instance.getAppProperty("rapscode");
        if ((Mid.extendedData = Mid.instance.getAppProperty("optextendeddata")) == null) {
            Mid.extendedData = "";
        }
        Mid.instance.getAppProperty("sourcecountry");
        Mid.infoUrl = Mid.instance.getAppProperty("mg_infourl");
        if (Mid.infoUrl == null) {
            Mid.infoUrl = "WWW.GAMEPORTAL.EXAMPLE";
        }
        if ((Mid.zggwOperation = Mid.instance.getAppProperty("zggwoperation")) == null) {
            Mid.zggwOperation = "5";
        }
        if (s != null && s.length() >= 3) {
            System.out.println("here in service");
            try {
                Mid.serviceOnline = (s.charAt(0) == '1');
                Mid.tutorialEnabled = (s.charAt(2) == '1');
            }
            catch (Exception ex) {
                System.out.println(new StringBuffer().append("caught exception ===").append(ex).toString());
            }
        }
        if (Mid.subscriberId == null) {
            System.out.println("@@@@@@@@@@@@@@");
            Mid.serviceOnline = false;
        }
        if (Mid.pgServer == null) {
            System.out.println("###################");
            Mid.serviceOnline = false;
            Mid.webLinkEnabled = false;
        }
        if (Mid.gmgConfigured) {
            if (Mid.gmgEnabled) {
                Mid.webLinkEnabled = true;
            }
            else {
                Mid.webLinkEnabled = false;
            }
            System.out.println("here 11 11 11 11 11 11");
            Mid.webLinkUrl = Mid.gmgUrl;
            Mid.infoUrl = Mid.gmgUrl;
        }
        trimMenus();
        // Derive the language from the subscriber id's dialling prefix.
        if (languageIndex == -1) {
            int i = -1;
            if (Mid.subscriberId == null || Mid.subscriberId.length() == 0) {
                i = -1;
            }
            else {
                // Dialling prefixes are one to three digits long: try each length in turn.
                for (int n = 1; n <= 3 && n <= Mid.subscriberId.length() && languageIndex == -1; ++n) {
                    int prefix;
                    try {
                        prefix = Integer.parseInt(Mid.subscriberId.substring(0, n));
                    }
                    catch (NumberFormatException ex) {
                        break;
                    }
                    switch (prefix) {
                        case 33: {
                            languageIndex = 1;
                            break;
                        }
                        case 49: {
                            languageIndex = 2;
                            break;
                        }
                        case 39: {
                            languageIndex = 3;
                            break;
                        }
                        case 34: {
                            languageIndex = 4;
                            break;
                        }
                        case 1:
                        case 44:
                        case 27:
                        case 353: {
                            languageIndex = 0;
                            break;
                        }
                    }
                }
                i = languageIndex;
            }
            if (i != -1) {
                saveUserData();
            }
        }
        if (Mid.mainCanvas == null) {
            Mid.mainCanvas = new GameCanvas();
            GameCanvas.running = false;
            this.display.setCurrent(Mid.mainCanvas);
        }
        GameCanvas.started = true;
        Mid.mainCanvas.repaint();
        Mid.mainCanvas = null;
        if (null == null) {
            Mid.mainCanvas = new GameCanvas();
            this.display.setCurrent(Mid.mainCanvas);
        }
        Mid.mainCanvas.run();
        this.exitApp();
    }
    
    public static void saveUserData() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.write(encodeString(Mid.userName));
            dataOutputStream.write(encodeString(Mid.userToken));
            dataOutputStream.writeLong(Mid.startTime);
            dataOutputStream.writeInt(languageIndex);
            saveRecord("ud", byteArrayOutputStream);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private static void loadUserData() {
        try {
            final DataInputStream openRecordStream;
            if ((openRecordStream = openRecordStream("ud")) != null) {
                Mid.userName = readPrefixedString(openRecordStream);
                Mid.userToken = readPrefixedString(openRecordStream);
                Mid.startTime = openRecordStream.readLong();
                languageIndex = openRecordStream.readInt();
            }
            else {
                Mid.subscriberId = "";
                Mid.userName = "";
                Mid.userToken = "";
                Mid.startTime = System.currentTimeMillis();
                languageIndex = -1;
                saveUserData();
            }
        }
        catch (Exception ex) {
            Mid.subscriberId = "";
            Mid.userName = "";
            Mid.userToken = "";
            Mid.startTime = System.currentTimeMillis();
            languageIndex = -1;
            saveUserData();
        }
    }
    
    public static void saveTutorialData() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            dataOutputStream.writeBoolean(Mid.tutorialDone);
            dataOutputStream.writeInt(Mid.tutorialStage);
            dataOutputStream.writeInt(Mid.tutorialSubStage);
            saveRecord("td", byteArrayOutputStream);
            dataOutputStream.close();
            byteArrayOutputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void loadTutorialData() {
        try {
            final DataInputStream openRecordStream;
            if ((openRecordStream = openRecordStream("td")) != null) {
                Mid.tutorialDone = openRecordStream.readBoolean();
                Mid.tutorialStage = openRecordStream.readInt();
                Mid.tutorialSubStage = openRecordStream.readInt();
                openRecordStream.close();
            }
            else {
                Mid.tutorialDone = false;
                Mid.tutorialStage = -1;
                Mid.tutorialSubStage = -1;
                saveTutorialData();
            }
        }
        catch (Exception ex) {
            Mid.tutorialDone = false;
            Mid.tutorialStage = -1;
            Mid.tutorialSubStage = -1;
            saveTutorialData();
        }
    }
    
    // Drops main and help menu entries for services that are not available.
    private static void trimMenus() {
        System.out.println(new StringBuffer().append("MainCanvas.MENU_MAIN==").append(0).toString());
        try {
            int n = GameCanvas.menuTable[0].length;
            if (!Mid.serviceOnline) {
                --n;
                --n;
            }
            if (!Mid.gmgConfigured) {
                --n;
            }
            final short[] array = new short[n];
            int n2 = 0;
            for (int i = 0; i < GameCanvas.menuTable[0].length; ++i) {
                if (!Mid.serviceOnline && GameCanvas.menuTable[0][i] == 66) {
                    System.out.println(new StringBuffer().append("canvas.MENUS_OPTIONS[canvas.MENU_MAIN][i]").append(GameCanvas.menuTable[0][i]).toString());
                }
                else if (!Mid.serviceOnline && GameCanvas.menuTable[0][i] == 12) {
                    System.out.println("22222222222222222222222222");
                }
                else if (!Mid.gmgConfigured && GameCanvas.menuTable[0][i] == 13) {
                    System.out.println("333333333333333333333333333333");
                }
                else {
                    array[n2] = GameCanvas.menuTable[0][i];
                    ++n2;
                }
            }
            GameCanvas.menuTable[0] = array;
            System.out.println("MainCanvas.MENU_HELP==5");
            int n3 = GameCanvas.menuTable[5].length;
            if (!Mid.serviceOnline) {
                --n3;
            }
            final short[] array2 = new short[n3];
            System.out.println("here in 101010101010");
            int n4 = 0;
            for (int j = 0; j < GameCanvas.menuTable[5].length; ++j) {
                if (Mid.serviceOnline || GameCanvas.menuTable[5][j] != 76) {
                    array2[n4] = GameCanvas.menuTable[5][j];
                    ++n4;
                }
            }
            GameCanvas.menuTable[5] = array2;
        }
        catch (Exception ex) {
            System.out.println(new StringBuffer().append("here the exception e").append(ex).toString());
        }
        System.out.println("here in 12 12 12 12 12");
    }
    
    // Replaces the store's contents with one encrypted record.
    public static void saveRecord(final String s, final ByteArrayOutputStream byteArrayOutputStream) {
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        RecordStore openRecordStore = null;
        try {
            final RecordEnumeration enumerateRecords = (openRecordStore = RecordStore.openRecordStore(s, true)).enumerateRecords(null, null, false);
            while (enumerateRecords.hasNextElement()) {
                openRecordStore.deleteRecord(enumerateRecords.nextRecordId());
            }
            final byte[] encrypted = encryptBytes(byteArray);
            openRecordStore.addRecord(encrypted, 0, encrypted.length);
            openRecordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                openRecordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
        try {
            byteArrayOutputStream.close();
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }
    
    public static DataInputStream openRecordStream(final String s) {
        try {
            final RecordStore openRecordStore;
            final RecordEnumeration enumerateRecords = (openRecordStore = RecordStore.openRecordStore(s, false)).enumerateRecords(null, null, false);
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(decryptBytes(enumerateRecords.nextRecord())));
            openRecordStore.closeRecordStore();
            return dataInputStream;
        }
        catch (Exception ex) {
            return null;
        }
    }
    
    public static String readString(final ByteArrayInputStream byteArrayInputStream) {
        String prefixedString = null;
        try {
            final DataInputStream dataInputStream;
            prefixedString = readPrefixedString(dataInputStream = new DataInputStream(byteArrayInputStream));
            dataInputStream.close();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return prefixedString;
    }
    
    // Reads a string stored as a length byte followed by its bytes.
    private static String readPrefixedString(DataInputStream dataInputStream) {
        try {
            final byte byte1;
            if ((byte1 = dataInputStream.readByte()) <= 0) {
                return "";
            }
            final byte[] array = new byte[byte1];
            for (int i = 0; i < byte1; ++i) {
                array[i] = dataInputStream.readByte();
            }
            return new String(array, "UTF-8");
        }
        catch (Exception ex) {
            return "";
        }
    }
    
    public static byte[] encodeString(final String s) {
        String s2 = s;
        if (s == null) {
            s2 = "";
        }
        byte[] bytes;
        try {
            bytes = s2.getBytes("UTF-8");
        }
        catch (Exception ex) {
            bytes = s2.getBytes();
        }
        final byte[] array;
        (array = new byte[bytes.length + 1])[0] = (byte)bytes.length;
        for (int i = 0; i < bytes.length; ++i) {
            array[i + 1] = bytes[i];
        }
        return array;
    }
    
    static final byte[] encryptBytes(final byte[] array) {
        int i = array.length / 8;
        if ((array.length & 0x7) > 0) {
            ++i;
        }
        final byte[] array2 = new byte[i << 3];
        final byte[] array3 = new byte[array2.length];
        System.arraycopy(array, 0, array2, 0, array.length);
        for (int j = 0; j < i; ++j) {
            System.arraycopy(xteaBlock(array2, j << 3, false), 0, array3, j << 3, 8);
        }
        return array3;
    }
    
    // XTEA on one 8-byte block at the offset; decrypts when the flag is set.
    private static byte[] xteaBlock(final byte[] array, int n, final boolean decrypt) {
        int n2 = array[n++] & 0xFF | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n++] << 24;
        int n3 = array[n++] & 0xFF | (array[n++] & 0xFF) << 8 | (array[n++] & 0xFF) << 16 | array[n] << 24;
        int i = 32;
        if (!decrypt) {
            int n4 = 0;
            while (i-- > 0) {
                n2 += (n3 << 4 ^ n3 >> 5) + n3 ^ n4 + Mid.cipherKey[n4 & 0x3];
                n4 -= 1640531527;
                n3 += (n2 << 4 ^ n2 >> 5) + n2 ^ n4 + Mid.cipherKey[n4 >> 11 & 0x3];
            }
        }
        else {
            int n5 = -957401312;
            while (i-- > 0) {
                n3 -= (n2 << 4 ^ n2 >> 5) + n2 ^ n5 + Mid.cipherKey[n5 >> 11 & 0x3];
                n5 += 1640531527;
                n2 -= (n3 << 4 ^ n3 >> 5) + n3 ^ n5 + Mid.cipherKey[n5 & 0x3];
            }
        }
        final byte[] array2;
        (array2 = new byte[8])[0] = (byte)n2;
        array2[1] = (byte)(n2 >>> 8);
        array2[2] = (byte)(n2 >>> 16);
        array2[3] = (byte)(n2 >> 24);
        array2[4] = (byte)n3;
        array2[5] = (byte)(n3 >>> 8);
        array2[6] = (byte)(n3 >>> 16);
        array2[7] = (byte)(n3 >> 24);
        return array2;
    }
    
    public static byte[] decryptBytes(final byte[] array) {
        final byte[] array2 = new byte[array.length];
        for (int i = array.length / 8, j = 0; j < i; ++j) {
            System.arraycopy(xteaBlock(array, j << 3, true), 0, array2, j << 3, 8);
        }
        return array2;
    }
    
    public static char mapKeyToChar(final int keyCode) {
        switch (keyCode) {
            case -6: {
                return '\0';
            }
            case -1: {
                return '\u0005';
            }
            case -7: {
                return '\u0001';
            }
            case -5: {
                return '\u0002';
            }
            case -4: {
                return '\u0004';
            }
            case -2: {
                return '\u0006';
            }
            case -3: {
                return '\u0003';
            }
            case -8: {
                return '\t';
            }
            default: {
                return '\b';
            }
        }
    }
    
    static {
        cheatsEnabled = false;
        languageNames = new String[] { "ENGLISH", "FRAN\u00c7AIS", "DEUTSCH", "ITALIANO", "ESPA\u00d1OL" };
        localeCodes = new String[] { "en", "fr", "de", "it", "es" };
        languageIndex = -1;
    }
    
    public static final String[] languageNames;
    public static String[] localeCodes;
    public static int languageIndex;
    private static int[] cipherKey;
    static {
        final String[] languagePrompts = new String[5];
        languagePrompts[0] = "LANGUAGE";
        languagePrompts[1] = "LANGUE";
        languagePrompts[2] = "SPRACHE";
        languagePrompts[3] = "LINGUA";
        languagePrompts[4] = "IDIOMA";
        cipherKey = new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000 };
    }
}
