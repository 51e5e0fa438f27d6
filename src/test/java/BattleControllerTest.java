import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stage tables and the phase machine that move every unit. */
public class BattleControllerTest {

	private static BattleController unit(int stage) {
		BattleController c = new BattleController();
		c.setStage(stage);
		return c;
	}

	@Test
	public void stageTablesSetStatsAndAnimationFrames() {
		BattleController troll = unit(5);
		assertEquals(50, troll.stageTimeLimit);
		assertEquals(12, troll.unitSpeed);
		assertEquals(0, troll.stageCountdown);
		assertEquals(100, troll.rewardAmount);
		assertEquals(90, troll.timeOutLimit);
		assertEquals(10, troll.bonusLimit);

		BattleController boss = unit(6);
		int[] attackFrames = { 4, 0, 0, 4, 4 };
		boss.advanceTo(6);
		for (int frame : attackFrames) {
			assertEquals(frame, boss.nextDelay);
			boss.tick();
		}

		BattleController hero = unit(0);
		hero.updatePhase(2);
		int[] walkFrames = { 4, 1, 4 };
		for (int frame : walkFrames) {
			hero.tick();
			assertEquals(frame, hero.nextDelay);
		}
		assertEquals(3 * hero.movePerStep, hero.moveDistance);
	}

	@Test
	public void aPhaseRunsOutItsTimerBeforeTheNextStarts() {
		BattleController c = unit(1);
		c.updatePhase(1);
		assertEquals("idle switches at once, without a step", 1, c.phase);
		assertEquals(0, c.moveDistance);
		c.updatePhase(2);
		assertEquals(1, c.phase);
		c.updatePhase(2);
		assertEquals(2, c.phase);
		assertEquals(-2 * c.movePerStep, c.moveDistance);

		c.updatePhase(7);
		assertEquals("phase 7 cuts in and steps at once", 7, c.phase);
		assertEquals(5, c.phaseTimer);
		assertEquals(3 + c.laneTypes[0], c.nextDelay);
		c.setPhase(8);
		assertEquals("phase 8 is not set", 7, c.phase);
		c.setPhase(10);
		assertEquals(10, c.phaseTimer);
		c.updatePhase(9);
		assertEquals("a stun cuts in too", 9, c.phase);
		assertEquals(4, c.phaseTimer);
	}

	@Test
	public void laneStepsEndAtOnceForEnemiesButFinishForTheHeroAndClamp() {
		BattleController enemy = unit(1);
		enemy.unitY = 142;
		enemy.updatePhase(3);
		enemy.updatePhase(3);
		enemy.updatePhase(0);
		assertEquals(0, enemy.phase);
		assertEquals(140, enemy.unitY);

		BattleController hero = unit(0);
		hero.unitY = 142;
		hero.updatePhase(3);
		hero.updatePhase(3);
		for (int i = 0; i < 5; i++)
			hero.updatePhase(0);
		assertEquals("the hero ends on the next lane", 134, hero.unitY);

		hero.unitY = hero.unitX = 128;
		hero.advanceTo(3);
		hero.tick();
		assertEquals(126, hero.unitY);
		hero.unitY = hero.unitX = 164;
		hero.advanceTo(4);
		hero.tick();
		assertEquals(166, hero.unitY);
	}
}
