/*
 * Runs a single-screen game as a numbered state machine. A background thread, started by start(),
 * loops in run(): it advances the current state's logic, repaints at once, applies any pending
 * transitions and the held key, then sleeps out the rest of an 80 ms frame. paint() draws whatever
 * the state field selects: the animated logo, the scrolling story, the world, the end screens, the
 * menu pages or the pause menu. Key events only record a code and a held flag, and handleKey()
 * acts on them from the loop thread. The class edits the GameScreen2 world's player, scroll and
 * pickup fields directly.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A full-screen canvas that is also the Runnable for its own game thread. Fields such as state,
 * frame and menuCursor are written by the loop thread and read while painting, so every transition
 * is a plain field assignment seen by the next repaint.
 */
public final class GameScreen extends FullCanvas implements Runnable {

	/**
	 * Owner whose quit() is called from the main menu, the pause menu and after run()'s loop ends.
	 */
	GameMIDlet midlet;
	/**
	 * Built by createWorld() and set to null by returnToMenu(). States 3 and 5 and the play branch
	 * of handleKey() dereference it, so they must only run while a world exists.
	 */
	GameScreen2 world;

	Image image;
	private Image backgroundImage;

	// 音乐用
	Sound music;
	/**
	 * False until the sound page of the menu selects its first option. It gates both play(1) and
	 * stop() on the attack sound.
	 */
	private boolean soundOn;

	/**
	 * Counts frames in the victory state. It climbs 0 to 21 while the hero holds phase 0; on the
	 * frame it exceeds 20 the hero takes phase 6 once and the count restarts, so one attack pose
	 * shows every 22 frames.
	 */
	int ticks;
	/**
	 * Set by the menu's first item. While it is set, menu page 0 paints "Loading..."; the loop
	 * acts on it after the state step by building a new world and entering state 2 with frame 0.
	 */
	boolean reloadPending;
	boolean skipIntro;

	// 菜单状态编号
	final int stateError = 999;

	/**
	 * Values used: 0 intro animation, 1 logo screen, 2 story scroll, 3 play, 4 defeat text, 5
	 * victory, 6 menu, 7 pause, 8 hidden, and stateError. It starts at 0, so the intro plays
	 * first.
	 */
	private int state;
	/**
	 * Set to 1000 when world creation fails and to 2 on every handleKey() call. It is shown on the
	 * error screen and appended to error text.
	 */
	int errorCode;
	String errorText;

	// 程序链
	private Thread gameThread;

	/**
	 * A per-state frame counter that every transition resets. It times the intro animation, limits
	 * logo paints to six, gates the story scroll, and in the menu counts up and wraps back to 1 at
	 * 10000.
	 */
	public int frame = 0;
	/**
	 * Ends run()'s loop. Only paint()'s exception handler sets it.
	 */
	private boolean stopped = false;
	private boolean keyHeld;
	/**
	 * Written by the event thread in keyPressed(). It is volatile because the error wait in run()
	 * spins reading it until key 0 arrives.
	 */
	private volatile int keyCode;

	/**
	 * Help page index, kept within 0 to 6 by the paging keys.
	 */
	private int helpPage = 0;
	/**
	 * Menu page: 0 main items, 1 sound choice, 2 help text, 3 credits.
	 */
	private int menuPage;

	// 屏幕尺寸
	public final int width = getWidth();
	/**
	 * Both sizes are read once when the canvas is constructed.
	 */
	public final int height = getHeight();

	/**
	 * The story text and its y positions are parallel 28-entry arrays. They exist only from the
	 * first story frame until the skip into play.
	 */
	String[] storyLines;
	int[] lineY;

	/**
	 * Menu input is ignored until this is zero. handleKey() sets it to 4 when it accepts a press
	 * and the loop decrements it after handleKey(), so a press accepted on frame n blocks frames
	 * n+1 to n+3. The next press can act on frame n+4, about 320 ms later; a key held meanwhile
	 * stays pending because keyHeld is cleared only on acceptance.
	 */
	private int cooldown;
	/**
	 * The minimum frame length in milliseconds. Frames that take longer run back to back without
	 * sleeping.
	 */
	private final int frameDelay = 80;
	/**
	 * One cursor shared by all menus: 0 to 4 on the main page, 5 and 6 on the sound page, 7 to 9
	 * in the pause menu. Each menu entry resets it to its own range.
	 */
	private int menuCursor;

	Graphics spareGraphics;
	/**
	 * Held only while the story lines are copied on the first story frame.
	 */
	LevelData loader;
	private Image logoImage;
	private Image spareImage;
	private Image menuImage;
	/**
	 * A strip of seven equal-width word cells; the menu shows only the cell whose index equals
	 * menuCursor.
	 */
	private Image menuWordImage;
	/**
	 * Loaded when play is paused and released when the pause menu is left.
	 */
	private Image pauseWordImage;

	private final int modeNone = 0;
	private final int modeOne = 1;
	private final int modeTwo = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;
	private final int modeFive = 5;
	private final int modeSix = 6;
	private final int modeSeven = 7;
	private final int modeEight = 8;

	/**
	 * Indexes into world.powerSlots. The potion slot holds a count; the other three hold the kind
	 * number of the item equipped there, or 0 when empty.
	 */
	private final int potionSlot = 0;
	private final int orbSlot = 1;
	private final int gearSlot = 2;
	private final int charmSlot = 3;

	private final int kindZero = 0;
	private final int kindOne = 1;
	private final int kindTwo = 2;
	private final int kindThree = 3;
	private final int kindFour = 4;
	private final int kindFive = 5;
	private final int kindSix = 6;
	private final int kindSeven = 7;
	private final int kindEight = 8;
	private final int kindNine = 9;

	/**
	 * Parallel to itemStats and itemDescriptions by index. A pickup copies the three entries at
	 * one index into the world's message fields and restarts its message timer.
	 */
	String[] itemNames = { "Claw of Attack", "Ring of Protection", "Mask of Death",
		"Periapt of Vitality", "Ring of Regeneratio", "Orb of Fire", "Orb of Frost" };
	String[] itemStats = { "Attack Bonus", "Defense Bonus", "Absorb HP through",
		"HP Bonus", "HP Regeneration", "Attack Bonus", "Attack Bonus" };
	String[] itemDescriptions = { "", "", "Attacking", "", "", "", "" };

