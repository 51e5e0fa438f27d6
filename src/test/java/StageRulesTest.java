/*
 * Runs GameScreen2's rules one call at a time on stages built outside any game loop. stage builds
 * a 176 by 188 stage and updates it once to load the chosen stage index. roll pins the stage's
 * no-argument nextInt, so hit, miss, stun and charge rolls give fixed outcomes. place and fight
 * put units on set spots, then update hitboxes before resolving hits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.BeforeClass;
import org.junit.Test;

/** GameScreen2's rules, run frame by frame on a stage with no game loop around it. */
public class StageRulesTest {

	@BeforeClass
	public static void startDevice() {
		// Starting and stopping one runner brings up the emulator's device before any GameScreen2
		// is built here.
		new GameRunner().stop();
	}

	private static GameScreen2 stage(int stage) {
		GameScreen2 w = new GameScreen2(176, 188);
		w.stage = stage;
		w.update();
		return w;
	}

	/** Every roll of the stage's dice gives this value. */
	private static void roll(GameScreen2 w, int value) {
		// Only nextInt() is replaced; any other Random method still gives real values.
		GameRunner.setField(w, "random", new Random() {
			public int nextInt() {
				return value;
			}
		});
	}

	private static void place(BattleController c, int x, int lane, int facing, int phase) {
		c.posX = x;
		c.laneY = c.drawY = lane;
		c.facing = facing;
		c.phase = phase;
		// Resetting variant starts the given phase at its first frame, and drawY is kept equal to
		// the lane.
		c.variant = 0;
	}

	private static void fight(GameScreen2 w) {
		// updateHitboxes is private, so it is called by reflection; it must run before resolveHits
		// so that hits use the spots just placed.
		GameRunner.call(w, "updateHitboxes");
		w.resolveHits();
	}

	@Test
	public void heroHitsDamageKnockBackStunAndChargeOnlyInFrontOnHisLane() {
		GameScreen2 w = stage(0);
		BattleController hero = w.player, e = w.enemies[0];
		roll(w, 99);
		place(hero, 50, 142, 1, 6);
		place(e, 70, 142, 0, 0);
		fight(w);
		// At roll 99 a plain hit does 10 damage, stored as 0 ones and 1 ten. It knocks the enemy
		// 20 back to x 90, puts it in phase 7 without a stun, and leaves chargeCountdown at 4.
		assertEquals(40, e.health);
		assertEquals(0, e.damageOnes);
		assertEquals(1, e.damageTens);
		assertEquals(90, e.posX);
		assertEquals(7, e.phase);
		assertEquals(0, e.stunTimer);
		assertEquals(4, GameRunner.field(w, "chargeCountdown"));

		roll(w, 0);
		GameRunner.setField(w, "chargeCountdown", 0);
		place(e, 70, 142, 0, 0);
		fight(w);
		// At roll 0 with chargeCountdown 0, the hit does 30 and stuns for 20, and the countdown
		// restarts at 5.
		assertEquals("a charged hit adds 10+10", 40 - 30, e.health);
		assertEquals("stunned", 20, e.stunTimer);
		assertEquals(5, GameRunner.field(w, "chargeCountdown"));

		// Neither lane 150 nor x 20, behind a hero who faces 1, is hit, so health stays 10.
		place(e, 70, 150, 0, 0);
		fight(w);
		place(e, 20, 142, 0, 0);
		fight(w);
		assertEquals("no hit on another lane or behind", 10, e.health);
	}

	@Test
	public void enemiesStrikeFacingEitherWayUnlessTheRollMissesAndShotsAreSpent() {
		GameScreen2 w = stage(0);
		BattleController hero = w.player, e = w.enemies[0];
		roll(w, 99);
		int[][] spots = { { 60, 0 }, { 45, 1 } };
		for (int[] spot : spots) {
			place(hero, 50, 142, 1, 0);
			place(e, spot[0], 142, spot[1], 6);
			int health = hero.health;
			fight(w);
			// From x 60 facing 0 or x 45 facing 1, the enemy lands 12 - 8 = 4 damage and puts the
			// hero in phase 7.
			assertEquals("facing " + spot[1], health - (12 - 8), hero.health);
			assertEquals(7, hero.phase);
		}

		roll(w, 0);
		int health = hero.health;
		place(hero, 50, 142, 1, 0);
		place(e, 60, 142, 0, 6);
		fight(w);
		assertEquals("a miss", health, hero.health);

		// Unit type 3 shoots, with shotFlying and attackFront. At roll 0 the shot still misses,
		// yet it is used up.
		e.setUnitType(3);
		place(e, 30, 142, 1, 6);
		e.variant = 1;
		fight(w);
		assertFalse("the arrow is spent even on a miss", e.shotFlying);
		assertEquals(-100, e.attackFront);
	}

