/*
 * Shows the start menu: a background image with one highlighted strip per entry, picked with up
 * and down keys and confirmed to hand control to the Mid object. The gmg_mode application property
 * picks the variant: "on" loads bg.png and three strips for a three-entry menu, and anything else
 * loads bg1.png and two strips for two entries. A thread started by the constructor keeps
 * requesting repaints until an entry is confirmed. While the screen is as wide as or wider than it
 * is tall, paint shows a notice instead of the menu, and keyPressed ignores keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
*Start screen of the application with its menu strips
*/
public final class SplashCanvas extends Canvas implements Runnable {
    /**
     * Highlighted entry: 0 to 2 with gmg_mode on, and 0 to 1 otherwise.
     */
    int selected = 0;
    private Mid midlet;
    private Thread thread;

    private Image strip1;
    private Image strip2;
    private Image strip3;
    private Image altStrip1;
    private Image altStrip2;

    private Image background;
    /**
     * Stays empty when the property is absent, so the two-entry variant is used.
     */
    private String gmgMode = "";
    private boolean running;

    private boolean gmgActive;

    /**
     * Set just before gmg_url is opened; it makes both run and paint call exitApp.
     */
    private boolean launching;
    /**
     * Written by paint on every call and read by keyPressed; being static, it is shared by all
     * instances.
     */
    private static boolean wrongOrientation = false;

    public SplashCanvas(Mid midlet) {
        setFullScreenMode(true);

        try {
            this.midlet = midlet;
            thread = new Thread(this);
            System.out.println(new StringBuffer().append("gmg_mode----------------")
                    .append(midlet.getAppProperty("gmg_mode")).toString());

            if (midlet.getAppProperty("gmg_mode") != null) {
                gmgMode = midlet.getAppProperty("gmg_mode");
            } else {
                gmgActive = false;
            }

            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");
            System.out.println(new StringBuffer().append("gmgmode==").append(gmgMode).toString());
            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");
            System.out.println("----------------------------------------------");

            if (gmgMode.equals("on")) {
                gmgActive = true;
            } else {
                gmgActive = false;
            }

            System.out.println(new StringBuffer().append("gmgactive==").append(gmgActive).toString());

            // If image loading throws, the catch below ends the block quietly and any images not
            // yet loaded stay null; the thread still starts afterwards.
            if (gmgActive) {
                background = Image.createImage("/bg.png");
                strip1 = Image.createImage("/strip1.png");
                strip2 = Image.createImage("/strip2.png");
                strip3 = Image.createImage("/strip3.png");
            } else {
                background = Image.createImage("/bg1.png");
                altStrip1 = Image.createImage("/strip1.png");
                altStrip2 = Image.createImage("/strip2.png");
            }
        } catch (Exception e) {
        }

        running = true;
        thread.start();
    }

    /**
     * Requests a repaint on every pass while running is true; keyPressed clears running when an
     * entry is confirmed.
     */
    public final void run() {
        while (running) {
            if (launching) {
                midlet.exitApp();
            }

            repaint();
        }
    }

    public final void paint(Graphics g) {
        if (launching) {
            midlet.exitApp();
        } else {
            // A landscape or square screen gets the portrait notice instead of the menu.
            if (getWidth() >= getHeight()) {
                wrongOrientation = true;

                g.setClip(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(255, 255, 255);
                g.drawString("Game doesn't support", 100, 100, 0);
                g.drawString("this mode.Please switch", 100, 120, 0);
                g.drawString("to Portrait mode.", 100, 140, 0);

                return;
            }

            wrongOrientation = false;
            g.drawImage(background, 0, 0, 0);
            g.setColor(0);

            // Only the strip for the current entry is drawn over the background, both at the
            // origin.
            if (gmgActive) {
                if (selected == 0) {
                    g.drawImage(strip1, 0, 0, 0);
                } else if (selected == 1) {
                    g.drawImage(strip2, 0, 0, 0);
                } else if (selected == 2) {
                    g.drawImage(strip3, 0, 0, 0);
                }
            } else {
                if (selected == 0) {
                    g.drawImage(altStrip1, 0, 0, 0);
                } else if (selected == 1) {
                    g.drawImage(altStrip2, 0, 0, 0);
                }
            }
        }
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
    }

    /**
     * Confirm keys are checked first, then exit and navigation; nothing is handled while the
     * notice is showing.
     */
    public final void keyPressed(int keyCode) {
        if (wrongOrientation) {
            return;
        }

        if (gmgActive) {
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                running = false;
                thread = null;

                // Entry 0 calls startGameThread, entry 1 calls initGame, and entry 2 opens the
                // gmg_url property through platformRequest and exits even if that throws.
                if (selected == 0) {
                    midlet.startGameThread();
                } else if (selected == 1) {
                    midlet.initGame();
                } else {
                    try {
                        // Set before the request so that the repaint thread and paint also exit.
                        launching = true;
                        midlet.platformRequest(midlet.getAppProperty("gmg_url"));
                        running = false;

                        midlet.exitApp();
                    } catch (Exception e) {
                        midlet.exitApp();
                    }
                }
            }

            if (keyCode == -7) {
                midlet.exitApp();
            }

            if ((keyCode == -1 || keyCode == KEY_NUM2) && selected > 0) {
                selected--;
            }

            if ((keyCode == -2 || keyCode == KEY_NUM8) && selected < 2) {
                selected++;
            }
        } else {
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                running = false;

                if (selected == 0) {
                    midlet.startGameThread();
                } else {
                    midlet.initGame();
                }

            }

            if (keyCode == -7) {
                midlet.exitApp();
            }

            if ((keyCode == -1 || keyCode == KEY_NUM2) && selected > 0) {
                selected--;
            }

            // With two entries, down can only move from 0 to 1.
            if ((keyCode == -2 || keyCode == KEY_NUM8) && selected <= 0) {
                selected++;
            }
        }
    }

}