	/**
	 * Only stores the owner. The state starts at 0, so the first frames draw the intro.
	 */
	public GameScreen(GameMIDlet gameMIDlet) {
		midlet = gameMIDlet;
	}

	private final void reset() {
	}

	/**
	 * Builds a fresh 176 by 188 world. On failure it records the error state with code 1000 and
	 * rethrows, which ends run()'s loop through its catch block.
	 */
	private void createWorld() throws Exception {
		if (world != null) {
			world = null;
		}
		try {
			world = new GameScreen2(176, 188);
		} catch (Exception e) {
			state = stateError;
			errorCode = 1000;
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * The attack sound is loaded before the thread starts, so music is in place before any attack
	 * key can be handled.
	 */
	public final void start() {
		loadSound("/attack.wav");
		gameThread = new Thread(this);
		gameThread.start();
	}

	public final void stop() {
		gameThread = null;
		System.gc();
	}

	/**
	 * Draws only; it changes state in two places: drawIntro() switches to the menu, and the story
	 * branch sets skipIntro. The logo and menu branches also load their images here.
	 */
	protected final void paint(Graphics g) {
		try {
			switch (state) {
			case 0:
				drawIntro(g);
				break;
			case 1:
				// Frames 0 to 5 each clear the screen and draw the logo centred, reloading it each
				// time. run() moves to the menu once frame exceeds 5.
				if (frame <= 5) {
					g.setColor(16777215);
					g.fillRect(0, 0, width, height);
					logoImage = Image.createImage("/sohulogo.png");
					g
						.drawImage(logoImage, width >> 1, height >> 1, 3);
					logoImage = null;
					frame++;
				}
				break;
			case 2:
				if (skipIntro) {
					g.setColor(0);
					g.fillRect(0, 0, width, height);
					g.setColor(16777215);
					g.drawString("Loading...", 88, 190, 1 | Graphics.BASELINE);
				} else {
					g.setColor(0);
					g.fillRect(0, 0, width, height);
					// Keeps the story text out of the bottom 20-pixel band, where the skip hint is
					// drawn next.
					g.setClip(0, 0, width, height - 20);
					g.setColor(16777215);
					g.setFont(Font.getFont(0, 0, Font.SIZE_LARGE));
					if (frame > 0) {
						for (int i = 0; i < 28; i++) {
							// The lines are drawn only after frame 0, because run() fills
							// storyLines during frame 0. The 28 here must match the array size
							// used in run().
							g.drawString(storyLines[i], width >> 1, lineY[i],
								1 | Graphics.TOP);
						}
					}
					g.setClip(0, height - 20, width, 20);
					g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
					g.setColor(248, 228, 5);
					g.drawString("Press num key 6 to skip", width >> 1,
						height - 2, 1 | 32);
					if (lineY[18] < -20)
						skipIntro = true;
					frame++;
				}
				break;
			case 3:
				g.setColor(0);
				g.fillRect(0, 0, width, height);

				world.paint(g);
				break;
			case 4:
				g.setColor(0);
				g.fillRect(0, 0, width, height);
				g.setColor(16776960);
				g.drawString("Hero, please ", 88, 40, 1 | Graphics.TOP);
				g.drawString("stand up again!", 88, 60, 1 | Graphics.TOP);
				g.setColor(16777215);

				break;
			case 5:
				g.setColor(0);
				g.fillRect(0, 0, width, height);
				g.setColor(16776960);
				g.drawString("Congratulations!", 88, 40, 1 | Graphics.TOP);
				g
					.drawString("You are the winner!", 88, 60, 1 | Graphics.TOP);
				// Clips to one frame of the hero's first sprite set, standing with its bottom at y
				// 160. The right-facing image is shifted by the variant's offsets so that only
				// that frame shows inside the clip.
				g.setClip(world.player.posX, 160
					- world.heights[0][world.player.variant],
					world.widths[0][world.player.variant],
					world.heights[0][world.player.variant]);
				g
					.drawImage(
						world.spritesRight[0],
						world.player.posX
							- world.offsetX[0][world.player.variant],
						160
							- world.heights[0][world.player.variant]
							- world.offsetY[0][world.player.variant],
						4 | Graphics.TOP);
				g.setColor(16777215);

				break;
			case 6:
				// Runs on the first menu paint after frame is reset to 0. Both drawIntro() and
				// returnToMenu() leave frame at 0, so the images are reloaded whenever the menu is
				// entered.
				if (frame == 0) {
					menuImage = Image.createImage("/menu.png");
					menuWordImage = Image.createImage("/menu_word.png");
					frame++;
				}
				switch (menuPage) {
				case 0:
					if (reloadPending) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.drawString("Loading...", 88, 190, 1 | 64);
					} else {
						frame++;
						if (frame >= 10000)
							frame = 1;
						g.drawImage(menuImage, 0, 0, 4 | 16);
						// The clip is one cell wide, and the image shifts left by cursor cells.
						// With a 280-pixel strip, the cell is 40 wide, and cursor 2 draws at x 61
						// - 80 = -19, so the clip shows columns 80 to 119.
						g.setClip(61, 184, menuWordImage.getWidth() / 7,
							menuWordImage.getHeight());
						if (menuCursor == 0)
							g.drawImage(menuWordImage, 61, 184, 4 | 16);
						else if (menuCursor == 1)
							g.drawImage(menuWordImage, 61 - menuWordImage
								.getWidth()
								/ 7, 184, 4 | 16);
						else if (menuCursor == 2)
							g.drawImage(menuWordImage, 61 - 2
								* menuWordImage.getWidth() / 7, 184, 4 | 16);
						else if (menuCursor == 3)
							g.drawImage(menuWordImage, 61 - 3
								* menuWordImage.getWidth() / 7, 184, 4 | 16);
						else if (menuCursor == 4)
							g.drawImage(menuWordImage, 61 - 4
								* menuWordImage.getWidth() / 7, 184, 4 | 16);
					}
					break;
				case 1:
					frame++;
					if (frame >= 10000)
						frame = 1;
					g.drawImage(menuImage, 0, 0, 4 | 16);
					g.setClip(61, 184, menuWordImage.getWidth() / 7,
						menuWordImage.getHeight());
					// The sound page uses cells 5 and 6 of the same strip, at the same clip.
					if (menuCursor == 5)
						g.drawImage(menuWordImage, 61 - 5
							* menuWordImage.getWidth() / 7, 184, 4 | 16);
					else if (menuCursor == 6)
						g.drawImage(menuWordImage, 61 - 6
							* menuWordImage.getWidth() / 7, 184, 4 | 16);
					break;
				case 2:
					// Seven full-screen text pages. Page 0 shows no "Page Up" and page 6 no "Page
					// Down", matching the clamping in handleKey().
					if (helpPage == 0) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(65535);
						g.setFont(Font.getFont(0, 0, Font.SIZE_MEDIUM));
						g.drawString("5/Right- Right", 20, 20, 4 | Graphics.TOP);
						g.drawString("1/Up   - Up", 20, 45, 4 | Graphics.TOP);
						g.drawString("7/Down - Down", 20, 70, 4 | Graphics.TOP);
						g.drawString("4/Left - Left", 20, 95, 4 | Graphics.TOP);
						g.drawString("6-Attack", 20, 120, 4 | Graphics.TOP);
						g.drawString("3-Pick up the ", 20, 145, 4 | Graphics.TOP);
						g.drawString("  Treasure/Use the", 20, 170,
							4 | Graphics.TOP);
						g.setColor(16777215);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);
					} else if (helpPage == 1) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);

						g.setColor(65535);

						g
							.drawString("  Healing Potion", 20, 20,
								4 | Graphics.TOP);
						g.drawString("9-Ultimate Skill", 20, 45,
							4 | Graphics.TOP);
						g.drawString("Hero\u2019s Skills: ", 4, 70, 4 | Graphics.TOP);
						g.drawString("Immolation:", 4, 95, 4 | Graphics.TOP);
						g.drawString("Continuously harm", 20, 120, 4
							| Graphics.TOP);
						g.drawString("the enemies around", 20, 145, 4
							| Graphics.TOP);
					} else if (helpPage == 2) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);

