/*
 * Plays the whole game through GameRunner on the headless emulator, starting a fresh MIDlet in
 * each test. Tests drive the game through GameScreen's key handlers and read the screen's state
 * codes and the stage's GameScreen2 fields. The game loop runs on its own thread, so every wait is
 * bounded by waitFor. Each direct field write goes through frozen, which suspends the stage while
 * the write happens.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** One test a job of the game, each played by keys on a newly started MIDlet. */
public class GameJobsTest {

	/**
	 * These are the raw key codes GameRunner uses for the two soft keys.
	 */
	static final int LEFT = GameRunner.LEFT_SOFT, RIGHT = GameRunner.RIGHT_SOFT;

	/**
	 * Every runner started is kept here so that stopAll can end its game thread after the test.
	 */
	private final List<GameRunner> runners = new ArrayList<GameRunner>();

	private GameRunner start() {
		GameRunner game = new GameRunner();
		runners.add(game);
		return game;
	}

	@After
	public void stopAll() {
		// This runs after passing and failing tests alike; stop also copes with a MIDlet that a
		// test already destroyed.
		for (GameRunner game : runners)
			game.stop();
	}

	@Test
	public void startRunsTheLogoThenShowsTheMainMenu() {
		GameRunner game = start();
		// State 0 plays the logo. Waiting past frame 5 shows it animating before toMenu waits for
		// state 6, the main menu.
		GameRunner.waitFor("the logo to animate", 3000, () -> game.state() == 0 && game.screen.frame > 5);
		game.toMenu();
		assertEquals(0, game.screenInt("menuPage"));
		assertEquals(0, game.screenInt("menuCursor"));
	}

	@Test
	public void mainMenuCursorWrapsAndTheLeftSoftKeyOpensTheEntry() {
		GameRunner game = start();
		game.toMenu();
		// From cursor 0, KEY_NUM4 and -3 each step back and KEY_NUM5 and -4 each step forward,
		// wrapping over five entries: 0 goes back to 4, and forward from 4 wraps to 0.
		int[] keys = { Canvas.KEY_NUM4, -3, Canvas.KEY_NUM5, -4, Canvas.KEY_NUM5 };
		int[] cursors = { 4, 3, 4, 0, 1 };
		for (int i = 0; i < keys.length; i++) {
			game.tap(keys[i]);
			assertEquals(cursors[i], game.screenInt("menuCursor"));
		}
		// The left soft key on entry 1 opens page 1, whose cursor starts at 5.
		game.tap(LEFT);
		assertEquals(1, game.screenInt("menuPage"));
		assertEquals(5, game.screenInt("menuCursor"));
	}

	@Test
	public void newGamePlaysTheStoryWhichEndsByItselfThenLoadsStageOneWithItsBanner() {
		GameRunner game = start();
		game.toMenu();
		game.tap(LEFT);
		// Entry 0 starts the story, state 2. Its first line rising above y 125 shows it scrolling.
		GameRunner.waitFor("the story to scroll", 3000, () -> game.state() == 2 && game.screen.lineY != null
			&& game.screen.lineY[0] < 125);
		// No key is pressed, so the story must reach stage play, state 3, by itself; hence the
		// long bound.
		GameRunner.waitFor("the story to end", 20000, () -> game.state() == 3 && !game.world().blackout);
		GameScreen2 w = game.world();
		// Stage index 0 is shown as Stage1 in the banner.
		assertEquals(0, w.stage);
		assertEquals("Stage1", w.introLine1);
		assertEquals("The Hunting", w.introHighlight);
		GameRunner.waitFor("the banner to roll up", 5000, () -> w.bannerTimer == 0);
	}

	@Test
	public void fightWalkChangeLaneAttackClearWavesAndReachTheNextStage() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		int x = w.player.posX;
		// Holding KEY_NUM5 walks the hero more than 40 forward, and scrollX turns negative as the
		// camera follows him.
		game.hold(Canvas.KEY_NUM5, 1500);
		assertTrue(w.player.posX > x + 40);
		assertTrue("the camera follows", w.scrollX < 0);
		x = w.player.posX;
		game.hold(-3, 300);
		assertTrue(w.player.posX < x);

