/*
 * Tests BattleController alone, with no device running. setUnitType fills a unit's stats and frame
 * tables. updatePhase, setPhase, advanceTo and tick then drive its phase, phase timer, animation
 * variant and position. Each check reads the public fields right after a call, so the order of
 * calls is the order the phase machine sees.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The unit-type tables and the phase machine that move every unit. */
public class BattleControllerTest {

	/**
	 * setUnitType runs before any use, because every stat and frame asserted below comes from that
	 * call.
	 */
	private static BattleController unit(int type) {
		BattleController c = new BattleController();
		c.setUnitType(type);
		return c;
	}

	@Test
	public void typeTablesSetStatsAndAnimationFrames() {
		BattleController troll = unit(5);
		assertEquals(50, troll.health);
		assertEquals(12, troll.attackPower);
		assertEquals(0, troll.defense);
		assertEquals(100, troll.experience);
		assertEquals(90, troll.sightRange);
		assertEquals(10, troll.strikeRange);

		BattleController boss = unit(6);
		int[] attackFrames = { 4, 0, 0, 4, 4 };
		// advanceTo enters phase 6 without a tick, and this loop reads before each tick, giving
		// five variants in turn.
		boss.advanceTo(6);
		for (int frame : attackFrames) {
			assertEquals(frame, boss.variant);
			boss.tick();
		}

		BattleController hero = unit(0);
		// Here each tick comes before its read, unlike the loop above.
		hero.updatePhase(2);
		int[] walkFrames = { 4, 1, 4 };
		for (int frame : walkFrames) {
			hero.tick();
			assertEquals(frame, hero.variant);
		}
		assertEquals(3 * hero.movePerStep, hero.posX);
	}

	@Test
	public void aPhaseRunsOutItsTimerBeforeTheNextStarts() {
		BattleController c = unit(1);
		// A requested phase waits for the running one to end. Idle takes over at once, but the
		// first request for phase 2 is not taken and the second is.
		c.updatePhase(1);
		assertEquals("idle switches at once, without a step", 1, c.phase);
		assertEquals(0, c.posX);
		c.updatePhase(2);
		assertEquals(1, c.phase);
		c.updatePhase(2);
		assertEquals(2, c.phase);
		assertEquals(-2 * c.movePerStep, c.posX);

		// Phase 7 takes over on the first request, with timer 5 and variant 3 plus the first
		// hurtFrames entry.
		c.updatePhase(7);
		assertEquals("phase 7 cuts in and steps at once", 7, c.phase);
		assertEquals(5, c.phaseTimer);
		assertEquals(3 + c.hurtFrames[0], c.variant);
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
		enemy.laneY = 142;
		// Two lane-step requests then phase 0 end the enemy's step at once, 2 up from 142.
		enemy.updatePhase(3);
		enemy.updatePhase(3);
		enemy.updatePhase(0);
		assertEquals(0, enemy.phase);
		assertEquals(140, enemy.laneY);

		BattleController hero = unit(0);
		hero.laneY = 142;
		hero.updatePhase(3);
		hero.updatePhase(3);
		for (int i = 0; i < 5; i++)
			hero.updatePhase(0);
		// The hero's step runs on through the phase-0 requests to 134, 8 up.
		assertEquals("the hero ends on the next lane", 134, hero.laneY);

		// From lanes 128 and 164 a single tick still moves 2, to 126 and 166.
		hero.laneY = hero.drawY = 128;
		hero.advanceTo(3);
		hero.tick();
		assertEquals(126, hero.laneY);
		hero.laneY = hero.drawY = 164;
		hero.advanceTo(4);
		hero.tick();
		assertEquals(166, hero.laneY);
	}
}