						g.setColor(65535);

						g.drawString("the Hero in", 20, 20, 4 | Graphics.TOP);
						g.drawString("certain range.", 20, 45, 4 | Graphics.TOP);
						g.drawString("Bash: ", 4, 70, 4 | Graphics.TOP);
						g
							.drawString("Make the enemies ", 20, 95,
								4 | Graphics.TOP);
						g
							.drawString("faint with certain", 20, 120,
								4 | Graphics.TOP);
						g
							.drawString("probability. ", 20, 145, 4
								| Graphics.TOP);
					} else if (helpPage == 3) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);

						g.setColor(65535);

						g.drawString("Evasion: ", 4, 20, 4 | Graphics.TOP);
						g.drawString("Make the Hero ", 20, 45, 4 | Graphics.TOP);
						g.drawString("evade the enemy", 20, 70, 4
							| Graphics.TOP);
						g.drawString("attacks with ", 20, 95, 4 | Graphics.TOP);
						g.drawString("certain", 20, 120, 4 | Graphics.TOP);
						g
							.drawString("probability. ", 20, 145, 4
								| Graphics.TOP);
					} else if (helpPage == 4) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);

						g.setColor(65535);

						g.drawString("Bloodburning: ", 4, 20, 4 | Graphics.TOP);
						g.drawString("Harm all the ", 20, 45, 4 | Graphics.TOP);
						g.drawString("enemies on the ", 20, 70, 4 | Graphics.TOP);
						g.drawString("screen.(Level>5)", 20, 95, 4
							| Graphics.TOP);
						g.drawString("When the Hero is", 4, 120, 4
							| Graphics.TOP);
						g.drawString("upgraded,his HP,", 4, 145, 4
							| Graphics.TOP);
					} else if (helpPage == 5) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);
						g.drawString("Page Down", 88, 190, 1 | Graphics.TOP);

						g.setColor(65535);

						g.drawString("Attack Points,and", 4, 20, 4 | Graphics.TOP);
						g.drawString("Defense Points will", 4, 45, 4
							| Graphics.TOP);
						g.drawString("all increase. The ", 4, 70, 4
							| Graphics.TOP);
						g.drawString("effect of skills will", 4, 95, 4
							| Graphics.TOP);
						g.drawString("also be enhanced. ", 4, 120, 4
							| Graphics.TOP);
						g.drawString("After Level 6,the ", 4, 145, 4
							| Graphics.TOP);
					} else if (helpPage == 6) {
						g.setColor(0);
						g.fillRect(0, 0, width, height);
						g.setColor(16777215);
						g.setFont(Font.getFont(0, 0, Font.SIZE_SMALL));
						g.drawString("Page Up", 88, 2, 16 | 1);
						g.drawString("Back", 2, 190, 4 | Graphics.TOP);

						g.setColor(65535);

						g.drawString("blue slot will be ", 4, 20, 4 | Graphics.TOP);
						g
							.drawString("filled and the Hero ", 4, 45,
								4 | Graphics.TOP);
						g.drawString("can use the Ultimate", 4, 70, 4
							| Graphics.TOP);
						g.drawString("Skill once.  ", 4, 95, 4 | Graphics.TOP);
					}
					break;
				case 3:
					drawCredits(g, "Devil Hunter", "1.1");
					break;
				}
				break;
			case 7:
				g.setColor(0);
				g.fillRect(0, 0, width, height);
				// Three clips at x c = width/2 - 24 take consecutive segments of the pause image.
				// The first draws the image at c - 16, showing columns 16 to 65. The second draws
				// it at c - 66, showing columns 66 to 94. The third draws it at c - 95, showing
				// columns 95 to 115.
				g
					.setClip((width >> 1) - 24, 54, 50, 11);
				g.drawImage(pauseWordImage, (width >> 1) - 24 - 66 + 50, 54,
					4 | Graphics.TOP);
				g
					.setClip((width >> 1) - 24, 84, 29, 11);
				g.drawImage(pauseWordImage, (width >> 1) - 24 - 66, 84,
					4 | Graphics.TOP);
				g
					.setClip((width >> 1) - 24, 114, 21, 11);
				g.drawImage(pauseWordImage, (width >> 1) - 24 - 66 - 29, 114,
					4 | Graphics.TOP);
				// The marker is the image's first 16 columns, drawn beside the row the cursor is
				// on: y 52, 82 or 112.
				switch (menuCursor) {
				case 7:
					g.setClip(17, 52, 16, 16);
					g.drawImage(pauseWordImage, 17, 52, 4 | Graphics.TOP);
					break;
				case 8:
					g.setClip(17, 82, 16, 16);
					g.drawImage(pauseWordImage, 17, 82, 4 | Graphics.TOP);
					break;
				case 9:
					g.setClip(17, 112, 16, 16);
					g.drawImage(pauseWordImage, 17, 112, 4 | Graphics.TOP);
					break;
				default:
					break;
				}
				break;
			// Shows only the code. The full text is kept in errorText.
			case stateError:
				g.setColor(16777215);
				g.drawString("" + errorCode, 20, 40, Graphics.LEFT
					| Graphics.TOP);
				break;
			}
		} catch (Exception e) {
			// Draws the exception, the error code and the state over the whole screen, waits about
			// ten seconds, then sets stopped so run() leaves its loop and quits the MIDlet.
			g.setClip(0, 0, width, height);
			g.setColor(0);
			g.drawString(e.toString() + errorCode + "game" + state, 20, 20,
				Graphics.LEFT | Graphics.TOP);
			e.printStackTrace();
			long time = System.currentTimeMillis();
			while (System.currentTimeMillis() - time < 10000)
				;
			stopped = true;
		}
	}

	/**
	 * Each pass keeps a fixed order: the state step with a synchronous repaint, then pending
	 * reload, then pending skip, then the held key, the cooldown and the frame sleep. Leaving the
	 * loop, whether through stopped or after the error screen, always ends with midlet.quit().
	 */
	public final void run() {
		try {
			while (!stopped) {
				long begin = System.currentTimeMillis();
				switch (state) {
				case 0:
					repaint();
					serviceRepaints();
					break;
				case 1:
					// The logo state lasts until paint() has counted six frames; then the menu
					// takes over with frame 0.
					if (frame > 5) {
						reset();
						logoImage = null;
						frame = 0;
						state = 6;
					}
					repaint();
					serviceRepaints();
					break;
				case 2:
					if (frame == 0) {
						storyLines = new String[28];
						lineY = new int[28];
						loader = new LevelData();
						for (int i = 0; i < 28; i++) {
							storyLines[i] = loader.storyText[i];
							lineY[i] = 125 + 18 * i;
						}
						loader = null;
					} else {
						// Frames 1 to 3 hold the text still before the scroll of 3 pixels per
						// frame begins.
						if (frame > 3) {
							for (int i = 0; i < 28; i++) {
								lineY[i] -= 3;
							}
						}
					}
					repaint();
					serviceRepaints();
					break;
				case 3:
					// The outcome check runs between update and repaint, so a defeat or victory
					// screen is drawn in the same frame it is detected.
					world.update();
					checkOutcome();
					repaint();
					serviceRepaints();
					break;
				case 4:
					repaint();
					serviceRepaints();
					break;
				case 5:
					if (ticks > 20) {
						world.player.updatePhase(6);
						ticks = 0;
					} else {
						world.player.updatePhase(0);
						ticks++;
					}
					repaint();
					serviceRepaints();
					break;
				case 6:
					repaint();
					serviceRepaints();
					break;
				case 7:
					repaint();
					serviceRepaints();
					break;
				}
				// Handled after the state step so the menu's "Loading..." frame is painted first.
				// Resetting frame to 0 makes the next pass run the story setup.
				if (reloadPending) {
					createWorld();
					state = 2;
					reloadPending = false;
					frame = 0;
				}
				// Dropping the story arrays before entering play frees them before the world
				// starts updating.
				if (skipIntro) {
					storyLines = null;
					lineY = null;
					System.gc();
					Thread.yield();
					state = 3;
					skipIntro = false;
				}
				// During play the movement flags are recomputed before the key is handled, so a
				// move always checks the current bounds. With no key held, a hero that is not
				// being hit returns to phase 0 each frame.
				if (keyHeld) {
					if (state == 3)
						updateHeroFlags();
					handleKey();
				} else if (!keyHeld && state == 3 && !world.player.isHit)
					world.player.updatePhase(0);
				if (cooldown > 0)
					--cooldown;
				System.gc();
				// Sleeps only for the remainder. A pass taking 50 ms sleeps 30 ms, and one taking
				// 90 ms does not sleep.
				long elapsed = System.currentTimeMillis() - begin;
				if (elapsed < frameDelay) {
					Thread.sleep(frameDelay - elapsed);
				}
			}
		} catch (Exception e) {
			// Builds errorText, paints the error screen, then waits until the event thread records
			// key 0 before quitting.
			System.out.println("game error" + e.toString() + errorCode);
			errorText = e.toString() + ";game_state=" + state + ";Error="
				+ errorCode;
			e.printStackTrace();
			state = stateError;
			repaint();
			serviceRepaints();
			// 等待按下数字键0
			while ((keyCode != KEY_NUM0))
				;

		}
		midlet.quit();
	}

	/**
	 * Only records the press; the loop acts on it. A newer press replaces the stored code before
	 * it is handled.
	 */
	protected final void keyPressed(int keyCode) {
		keyHeld = true;
		this.keyCode = keyCode;
	}

	/**
	 * Clears the held flag whatever key is released, which stops repeated movement and attacks.
	 */
	protected final void keyReleased(int keyCode) {
		keyHeld = false;
	}

	/**
	 * Called once per loop pass while a key is held. Movement and attack keys in play leave
	 * keyHeld set and repeat each frame; menu and one-shot actions clear it so they fire once per
	 * press.
	 */
	private final void handleKey() {
		errorCode = 2;
		switch (state) {
		default:
			break;
		case 2:
			if (keyCode == KEY_NUM6) {
				keyHeld = false;
				skipIntro = true;
			}
			break;
		case 3:
			// 开启游戏菜单
			if (keyCode == -7) {
				keyHeld = false;
				loadPauseImage();
				state = 7;
				menuCursor = 7;
			}
			// Every movement key needs the hero not hit, the matching flag from updateHeroFlags(),
			// and deathTimer at least 50.
			if (keyCode == KEY_NUM1 || keyCode == -1) {
				if (!world.player.isHit && world.player.canStepUp
					&& world.player.deathTimer >= 50) {
					world.player.updatePhase(3);
				}
			} else if (keyCode == KEY_NUM7 || keyCode == -2) {
				if (!world.player.isHit && world.player.canStepDown
					&& world.player.deathTimer >= 50) {
					world.player.updatePhase(4);
				}

			} else if (keyCode == KEY_NUM4 || keyCode == -3) {
				if (!world.player.isHit && world.player.canWalkLeft
					&& world.player.deathTimer >= 50) {
					world.player.facing = 0;
					world.player.updatePhase(1);
					// The camera follows the hero only while it is more than about half a screen
					// from both lane edges. Near an edge the camera pins to that edge and
					// screenX is recomputed from it.
					if (world.player.posX - world.levelLeft[world.wave] > (width >> 1) - 10
						&& world.levelRight[world.wave]
							- world.player.posX >= (width >> 1) + 10
						&& world.player.phase == 1) {
						world.scrollX = world.player.screenX
							- world.player.posX;
					} else if (world.player.posX - world.levelLeft[world.wave] <= (width >> 1) - 10) {
						world.scrollX = 0 - world.levelLeft[world.wave];
						world.player.screenX = world.scrollX
							+ world.player.posX;
					} else if (world.levelRight[world.wave]
						- world.player.posX < (width >> 1) + 10) {
						world.scrollX = width
							- world.levelRight[world.wave];
						world.player.screenX = world.scrollX
							+ world.player.posX;
					}
					// Keeps the camera from showing anything left of the lane. With levelLeft 100,
					// scrollX is at most -100, so world x 100 maps to screen x 0.
					if (world.scrollX >= 0 - world.levelLeft[world.wave]) {
						world.scrollX = 0 - world.levelLeft[world.wave];
					}
				}
			} else if (keyCode == KEY_NUM5 || keyCode == -4) {
				if (!world.player.isHit && world.player.canWalkRight
					&& world.player.deathTimer >= 50) {
					world.player.facing = 1;
					world.player.updatePhase(2);
					// Mirrors the left-walk camera rule. The comparisons on the two edges use >=
					// and > here, against > and >= for the left walk.
					if (world.player.posX - world.levelLeft[world.wave] >= (width >> 1) - 10
						&& world.levelRight[world.wave]
							- world.player.posX > (width >> 1) + 10
						&& world.player.phase == 2) {
						world.scrollX = world.player.screenX
							- world.player.posX;
					} else if (world.player.posX - world.levelLeft[world.wave] <= (width >> 1) - 10) {
						world.scrollX = 0 - world.levelLeft[world.wave];
						world.player.screenX = world.scrollX
							+ world.player.posX;
					} else if (world.levelRight[world.wave]
						- world.player.posX < (width >> 1) + 10) {
						world.scrollX = width
							- world.levelRight[world.wave];
						world.player.screenX = world.scrollX
							+ world.player.posX;
					}
					// Keeps the camera from showing anything right of the lane. With width 176 and
					// levelRight 600, scrollX is at least -424, so world x 600 maps to screen x
					// 176.
					if (world.scrollX <= width
						- world.levelRight[world.wave]) {
						world.scrollX = width
							- world.levelRight[world.wave];
					}
				}
			} else if (keyCode == KEY_NUM6) {
				if (world.player.isHit == false
					&& world.player.deathTimer >= 50) {
					// Holding the key repeats this each frame, and the player's own phase update
					// advances the attack variant checked below.
					world.player.updatePhase(6);
					// Sound starts on the first attack frame and stops at the frame stored in
					// attackFrames[3].
					if (world.player.phase == 6
						&& world.player.variant == 1 && soundOn)
						music.play(1);
					if (world.player.phase == 6
						&& world.player.variant == world.player.attackFrames[3]
						&& soundOn)
						music.stop();
				}
			} else if (keyCode == KEY_NUM3) {
				// Picking up and potion use both require deathTimer to be exactly 50. The movement
				// keys above need it to be at least 50.
				if (world.player.deathTimer == 50) {
					keyHeld = false;
					boolean picked = false;
					// A pickup row holds kind, x, lane y and a presence value that is positive
					// while the pickup lies on the ground. It matches when its lane is within 4 of
					// the hero's and its 20-pixel span overlaps the hero's width. With a pickup at
					// x 50 and a hero at x 40 that is 16 wide, the hero's right edge at 56 falls
					// in 50 to 69, so it matches. With an empty array nothing matches and no
					// potion is drunk.
					for (int i = 0; i < world.pickups.length; i++) {
						if (world.pickups[i][3] > 0
							&& Math
								.abs(world.pickups[i][2]
									- world.player.laneY) <= 4
							&& ((world.player.posX >= world.pickups[i][1] && world.player.posX <= world.pickups[i][1] + 19)
								|| (world.player.posX
									+ world.widths[0][6] >= world.pickups[i][1] && world.player.posX
									+ world.widths[0][6] <= world.pickups[i][1] + 19) || (world.player.posX <= world.pickups[i][1] && world.player.posX
									+ world.widths[0][6] >= world.pickups[i][1] + 19))) {
							picked = true;
							// A potion counts up to 9 and the pickup is always removed, even when
							// the count is already full.
							if (world.pickups[i][0] == 1) {
								if (world.powerSlots[potionSlot] < 9)
									world.powerSlots[potionSlot]++;
								world.pickups[i][3] = -1;
							} else if (world.pickups[i][0] == 2) {
								if (world.powerSlots[orbSlot] == 0) {
									world.powerSlots[orbSlot] = 2;
									world.pickups[i][3] = -1;
									world.player.attackPower += 6;
								} else if (world.powerSlots[orbSlot] == 3) {
									world.powerSlots[orbSlot] = 2;
									world.pickups[i][0] = 3;
								}
								world.message1 = itemNames[6];
								world.message2 = itemStats[6];
								world.message3 = itemDescriptions[6];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 3) {
								if (world.powerSlots[orbSlot] == 0) {
									world.powerSlots[orbSlot] = 3;
									world.pickups[i][3] = -1;
									world.player.attackPower += 6;
								} else if (world.powerSlots[orbSlot] == 2) {
									world.powerSlots[orbSlot] = 3;
									world.pickups[i][0] = 2;
								}
								world.message1 = itemNames[5];
								world.message2 = itemStats[5];
								world.message3 = itemDescriptions[5];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 4) {
								// Kind 4 adds 6 attack and kind 5 adds 2 defence. A swap undoes
								// the held item's bonus and applies the new one; swapping 5 for 4,
								// for example, gives attack +6 and defence -2.
								if (world.powerSlots[gearSlot] == 0) {
									world.powerSlots[gearSlot] = 4;
									world.pickups[i][3] = -1;
									world.player.attackPower += 6;
								} else if (world.powerSlots[gearSlot] == 5) {
									world.powerSlots[gearSlot] = 4;
									world.pickups[i][0] = 5;
									world.player.attackPower += 6;
									world.player.defense -= 2;
								}
								world.message1 = itemNames[0];
								world.message2 = itemStats[0];
								world.message3 = itemDescriptions[0];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 5) {
								if (world.powerSlots[gearSlot] == 0) {
									world.powerSlots[gearSlot] = 5;
									world.pickups[i][3] = -1;
									world.player.defense += 2;
								} else if (world.powerSlots[gearSlot] == 4) {
									world.powerSlots[gearSlot] = 5;
									world.pickups[i][0] = 4;
									world.player.attackPower -= 6;
									world.player.defense += 2;
								}
								world.message1 = itemNames[1];
								world.message2 = itemStats[1];
								world.message3 = itemDescriptions[1];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 6) {
								// Kinds 6, 7 and 8 share the charm slot. Only kind 8 changes
								// maxHealth, by 50, so swapping it away for 6 or 7 takes the 50
								// back.
								if (world.powerSlots[charmSlot] == 0) {
									world.powerSlots[charmSlot] = 6;
									world.pickups[i][3] = -1;
								} else if (world.powerSlots[charmSlot] == 7) {
									world.powerSlots[charmSlot] = 6;
									world.pickups[i][0] = 7;
								} else if (world.powerSlots[charmSlot] == 8) {
									world.powerSlots[charmSlot] = 6;
									world.pickups[i][0] = 8;
									world.maxHealth -= 50;
								}
								world.message1 = itemNames[4];
								world.message2 = itemStats[4];
								world.message3 = itemDescriptions[4];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 7) {
								if (world.powerSlots[charmSlot] == 0) {
									world.powerSlots[charmSlot] = 7;
									world.pickups[i][3] = -1;
								} else if (world.powerSlots[charmSlot] == 6) {
									world.powerSlots[charmSlot] = 7;
									world.pickups[i][0] = 6;
								} else if (world.powerSlots[charmSlot] == 8) {
									world.powerSlots[charmSlot] = 7;
									world.pickups[i][0] = 8;
									world.maxHealth -= 50;
								}
								world.message1 = itemNames[2];
								world.message2 = itemStats[2];
								world.message3 = itemDescriptions[2];
								world.messageTimer = 0;
							} else if (world.pickups[i][0] == 8) {
								if (world.powerSlots[charmSlot] == 0) {
									world.powerSlots[charmSlot] = 8;
									world.pickups[i][3] = -1;
									world.maxHealth += 50;
								} else if (world.powerSlots[charmSlot] == 7) {
									world.powerSlots[charmSlot] = 8;
									world.pickups[i][0] = 7;
									world.maxHealth += 50;
								} else if (world.powerSlots[charmSlot] == 6) {
									world.powerSlots[charmSlot] = 8;
									world.pickups[i][0] = 6;
									world.maxHealth += 50;
								}
								world.message1 = itemNames[3];
								world.message2 = itemStats[3];
								world.message3 = itemDescriptions[3];
								world.messageTimer = 0;
							}
						} else if (!picked && i == world.pickups.length - 1
							&& world.powerSlots[potionSlot] > 0
							&& world.player.health < world.maxHealth) {
							// A press that picks nothing up drinks one potion, on the last pass.
							world.powerSlots[potionSlot]--;
							// Each potion adds 80 health, capped at maxHealth, so 150 of 200
							// becomes 200.
							world.player.health += 80;
							if (world.player.health > world.maxHealth)
								world.player.health = world.maxHealth;
						}
					}
				}
			} else if (keyCode == KEY_NUM9) {
				keyHeld = false;
				// The ultimate needs at least 100 energy and costs all of it. It hits only foes
				// whose screen x, that is posX plus scrollX, lies within the screen width.
				if (world.player.energy >= 100
					&& world.player.deathTimer == 50) {
					for (int i = 0; i < world.enemies.length; i++) {
						if (world.enemies[i].posX + world.scrollX >= 0
							&& world.enemies[i].posX + world.scrollX <= width)
							world.enemies[i].health -= world.ultimateDamage;
					}
					// Sets a 20-frame flash in the world and spends all energy.
					world.flashFrames = 20;
					world.player.energy = 0;
				}
			}

			break;
		// On the defeat and victory screens any key is consumed, but only key code -6 leaves for
		// the menu.
		case 4:
			keyHeld = false;
			if (keyCode == -6) {
				returnToMenu();
			}
			break;
		case 5:
			keyHeld = false;
			if (keyCode == -6) {
				returnToMenu();
			}
			break;
		case 6:
			// Menu keys are handled only when the cooldown has run out.
			if (cooldown == 0) {
				cooldown = 4;
				keyHeld = false;

				switch (menuPage) {
				case 0:
					// The main-page cursor wraps: left from 0 goes to 4, and right from 4 goes to
					// 0.
					if (keyCode == KEY_NUM4 || keyCode == -3) {
						if (menuCursor == 0)
							menuCursor = 4;
						else
							menuCursor--;
					} else if (keyCode == KEY_NUM5 || keyCode == -4) {
						if (menuCursor == 4)
							menuCursor = 0;
						else
							menuCursor++;
					} else if (keyCode == -6) {
						// Starting a game frees the menu images and sets reloadPending. The loop
						// builds the world at the end of this pass, while the menu paints
						// "Loading...".
						if (menuCursor == 0) {
							menuImage = null;
							menuWordImage = null;
							reloadPending = true;
						} else if (menuCursor == 1) {
							menuPage = 1;
							menuCursor = 5;
						} else if (menuCursor == 2) {
							helpPage = 0;
							menuPage = 2;
						} else if (menuCursor == 3) {
							menuPage = 3;
						} else if (menuCursor == 4) {
							midlet.quit();
						}
					} else if (keyCode == -7) {
						midlet.quit();
					}
					break;
				case 1:
					// Both direction keys toggle between the two sound options. Key code -6
					// applies the choice and key code -7 discards it; both return to main item 0.
					if (keyCode == KEY_NUM4 || keyCode == -3) {
						if (menuCursor == 5) {
							menuCursor = 6;
						} else if (menuCursor == 6) {
							menuCursor = 5;
						}
					} else if (keyCode == KEY_NUM5 || keyCode == -4) {
						if (menuCursor == 5)
							menuCursor = 6;
						else if (menuCursor == 6) {
							menuCursor = 5;
						}
					} else if (keyCode == -6) {
						if (menuCursor == 5) {
							soundOn = true;
						} else if (menuCursor == 6) {
							soundOn = false;
						}
						menuPage = 0;
						menuCursor = 0;
					} else if (keyCode == -7) {
						menuPage = 0;
						menuCursor = 0;
					}
					break;
				case 2:
					// Up and down step through help pages 0 to 6 and stop at either end.
					if (keyCode == KEY_NUM1 || keyCode == -1) {
						if (helpPage < 1)
							helpPage = 0;
						else
							helpPage--;
					} else if (keyCode == KEY_NUM7 || keyCode == -2) {
						if (helpPage >= 6)
							helpPage = 6;
						else
							helpPage++;
					} else if (keyCode == -6) {
						menuPage = 0;
						menuCursor = 0;
					}
					break;
				case 3:
					if (keyCode == -6) {
						menuPage = 0;
						menuCursor = 0;
						logoImage = null;
					}
					break;
				}
			}
			break;
		case 7:
			// The pause cursor wraps through 7, 8 and 9 in either direction.
			if (keyCode == KEY_NUM7 || keyCode == -2) {
				keyHeld = false;
				if (menuCursor == 7)
					menuCursor = 8;
				else if (menuCursor == 8)
					menuCursor = 9;
				else if (menuCursor == 9)
					menuCursor = 7;
			} else if (keyCode == KEY_NUM1 || keyCode == -1) {
				keyHeld = false;
				if (menuCursor == 7)
					menuCursor = 9;
				else if (menuCursor == 8)
					menuCursor = 7;
				else if (menuCursor == 9)
					menuCursor = 8;
			} else if (keyCode == -6) {
				keyHeld = false;
				// Resuming frees the pause image and returns to play with the world untouched.
				if (menuCursor == 7) {
					pauseWordImage = null;
					System.gc();
					Thread.yield();
					state = 3;
				} else if (menuCursor == 8) {
					pauseWordImage = null;
					returnToMenu();
				} else if (menuCursor == 9) {
					midlet.quit();
				}
			}
			break;
		}
	}

	/**
	 * On failure the image stays null and the pause menu still opens.
	 */
	private void loadPauseImage() {
		try {
			pauseWordImage = Image.createImage("/pause_word.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recomputed from all-true each frame while a key is held in play. The hero must stay more
	 * than 4 pixels from the lane's left edge and more than 25 from its right, with laneY strictly
	 * between 126 and 166; at posX = levelLeft + 4, left walking is blocked.
	 */
	private void updateHeroFlags() {
		world.player.canWalkLeft = true;
		world.player.canWalkRight = true;
		world.player.canStepUp = true;
		world.player.canStepDown = true;
		if (world.player.posX - world.levelLeft[world.wave] <= 4)
			world.player.canWalkLeft = false;
		if (world.levelRight[world.wave] - world.player.posX <= 25)
			world.player.canWalkRight = false;
		if (world.player.laneY <= 126)
			world.player.canStepUp = false;
		if (world.player.laneY >= 166)
			world.player.canStepDown = false;
		// A wave whose rule is 0 freezes horizontal movement while its end counter is running;
		// stepping between lanes stays allowed.
		if (world.waveRules[world.wave] == 0 && world.waveEndTicks > 0) {
			world.player.canWalkLeft = false;
			world.player.canWalkRight = false;
		}
		// All movement is locked once phase passes 35.
		if (world.outroFrame > 35) {
			world.player.canWalkLeft = false;
			world.player.canWalkRight = false;
			world.player.canStepUp = false;
			world.player.canStepDown = false;
		}
	}

	/**
	 * Drops the sprite arrays and the world before the menu reloads its images. Resetting frame to
	 * 0 makes paint() load them on the next pass.
	 */
	private void returnToMenu() {
		// 释放游戏资源,返回主菜单
		world.spritesRight = null;
		world.spritesLeft = null;
		world = null;
		System.gc();
		frame = 0;
		state = 6;
		menuPage = 0;
		menuCursor = 0;
	}

	private void checkOutcome() {
		// Both outcomes are checked. If the world is both finished and levelComplete, the victory setup runs
		// second and state 5 wins.
		if (world.finished)
			state = 4;
		if (world.levelComplete) {
			// Victory gives the world fresh seven-entry sprite arrays, reloads sprite set 0 for
			// the end screen, and places the hero at x 80 facing right with the pose counter at 0.
			world.spritesRight = new Image[7];
			world.spritesLeft = new Image[7];
			world.loadSprites(0);
			world.player.posX = 80;
			world.player.facing = 1;
			ticks = 0;
			state = 5;
		}
	}

	/**
	 * State 8 has no case in run() or paint(), so while the canvas is hidden the world is neither
	 * updated nor drawn. showNotify() restores play only from that state.
	 */
	protected void hideNotify() {
		if (state == 3)
			state = 8;
	}

	protected void showNotify() {
		if (state == 8)
			state = 3;
	}

	/**
	 * Each strip row holds a source x and y in the logo image, a width and a height, and a screen
	 * x and y offset from the logo origin. Strip 0 is uncovered over frames 5 to 12, strip 1
	 * slides in on frames 19 to 32, strip 3 drops into place from frame 41, and frames 61 to 69
	 * close the screen in from both sides before the menu.
	 */
	protected void drawIntro(Graphics g) {
		final int parts = 4;
		int[][] strips = new int[parts][6];
		strips[0][0] = 0;
		strips[0][1] = 15;
		strips[0][2] = 85;
		strips[0][3] = 13;
		strips[0][4] = 16;
		strips[0][5] = 0;

		strips[1][0] = 92;
		strips[1][1] = 0;
		strips[1][2] = 16;
		strips[1][3] = 14;
		strips[1][4] = 16;
		strips[1][5] = 0;

		strips[2][0] = 0;
		strips[2][1] = 0;
		strips[2][2] = 89;
		strips[2][3] = 15;
		strips[2][4] = 14;
		strips[2][5] = 0;

		strips[3][0] = 0;
		strips[3][1] = 28;
		strips[3][2] = 118;
		strips[3][3] = 10;
		strips[3][4] = 0;
		strips[3][5] = 70;

		// logo的图片尺寸
		int logoWidth = 118;
		int logoHeight = 35;
		// Centres the 118 by 35 logo and raises it 6 pixels.
		int x0 = (width - logoWidth) / 2;
		int y0 = (height - logoHeight) / 2 - 6;

		g.setColor(0);
		g.fillRect(0, 0, width, height);

		if (null == logoImage)
			logoImage = loadImage("/cwa.png");
		for (int i = 0; i < parts; i++) {
			switch (i) {
			case 1:
				// Strip 1 is visible only on frames 19 to 32, moving right 5 pixels per frame;
				// frame 20 puts it at offset 16 + 10 = 26. On other frames, an offset of -500
				// places its clip off screen.
				if (frame > 18 && frame < 33)
					strips[i][4] += (frame - 18) * 5;
				else
					strips[i][4] = -500;
				break;
			case 3:
				// Strip 3 falls with a squared ease: frame 41 gives 25 + 36*3 = 133, and frame 44
				// gives 25 + 9*3 = 52. From frame 45 it rests at 25.
				if (frame >= 45)
					strips[i][5] = 25;
				else if (frame > 40 && frame < 47)
					strips[i][5] = 25 + (7 - (frame - 40))
						* (7 - (frame - 40)) * 3;
				else
					strips[i][5] = -500;
				break;
			}
			// Clipping to the strip's screen rectangle and shifting the image by the source offset
			// draws just that rectangle of the logo.
			g.setClip(x0 + strips[i][4], y0 + strips[i][5], strips[i][2], strips[i][3]);
			g
				.drawImage(logoImage, x0 - strips[i][0] + strips[i][4], y0
					- strips[i][1] + strips[i][5], Graphics.TOP | Graphics.LEFT);
			switch (i) {
			case 0:
				// Strip 0 is covered by a rectangle in the background colour that starts full
				// size. From frame 5 it moves down one row and loses two per frame: frame 5 covers
				// 13 rows, and by frame 12 the height is -1 and nothing is covered.
				if (frame < 5)
					g.fillRect(x0 + strips[i][4], y0 + strips[i][5], strips[i][2],
						strips[i][3]);
				else if (frame >= 5 && frame < 13)
					g.fillRect(x0 + strips[i][4], y0 + strips[i][5] + (frame - 5),
						strips[i][2], strips[i][3] - (frame - 5) * 2);
				break;
			case 3:
				g.setClip(0, 0, width, height);
				// Two bars grow inward by a sixth of the width per frame and meet at frame 63.
				// Frame 69 draws them once more, then sets frame to -1 so the increment below
				// leaves the menu at frame 0.
				if (frame > 60 && frame < 69) {
					g.fillRect(0, 0, width * (frame - 60) / 6, height);
					g.fillRect(width - width * (frame - 60) / 6, 0, width
						* (frame - 60) / 6, height);
				} else if (frame == 69) {
					g.fillRect(0, 0, width * (frame - 60) / 6, height);
					g.fillRect(width - width * (frame - 60) / 6, 0, width
						* (frame - 60) / 6, height);

					logoImage = null;
					frame = -1;
					state = 6;
				}
				break;
			}
		}
		frame++;
	}

	/**
	 * Draws three text lines stacked upward 20 pixels apart, their bottoms above the logo. Below
	 * them it draws the logo's first strip, the same rectangle as intro strip 0, centred, and
	 * under it two more lines. The logo image is cached in logoImage and cleared when the credits
	 * page is left.
	 */
	protected void drawCredits(Graphics g, String product, String version) {
		g.setFont(Font.getFont(0, Font.STYLE_BOLD, Font.SIZE_SMALL));

		final int lineGap = 18;
		// logo的图片尺寸
		int[] strip = new int[4];

		strip[0] = 0;
		strip[1] = 15;
		strip[2] = 85;
		strip[3] = 13;

		if (null == logoImage)
			logoImage = loadImage("/cwa.png");
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(16776960);
		g.drawString(product, width / 2, height / 2 - strip[3] / 2 - 8 - (lineGap + 2)
			* 2, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("Version: " + version, width / 2, height / 2 - strip[3] / 2
			- 8 - (lineGap + 2) * 1, Graphics.BOTTOM | Graphics.HCENTER);
		g.drawString("www.gamesite.example", width / 2, height / 2 - strip[3] / 2 - 8
			- (lineGap + 2) * 0, Graphics.BOTTOM | Graphics.HCENTER);

		g.setClip(width / 2 - strip[2] / 2, height / 2 - strip[3] / 2 + 4,
			strip[2], strip[3]);
		g.drawImage(logoImage, width / 2 - strip[2] / 2 - strip[0], height / 2
			- strip[3] / 2 - strip[1] + 4, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, width, height);

		g.drawString("Copyright Acme Games Ltd 2005", width / 2, height / 2
			+ strip[3] / 2 + 16 + (lineGap + 2) * 0, Graphics.TOP | Graphics.HCENTER);
		g.drawString("All Rights Reserved", width / 2, height / 2 + strip[3] / 2
			+ 16 + (lineGap + 2) * 1, Graphics.TOP | Graphics.HCENTER);
	}

	/**
	 * Returns null when the resource cannot be loaded, swallowing the exception.
	 */
	private Image loadImage(String imageName) {
		Image image = null;
		try {
			image = Image.createImage(imageName);
		} catch (Exception localException) {
		}
		return image;
	}

	/**
	 * Reads the result of one read() call into a fixed 3000-byte buffer and builds a Sound from
	 * the whole buffer with format argument 5. On any exception, music stays as it was and only a
	 * message is printed.
	 */
	private void loadSound(String fileName) {
		try {
			InputStream is = getClass().getResourceAsStream(fileName);
			byte[] soundData = new byte[3000];
			is.read(soundData);
			music = new Sound(soundData, 5);
			is.close();
			is = null;

		} catch (Exception e) {
			System.out.println("createMusic Error!");
		}
	}

}