		// Press and release are sent by hand because a lane change spans frames. Lane y is read
		// below 142 while phase 3 runs, then at exactly 134 once it has ended.
		game.screen.keyPressed(Canvas.KEY_NUM1);
		GameRunner.waitFor("a lane change", 2000, () -> w.player.laneY < 142);
		game.screen.keyReleased(Canvas.KEY_NUM1);
		GameRunner.waitFor("the next lane up", 2000, () -> w.player.laneY == 134 && w.player.phase != 3);
		// Key -2 takes the hero back down to 142 the same way, in phase 4.
		game.screen.keyPressed(-2);
		GameRunner.waitFor("a lane change", 2000, () -> w.player.laneY > 134);
		game.screen.keyReleased(-2);
		GameRunner.waitFor("the lane back down", 2000, () -> w.player.laneY == 142 && w.player.phase != 4);

		// Enemies close in and strike; the hero strikes back.
		long end = System.currentTimeMillis() + 30000;
		boolean hurt = false, struck = false;
		while (!(hurt && struck) && System.currentTimeMillis() < end) {
			// Each round holds the attack key for 300 ms and stops once both sides have landed a
			// hit, or after 30 seconds.
			game.hold(Canvas.KEY_NUM6, 300);
			// A deathTimer below 50 also counts, since a killed hero may already be back at full
			// health.
			hurt |= w.player.health < 100 || w.player.deathTimer < 50;
			for (BattleController e : w.enemies)
				struck |= e.health < 50;
		}
		assertTrue("an enemy hit the hero", hurt);
		assertTrue("the hero hit an enemy", struck);

