/*
 * Starts a headless MicroEmulator host that tests call before touching any MIDP class. It builds
 * an emulator context from a no-UI display, J2SE input and fonts, and resources read from the test
 * classpath. It reads the descriptor properties, creates the default J2SE device, installs an
 * in-memory record store manager and binds a new MIDlet context to the calling thread. Every call
 * builds a new host, so record stores persist only until the next start.
 */
import java.io.InputStream;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

/** Sets up the MIDP host headless, as the emulator's no-UI mode does, with in-memory record stores. */
public class Emu extends Common {

   private Emu(EmulatorContext context) {
      super(context);
   }

   /** Starts a fresh host; the descriptor's properties come from the given "key: value" lines. */
   public static void start(String descriptor) throws Exception {
      final DisplayComponent display = new NoUiDisplayComponent();
      final InputMethod input = new J2SEInputMethod();
      // A one-slot array lets the context hand out the display before it exists: the display needs
      // the context, so the slot is filled just after the context is built.
      final DeviceDisplay[] deviceDisplay = new DeviceDisplay[1];
      final FontManager fonts = new J2SEFontManager();
      EmulatorContext context = new EmulatorContext() {
         public DisplayComponent getDisplayComponent() { return display; }
         public InputMethod getDeviceInputMethod() { return input; }
         public DeviceDisplay getDeviceDisplay() { return deviceDisplay[0]; }
         public FontManager getDeviceFontManager() { return fonts; }
         public InputStream getResourceAsStream(String name) { return Emu.class.getResourceAsStream(name); }
         // Platform requests are refused, so no URL is opened.
         public boolean platformRequest(String url) { return false; }
      };
      deviceDisplay[0] = new J2SEDeviceDisplay(context);
      Emu emu = new Emu(context);
      // The manifest header comes first so that even an empty descriptor parses; extra properties
      // follow as "key: value" lines separated by "\n".
      emu.jad.read(new java.io.ByteArrayInputStream(("Manifest-Version: 1.0\n" + descriptor).getBytes("UTF-8")));
      emu.setDevice(DeviceImpl.create(context, Emu.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
      emu.setRecordStoreManager(new MemoryRecordStoreManager());
      // The context is bound to the current thread only; other threads need their own.
      MIDletBridge.setThreadMIDletContext(new MIDletContext());
   }
}
