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
		GameRunner.setField(w, "random", new Random() {
			public int nextInt() {
				return value;
			}
		});
	}

	private static void place(BattleController c, int x, int lane, int facing, int phase) {
		c.moveDistance = x;
		c.unitY = c.unitX = lane;
		c.alwaysSpawn = facing;
		c.phase = phase;
		c.nextDelay = 0;
	}

	private static void fight(GameScreen2 w) {
		GameRunner.call(w, "updateHitboxes");
		w.moveEnemies();
	}

	@Test
	public void heroHitsDamageKnockBackStunAndChargeOnlyInFrontOnHisLane() {
		GameScreen2 w = stage(0);
		BattleController hero = w.player, e = w.enemies[0];
		roll(w, 99);
		place(hero, 50, 142, 1, 6);
		place(e, 70, 142, 0, 0);
		fight(w);
		assertEquals(40, e.stageTimeLimit);
		assertEquals(0, e.lifeCount);
		assertEquals(1, e.waveIndex);
		assertEquals(90, e.moveDistance);
		assertEquals(7, e.phase);
		assertEquals(0, e.optionCount);
		assertEquals(4, GameRunner.field(w, "reload"));

		roll(w, 0);
		GameRunner.setField(w, "reload", 0);
		place(e, 70, 142, 0, 0);
		fight(w);
		assertEquals("a charged hit adds 10+10", 40 - 30, e.stageTimeLimit);
		assertEquals("stunned", 20, e.optionCount);
		assertEquals(5, GameRunner.field(w, "reload"));

		place(e, 70, 150, 0, 0);
		fight(w);
		place(e, 20, 142, 0, 0);
		fight(w);
		assertEquals("no hit on another lane or behind", 10, e.stageTimeLimit);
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
			int health = hero.stageTimeLimit;
			fight(w);
			assertEquals("facing " + spot[1], health - (12 - 8), hero.stageTimeLimit);
			assertEquals(7, hero.phase);
		}

		roll(w, 0);
		int health = hero.stageTimeLimit;
		place(hero, 50, 142, 1, 0);
		place(e, 60, 142, 0, 6);
		fight(w);
		assertEquals("a miss", health, hero.stageTimeLimit);

		e.setStage(3);
		place(e, 30, 142, 1, 6);
		e.nextDelay = 1;
		fight(w);
		assertFalse("the arrow is spent even on a miss", e.isGameOver);
		assertEquals(-100, e.hitPoints);
	}

	@Test
	public void wavesEndByTheirRuleAfterTheirDelayAndReplayOnTimedAndKillStages() {
		GameScreen2 w = stage(1);
		for (BattleController e : w.enemies)
			e.scoreValue = -1;
		w.player.moveDistance = 100;
		assertFalse("rule 0 wants the hero at the right bound", w.advanceWave(0));
		assertTrue(w.flashTimer >= 0);
		w.player.moveDistance = 220;
		for (int i = 1; i <= 40; i++)
			assertFalse(w.advanceWave(0));
		assertTrue(w.advanceWave(0));
		assertEquals(-123, w.scrollX);
		assertEquals(-1, w.flashTimer);
		w.player.scoreValue = 49;
		assertFalse("not while the hero is dying", w.advanceWave(0));
		w.player.scoreValue = 50;

		w.wave = w.waveCount - 1;
		w.enemies[0].isActive = false;
		assertTrue("rule 1 looks at the first enemy alone", w.advanceWave(1));
		assertFalse(w.advanceWave(2));
		for (BattleController e : w.enemies)
			e.isActive = false;
		assertTrue(w.advanceWave(3));
		w.wave = 0;
		w.phaseTicks = 0;
		for (int i = 1; i <= 65; i++)
			assertFalse(w.advanceWave(2));
		assertTrue(w.advanceWave(2));

		GameScreen2 timed = stage(4);
		timed.wave = 3;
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
		w.enemies[0].moveDistance = 0;
		w.enemies[1].moveDistance = 400;
		w.player.moveDistance = -5;
		w.clampPositions();
		assertEquals(10, w.enemies[0].moveDistance);
		assertEquals(384 - 15, w.enemies[1].moveDistance);
		assertEquals(0, w.player.moveDistance);
		w.player.moveDistance = 380;
		w.clampPositions();
		assertEquals(384 - 25, w.player.moveDistance);
	}

	@Test
	public void deadEnemiesBlinkPayAndDropThenTheDropExpires() {
		GameScreen2 w = stage(5);
		BattleController e = w.enemies[0];
		e.stageTimeLimit = 0;
		e.randomWaveType = 2;
		e.moveDistance = 77;
		int y = e.unitY, exp = w.player.rewardAmount;
		boolean blinked = false;
		for (int i = 0; i < 16; i++) {
			GameRunner.call(w, "updateDeaths");
			blinked |= !e.isActive;
		}
		assertTrue(blinked);
		assertEquals(0, e.scoreValue);
		assertEquals(0, w.kills);
		GameRunner.call(w, "updateDeaths");
		assertEquals(exp + e.rewardAmount, w.player.rewardAmount);
		assertEquals("a type-2 death counts", 1, w.kills);
		assertEquals(y - 1000, e.unitY);
		int[] drop = w.pickups[0];
		assertEquals(2, drop[0]);
		assertEquals(77, drop[1]);
		assertEquals(y, drop[2]);
		for (int i = 0; i < 100; i++)
			w.tick();
		assertEquals("expired", 0, drop[0]);

		for (int[] p : w.pickups)
			p[0] = 1;
		BattleController other = w.enemies[1];
		other.stageTimeLimit = 0;
		other.randomWaveType = 3;
		for (int i = 0; i < 17; i++)
			GameRunner.call(w, "updateDeaths");
		for (int[] p : w.pickups)
			assertEquals("no free slot, no drop", 1, p[0]);
	}

	@Test
	public void heroRespawnsAfterFiftyFramesPushingEnemiesAsideUntilTheLastLife() {
		GameScreen2 w = stage(0);
		w.player.unitCount = 100;
		w.enemies[0].moveDistance = 120;
		w.enemies[1].moveDistance = 80;
		w.player.stageTimeLimit = 0;
		for (int i = 0; i < 49; i++)
			GameRunner.call(w, "updateDeaths");
		assertEquals(3, w.livesLeft);
		assertEquals(0, w.player.stageTimeLimit);
		GameRunner.call(w, "updateDeaths");
		assertEquals(2, w.livesLeft);
		assertEquals(50, w.player.scoreValue);
		assertEquals(w.maxHealth, w.player.stageTimeLimit);
		assertEquals(150, w.enemies[0].moveDistance);
		assertEquals(50, w.enemies[1].moveDistance);
		assertFalse(w.finished);

		w.livesLeft = 1;
		w.player.stageTimeLimit = 0;
		for (int i = 0; i < 50; i++)
			GameRunner.call(w, "updateDeaths");
		assertTrue(w.finished);
	}

	@Test
	public void levelsRiseOneAtATimePastEachThreshold() {
		GameScreen2 w = stage(0);
		w.player.rewardAmount = 499;
		GameRunner.call(w, "checkLevelUp");
		assertEquals(0, w.player.enemyCount);
		w.player.rewardAmount = 11000;
		GameRunner.call(w, "checkLevelUp");
		assertEquals(1, w.player.enemyCount);
		for (int i = 0; i < 5; i++)
			GameRunner.call(w, "checkLevelUp");
		assertEquals("11000 passes 10999, the level-3 threshold", 4, w.player.enemyCount);
		assertEquals(180, w.maxHealth);
		assertEquals(2, w.armor);
		assertEquals(13, w.shotChance);
	}
}