	@Test
	public void wavesEndByTheirRuleAfterTheirDelayAndReplayOnTimedAndKillStages() {
		GameScreen2 w = stage(1);
		for (BattleController e : w.enemies)
			e.deathTimer = -1;
		w.player.posX = 100;
		// Rule 0 holds the wave until the hero reaches its right bound, meanwhile showing the
		// indicator.
		assertFalse("rule 0 wants the hero at the right bound", w.advanceWave(0));
		assertTrue(w.indicatorTimer >= 0);
		w.player.posX = 220;
		// At the bound, 40 calls still return false and the 41st advances, moving scrollX to -123
		// and clearing the indicator.
		for (int i = 1; i <= 40; i++)
			assertFalse(w.advanceWave(0));
		assertTrue(w.advanceWave(0));
		assertEquals(-123, w.scrollX);
		assertEquals(-1, w.indicatorTimer);
		w.player.deathTimer = 49;
		assertFalse("not while the hero is dying", w.advanceWave(0));
		w.player.deathTimer = 50;

		w.wave = w.waveCount - 1;
		w.enemies[0].isActive = false;
		// On the last wave, rule 1 is met once enemy 0 alone is inactive, while rule 2 is not.
		assertTrue("rule 1 looks at the first enemy alone", w.advanceWave(1));
		assertFalse(w.advanceWave(2));
		for (BattleController e : w.enemies)
			e.isActive = false;
		assertTrue(w.advanceWave(3));
		w.wave = 0;
		w.waveEndTicks = 0;
		// Rule 2 from waveEndTicks 0 waits 65 calls and is met on the 66th.
		for (int i = 1; i <= 65; i++)
			assertFalse(w.advanceWave(2));
		assertTrue(w.advanceWave(2));

		GameScreen2 timed = stage(4);
		timed.wave = 3;
		// Past the last wave, timed stage index 4 replays from wave 2 and kill stage index 5
		// replays from wave 0.
		GameRunner.call(timed, "loadWave");
		assertEquals(2, timed.wave);
		GameScreen2 kill = stage(5);
		kill.wave = 1;
		GameRunner.call(kill, "loadWave");
		assertEquals(0, kill.wave);
	}

	@Test
	public void unitsAreKeptInsideTheWaveBounds() {
		GameScreen2 w = stage(0);
		w.enemies[0].posX = 0;
		w.enemies[1].posX = 400;
		w.player.posX = -5;
		w.clampPositions();
		// On stage 0, enemies are kept between 10 and 384 - 15, and the hero between 0 and 384 -
		// 25.
		assertEquals(10, w.enemies[0].posX);
		assertEquals(384 - 15, w.enemies[1].posX);
		assertEquals(0, w.player.posX);
		w.player.posX = 380;
		w.clampPositions();
		assertEquals(384 - 25, w.player.posX);
	}

	@Test
	public void deadEnemiesBlinkPayAndDropThenTheDropExpires() {
		GameScreen2 w = stage(5);
		BattleController e = w.enemies[0];
		e.health = 0;
		e.dropType = 2;
		e.posX = 77;
		int y = e.laneY, exp = w.player.experience;
		boolean blinked = false;
		// Over 16 calls the dead enemy blinks, going inactive at times, and deathTimer reaches 0
		// without a kill yet.
		for (int i = 0; i < 16; i++) {
			GameRunner.call(w, "updateDeaths");
			blinked |= !e.isActive;
		}
		assertTrue(blinked);
		assertEquals(0, e.deathTimer);
		assertEquals(0, w.kills);
		// The 17th call pays the enemy's experience, counts the kill, and moves its lane 1000
		// away. Its drop takes the first pickup slot with type 2, x 77 and the lane it died on.
		GameRunner.call(w, "updateDeaths");
		assertEquals(exp + e.experience, w.player.experience);
		assertEquals("a type-2 death counts", 1, w.kills);
		assertEquals(y - 1000, e.laneY);
		int[] drop = w.pickups[0];
		assertEquals(2, drop[0]);
		assertEquals(77, drop[1]);
		assertEquals(y, drop[2]);
		// 100 ticks are enough to clear the drop's type to 0.
		for (int i = 0; i < 100; i++)
			w.tick();
		assertEquals("expired", 0, drop[0]);

		// With every pickup slot taken, the next death's drop is lost.
		for (int[] p : w.pickups)
			p[0] = 1;
		BattleController other = w.enemies[1];
		other.health = 0;
		other.dropType = 3;
		for (int i = 0; i < 17; i++)
			GameRunner.call(w, "updateDeaths");
		for (int[] p : w.pickups)
			assertEquals("no free slot, no drop", 1, p[0]);
	}

	@Test
	public void heroRespawnsAfterFiftyFramesPushingEnemiesAsideUntilTheLastLife() {
		GameScreen2 w = stage(0);
		w.player.screenX = 100;
		w.enemies[0].posX = 120;
		w.enemies[1].posX = 80;
		w.player.health = 0;
		// For 49 calls the dead hero keeps all 3 lives. The 50th respawns him at full health with
		// deathTimer 50 and pushes enemies 30 further from screenX 100: 120 to 150 and 80 to 50.
		for (int i = 0; i < 49; i++)
			GameRunner.call(w, "updateDeaths");
		assertEquals(3, w.livesLeft);
		assertEquals(0, w.player.health);
		GameRunner.call(w, "updateDeaths");
		assertEquals(2, w.livesLeft);
		assertEquals(50, w.player.deathTimer);
		assertEquals(w.maxHealth, w.player.health);
		assertEquals(150, w.enemies[0].posX);
		assertEquals(50, w.enemies[1].posX);
		assertFalse(w.finished);

		// On the last life, 50 calls end the stage instead of respawning.
		w.livesLeft = 1;
		w.player.health = 0;
		for (int i = 0; i < 50; i++)
			GameRunner.call(w, "updateDeaths");
		assertTrue(w.finished);
	}

	@Test
	public void levelsRiseOneAtATimePastEachThreshold() {
		GameScreen2 w = stage(0);
		w.player.experience = 499;
		GameRunner.call(w, "checkLevelUp");
		assertEquals(0, w.player.level);
		// 11000 experience passes several thresholds, yet each checkLevelUp call raises the level
		// by one, so it takes four calls to reach 4.
		w.player.experience = 11000;
		GameRunner.call(w, "checkLevelUp");
		assertEquals(1, w.player.level);
		for (int i = 0; i < 5; i++)
			GameRunner.call(w, "checkLevelUp");
		assertEquals("11000 passes 10999, the level-3 threshold", 4, w.player.level);
		assertEquals(180, w.maxHealth);
		assertEquals(2, w.auraDamage);
		assertEquals(13, w.stunChance);
	}
}