		// Clearing the wave runs the outro and loads stage index 1 at wave 0.
		game.killAll();
		GameRunner.waitFor("the outro", 5000, () -> w.outroFrame > 0);
		GameRunner.waitFor("stage 2", 10000, () -> w.stage == 1 && !w.blackout);
		assertEquals(0, w.wave);
		assertEquals("Stage2", w.introLine1);
		// With the first wave dead, holding KEY_NUM5 walks on until the camera passes -190 and the
		// second wave of four loads.
		game.killAll();
		game.screen.keyPressed(Canvas.KEY_NUM5);
		GameRunner.waitFor("the second wave", 15000, () -> w.wave == 1 && w.enemies != null);
		game.screen.keyReleased(Canvas.KEY_NUM5);
		assertTrue("the camera scrolled on", w.scrollX < -190);
		assertEquals(4, w.enemies.length);
	}

	/** Puts the enemy at the hero's spot with the given drop, kills it and waits for the drop. */
	private static void dropAtHero(GameRunner game, int enemy, int item) {
		// A drop is found by a pickup slot holding this item in p[0] with p[3] above 0.
		GameScreen2 w = game.world();
		// The enemy is moved onto the hero's x and lane so the drop lands where KEY_NUM3 picks it
		// up.
		game.frozen(() -> {
			BattleController e = w.enemies[enemy];
			e.dropType = item;
			e.posX = w.player.posX;
			e.laneY = w.player.laneY;
			e.health = 0;
		});
		GameRunner.waitFor("the drop", 5000, () -> {
			for (int[] p : w.pickups)
				if (p[0] == item && p[3] > 0)
					return true;
			return false;
		});
	}

	@Test
	public void pickupsPotionsAndItemsSwapIntoTheirSlots() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// Every enemy is parked at x 360, away from the hero, so no fight interferes.
		game.frozen(() -> {
			for (BattleController e : w.enemies)
				e.posX = 360;
		});
		dropAtHero(game, 0, 1);
		game.tap(Canvas.KEY_NUM3);
		assertEquals(1, w.powerSlots[0]);
		// With two potions and health 90 under the maximum, one press heals 80, up to maximum -
		// 10, and uses one potion.
		game.frozen(() -> {
			w.powerSlots[0] = 2;
			w.player.health = w.maxHealth - 90;
		});
		game.tap(Canvas.KEY_NUM3);
		assertEquals("one press drinks one potion", w.maxHealth - 10, w.player.health);
		assertEquals(1, w.powerSlots[0]);
		// From 50 under the maximum, the last potion stops at the maximum rather than going 30
		// over.
		game.frozen(() -> w.player.health = w.maxHealth - 50);
		game.tap(Canvas.KEY_NUM3);
		assertEquals("a potion heals up to the maximum", w.maxHealth, w.player.health);
		assertEquals(0, w.powerSlots[0]);

		game.frozen(() -> w.powerSlots[0] = 9);
		dropAtHero(game, 1, 1);
		game.tap(Canvas.KEY_NUM3);
		assertEquals("potions stack up to 9", 9, w.powerSlots[0]);

		int speed = w.player.attackPower, defence = w.player.defense;
		// Item 4 goes into slot 2 and adds 6 to attackPower. Item 5 then replaces it, removes the
		// 6, adds 2 to defense and puts item 4 back on the ground.
		dropAtHero(game, 2, 4);
		game.tap(Canvas.KEY_NUM3);
		assertEquals(4, w.powerSlots[2]);
		assertEquals(speed + 6, w.player.attackPower);
		assertEquals("Claw of Attack", w.message1);
		assertTrue(w.messageTimer >= 0);
		dropAtHero(game, 3, 5);
		game.tap(Canvas.KEY_NUM3);
		assertEquals(5, w.powerSlots[2]);
		assertEquals(speed, w.player.attackPower);
		assertEquals(defence + 2, w.player.defense);
		assertEquals("Ring of Protection", w.message1);
		boolean swappedBack = false;
		for (int[] p : w.pickups)
			swappedBack |= p[0] == 4 && p[3] > 0;
		assertTrue("the claw lies on the ground in its place", swappedBack);
	}

	@Test
	public void ultimateHurtsEveryEnemyOnScreenEmptiesTheEnergyAndFlashes() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// 20000 experience is enough to climb to level 6, which this test first waits for.
		game.frozen(() -> w.player.experience = 20000);
		GameRunner.waitFor("level 6", 3000, () -> w.player.level == 6);
		game.frozen(() -> {
			// Energy 99 is one short of full, so KEY_NUM9 changes nothing.
			w.player.energy = 99;
			for (BattleController e : w.enemies)
				e.posX = 360;
		});
		game.tap(Canvas.KEY_NUM9);
		assertEquals("not full: nothing happens", 99, w.player.energy);
		assertEquals(50, w.enemies[0].health);
		game.frozen(() -> {
			w.player.energy = 100;
			// Enemies 0 to 3 stand at x 60, 85, 110 and 135. Enemy 4 keeps x 360 from the block
			// above, off screen.
			for (int i = 0; i < 4; i++)
				w.enemies[i].posX = 60 + 25 * i;
		});
		game.tap(Canvas.KEY_NUM9);
		assertEquals(0, w.player.energy);
		assertTrue(w.flashFrames > 10);
		for (int i = 0; i < 4; i++)
			assertEquals(50 - 150, w.enemies[i].health);
		assertEquals("off screen: untouched", 50, w.enemies[4].health);
	}

	@Test
	public void experiencePastTheThresholdRaisesLevelHealthAndStats() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// The first wave gives exactly 500 experience. That is level 1, since StageRulesTest shows
		// 499 stays at level 0.
		game.killAll();
		GameRunner.waitFor("level 1", 5000, () -> w.player.level == 1);
		assertEquals(500, w.player.experience);
		assertEquals(120, w.maxHealth);
		assertEquals(12, w.player.attackPower);
		assertEquals(3, w.player.defense);
		assertEquals(12, w.missChance);
		assertEquals(7, w.stunChance);
	}

	@Test
	public void timedStageEndsWhenItsTimeRunsOutAndKillStageAtThirteenKills() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// Stage index 4 is the timed stage, goalKind 1.
		game.loadStage(4);
		assertEquals(1, w.goalKind);
		// Moving tickCounter to 1830 brings the end of the stage's time near, so the outro starts
		// within the wait.
		game.frozen(() -> w.tickCounter = 1830);
		GameRunner.waitFor("the time to run out", 3000, () -> w.outroFrame > 0);
		GameRunner.waitFor("the kill stage", 10000, () -> w.stage == 5 && !w.blackout);
		assertEquals(2, w.goalKind);
		game.frozen(() -> {
			// Twelve kills plus one type-2 death makes 13, which ends kill stage index 5.
			w.kills = 12;
			w.enemies[0].health = 0;
		});
		assertEquals(2, w.enemies[0].unitType);
		GameRunner.waitFor("the 13th kill", 5000, () -> w.kills == 13);
		GameRunner.waitFor("stage 7", 10000, () -> w.stage == 6 && !w.blackout);
	}

	@Test
	public void pauseMenuResumesReturnsToTheMenuAndExits() {
		GameRunner game = start();
		game.newGame();
		// In play, the right soft key opens the pause menu, state 7, at cursor 7; the left soft
		// key on 7 resumes.
		game.tap(RIGHT);
		assertEquals(7, game.state());
		assertEquals(7, game.screenInt("menuCursor"));
		game.tap(LEFT);
		assertEquals(3, game.state());

		game.tap(RIGHT);
		// Going by cursors 7 to 9, KEY_NUM7 steps forward from 7 to 8 and KEY_NUM1 wraps backward
		// from 7 to 9.
		game.tap(Canvas.KEY_NUM7);
		assertEquals(8, game.screenInt("menuCursor"));
		game.tap(LEFT);
		// Back at the main menu, the stage is dropped, so world is null.
		assertEquals(6, game.state());
		assertNull(game.world());

		game.newGame();
		game.tap(RIGHT);
		game.tap(Canvas.KEY_NUM1);
		assertEquals(9, game.screenInt("menuCursor"));
		game.tap(LEFT);
		assertTrue(game.destroyed());
	}

	@Test
	public void heroRespawnsWhileLivesLastThenTheGameIsOver() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// The hero starts with 3 lives; each death takes one and respawns him at full health in
		// state 3.
		for (int lives = 2; lives >= 1; lives--) {
			game.frozen(() -> w.player.health = 0);
			int left = lives;
			GameRunner.waitFor("the respawn", 8000, () -> w.livesLeft == left);
			assertEquals(w.maxHealth, w.player.health);
			assertEquals(3, game.state());
		}
		game.frozen(() -> w.player.health = 0);
		// Dying on the last life gives state 4, game over.
		GameRunner.waitFor("game over", 8000, () -> game.state() == 4);
		game.tap(LEFT);
		assertEquals(6, game.state());
	}

	@Test
	public void finishingTheFinalStageShowsTheVictoryScreen() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// Stage index 7 is the final stage, and clearing it leads to state 5.
		game.loadStage(7);
		game.killAll();
		GameRunner.waitFor("victory", 15000, () -> game.state() == 5);
		assertTrue(w.levelComplete);
		game.tap(LEFT);
		assertEquals(6, game.state());
	}

	/**
	 * Counts play calls instead of passing bytes to the media API, so sound requests can be seen
	 * even without an audio device.
	 */
	static class CountingSound extends Sound {
		int plays;

		CountingSound() {
			super(new byte[0], 5);
		}

		public void play(int loops) {
			plays++;
		}
	}

	/** Chooses Sound On (cursor 5) or Off (6) under Options, starts a game and attacks. */
	private static int playsOnAttack(GameRunner game, int option) {
		// From cursor 0, KEY_NUM5 moves to entry 1, Options, opened at cursor 5; one more KEY_NUM5
		// moves to 6.
		game.toMenu();
		game.tap(Canvas.KEY_NUM5);
		game.tap(LEFT);
		if (option == 6)
			game.tap(Canvas.KEY_NUM5);
		game.tap(LEFT);
		CountingSound sound = new CountingSound();
		// The counting sound replaces the screen's music before the game starts, so attacks during
		// the hold reach it.
		game.screen.music = sound;
		game.newGame();
		game.hold(Canvas.KEY_NUM6, 1000);
		return sound.plays;
	}

	@Test
	public void soundOnAndOffSetWhetherAnAttackPlaysTheSound() {
		GameRunner game = start();
		assertTrue(playsOnAttack(game, 5) > 0);
		// This goes through the pause menu back to the main menu so the second round starts where
		// playsOnAttack expects.
		game.tap(RIGHT);
		game.tap(Canvas.KEY_NUM7);
		game.tap(LEFT);
		assertEquals(0, playsOnAttack(game, 6));
	}

	@Test
	public void helpHasSevenPagesWithoutWrapping() {
		GameRunner game = start();
		game.toMenu();
		// Entry 2 opens page 2; KEY_NUM1 there leaves helpPage at 0.
		game.tap(Canvas.KEY_NUM5);
		game.tap(Canvas.KEY_NUM5);
		game.tap(LEFT);
		assertEquals(2, game.screenInt("menuPage"));
		game.tap(Canvas.KEY_NUM1);
		assertEquals(0, game.screenInt("helpPage"));
		for (int i = 1; i <= 7; i++) {
			// KEY_NUM7 and -2 each turn one page forward. Seven presses stop at page 6 rather than
			// wrapping, and -1 goes back one.
			game.tap(i % 2 == 0 ? -2 : Canvas.KEY_NUM7);
			assertEquals(Math.min(i, 6), game.screenInt("helpPage"));
		}
		game.tap(-1);
		assertEquals(5, game.screenInt("helpPage"));
		game.tap(LEFT);
		assertEquals(0, game.screenInt("menuPage"));
	}

	@Test
	public void aboutShowsTheCreditsAndGoesBack() {
		GameRunner game = start();
		game.toMenu();
		// Two steps back from 0 reach entry 3, which opens page 3.
		game.tap(Canvas.KEY_NUM4);
		game.tap(Canvas.KEY_NUM4);
		game.tap(LEFT);
		assertEquals(3, game.screenInt("menuPage"));
		// The pause lets the page settle before the left soft key is sent.
		GameRunner.sleep(300);
		game.tap(LEFT);
		assertEquals(0, game.screenInt("menuPage"));
		assertEquals(6, game.state());
	}

	@Test
	public void exitEntryOrRightSoftKeyOnTheMainMenuEndsTheMidlet() {
		GameRunner game = start();
		game.toMenu();
		// One step back from 0 wraps to entry 4, where the left soft key ends the MIDlet.
		game.tap(Canvas.KEY_NUM4);
		assertFalse(game.destroyed());
		game.tap(LEFT);
		assertTrue(game.destroyed());

		GameRunner second = start();
		second.toMenu();
		second.tap(RIGHT);
		assertTrue(second.destroyed());
	}

	@Test
	public void hideNotifyFreezesTheStageAndShowNotifyResumesIt() {
		GameRunner game = start();
		game.newGame();
		GameScreen2 w = game.world();
		// hideNotify moves the game to state 8. The first sleep lets any running frame end before
		// tickCounter is read, and the count must then stay still.
		game.screen.hideNotify();
		GameRunner.sleep(200);
		int ticks = w.tickCounter;
		GameRunner.sleep(500);
		assertEquals(8, game.state());
		assertEquals(ticks, w.tickCounter);
		game.screen.showNotify();
		assertEquals(3, game.state());
		GameRunner.waitFor("the stage to run again", 2000, () -> w.tickCounter > ticks);
	}

	@Test
	public void aFailureShowsTheErrorStateAndKeyZeroQuits() {
		GameRunner game = start();
		game.newGame();
		// A null enemy array makes the loop throw. The NullPointerException is caught into state
		// 999, and its text is kept in errorText.
		game.frozen(() -> game.world().enemies = null);
		GameRunner.waitFor("the error state", 3000, () -> game.state() == 999);
		assertTrue(game.screen.errorText.startsWith("java.lang.NullPointerException"));
		game.screen.keyPressed(Canvas.KEY_NUM0);
		GameRunner.waitFor("the MIDlet to end", 3000, game::destroyed);
	}
}
