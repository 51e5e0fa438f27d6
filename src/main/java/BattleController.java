/*
 * Holds one enemy unit's stats, screen position and animation state, and steps it through numbered
 * phases. setUnitType should run first: it adjusts the offset tables, fills health, attack, speed
 * and ranges, and rolls a drop. updatePhase or advanceTo then pick a phase through setPhase, which
 * sizes phaseTimer from the tables. Each tick reads the current phase's table into variant and
 * moves posX, or laneY and drawY. Phases 0, 1 to 4, 7 and 9 share frameStep and the tick counters,
 * so one phase's progress carries into the next.
 */
import java.util.Random;

/**
 * Drives the enemy side as a small phase machine; tick advances step counters and writes variant
 * for the current phase.
 */
public class BattleController {

    public final int stateIdle = 0;
    public final int stateAdvance = 1;
    public final int stateAttack = 2;
    public final int stateRetreat = 3;
    public final int stateHold = 4;
    public final int stateCharge = 5;
    public final int stateSkirmish = 6;
    public final int stateScout = 7;
    public final int stateSiege = 8;
    public final int stateDefend = 9;
    public final int stateFinal = 10;


    public final int phaseNone = 0;
    public final int phaseFirst = 1;


    final int flagNone = 0;
    final int speedSlow = 3;
    final int speedMedium = 4;
    final int speedFast = 6;
    final int maxUnits = 8;



    public int screenX;
    public int drawY;
    public int laneY;
    public int posX;
    public int centerX;
    public int bodyLeft;
    public int bodyRight;
    public int attackDamage;
    /**
     * Current phase number 0 to 10; in this class only setPhase writes it, and tick switches on
     * it.
     */
    public int phase;
    /**
     * Ticks left before updatePhase accepts a requested phase; setPhase sizes it and updatePhase's
     * last branch counts it down.
     */
    public int phaseTimer;
    public int unitType;
    public int health;
    public int energy;
    public int defense;
    public int attackPower;
    public int experience;
    public int maxRetries;
    public int movePerStep;
    public int facing;
    public int level;
    public int attackFront;
    public int attackBack;
    public int attackRange;
    public int launchY;
    public int flightStep;
    public int kills;
    public int sightRange;
    public int strikeRange;
    public int behavior;
    public int deathTimer;
    public int stunTimer;
    public int damageTens;
    public int damageOnes;
    public int damageTimer = -1;
    public int dropType;
    public int tickCounter;


    public boolean isActive = true;
    public boolean isHit = false;
    public boolean canWalkLeft = true;
    public boolean canWalkRight = true;
    public boolean canStepUp = true;
    public boolean canStepDown = true;
    public boolean shotFlying = false;


    public int behaviorTimer = 0;
    /**
     * Written by tick as a per-phase base plus a table entry: 6 for phases 0 and 9, 4 for phases 1
     * to 4, 0 for phase 6, 3 for phase 7 and 8 for phase 10; negative entries take it below its
     * base.
     */
    public int variant;
    public int mode;


    /**
     * Index into idleFrames, walkFrames or hurtFrames; it stays in 0..1 because every phase that
     * advances it wraps at a two-entry table.
     */
    private int frameStep;
    /**
     * Used by phase 6 only; setPhase does not reset it, so a new attack resumes where the last one
     * stopped.
     */
    private int attackStep;
    /**
     * Cycles 0 up to walkInterval and back across phases 1 to 4; a table step happens only at 0,
     * so with interval 1 every tick steps.
     */
    private int walkTick;
    /**
     * Shared by phases 0, 7 and 9 and not reset by setPhase; with idleInterval 2 a step comes
     * every other tick, so entering phase 7 with idleTick at 1 leaves variant unchanged on the
     * first tick.
     */
    private int idleTick;
    private int attackTick;


    /**
     * These step tables are edited in place by setUnitType, so each call keeps earlier changes unless
     * a new controller is used.
     */
    private Random rng = new Random();
    int[] hurtFrames = {3, 0, 0, 3};
    int[] walkFrames = {0, 1};
    int[] attackFrames = {0, 1, 2, 0};
    int[] idleFrames = {0, 1};
    int[] dyingFrames = {0, 0};
    /**
     * Ticks per table step; setPhase multiplies these by table lengths, so raising one lengthens
     * the matching phases.
     */
    int walkInterval = 1;
    int attackInterval = 1;
    int idleInterval = 2;


    public BattleController() {
    }


    /**
     * Applies step-table tweaks for the unit type, then its stats; types outside 0..6 only get
     * the table tweaks and the random roll.
     */
    public void setUnitType(int unitType) {
        this.unitType = unitType;
        // Starts at the idle base 6 with offset 0, before any tick has run.
        this.variant = 6;
        // Roll is in 0..99 and picks dropType; for type 1, 0..13 gives 6, 14..27 gives 7,
        // 28..41 gives 8, otherwise 0.
        int roll = Math.abs(this.rng.nextInt()) % 100;
        // With type 1's idle entries -6 and -5, phase 0 shows variant 0 then 1, and its walk
        // entries 0 and -4 give 4 then 0.
        if (this.unitType == 0) {
            this.walkFrames[1] = -3;
            this.idleFrames[1] = -6;
            this.dyingFrames[0] = -2;
            this.dyingFrames[0] = -2;
        } else if (this.unitType == 1) {
            this.hurtFrames[0] = -3;
            this.hurtFrames[3] = -3;
            this.walkFrames[1] = -4;
            this.idleFrames[0] = -6;
            this.idleFrames[1] = -5;
        } else if (this.unitType == 2) {
            this.attackFrames[2] = 0;
            this.hurtFrames[0] = -3;
            this.hurtFrames[3] = -3;
            this.walkFrames[0] = -4;
            this.idleFrames[0] = -6;
            this.idleFrames[1] = -6;
        } else if (this.unitType == 3) {
            this.hurtFrames[0] = -3;
            this.hurtFrames[3] = -3;
            this.walkFrames[1] = -4;
            this.idleFrames[0] = -6;
            this.idleFrames[1] = -6;
        } else if (this.unitType == 4) {
            this.attackFrames[2] = 1;
            this.attackFrames[3] = 0;
            this.hurtFrames[0] = -3;
            this.hurtFrames[3] = -3;
            this.walkFrames[0] = -4;
            this.idleFrames[0] = -6;
            this.idleFrames[1] = -6;
        } else if (this.unitType == 5) {
            // Type 5's attack table becomes 0, 1, 0, 1, so phase 6 alternates variant 0 and 1.
            this.attackFrames[2] = 0;
            this.attackFrames[3] = 1;
            this.hurtFrames[0] = -2;
            this.hurtFrames[1] = -3;
            this.hurtFrames[2] = -3;
            this.hurtFrames[3] = -2;
            this.walkFrames[0] = -4;
            this.walkFrames[1] = -3;
            this.idleFrames[0] = -6;
            this.idleFrames[1] = -5;
            this.dyingFrames[0] = -7;
            this.dyingFrames[0] = -7;
        } else if (this.unitType == 6) {
            // On a fresh controller, type 6's phase 7 reads entries 1 and 0 for variant 4 then 3,
            // and phase 6 gives 4, 0, 0, 4.
            this.hurtFrames[0] = 1;
            this.hurtFrames[3] = 1;
            this.idleFrames[0] = -2;
            this.idleFrames[1] = -2;
            this.attackFrames[0] = 4;
            this.attackFrames[1] = 0;
            this.attackFrames[2] = 0;
            this.attackFrames[3] = 4;
        }
        // Type 0 leaves sightRange and strikeRange unchanged, and type 6 leaves dropType
        // unchanged.
        switch (unitType) {
            // Unknown types keep whatever stats the fields already hold.
            default:
                break;

            case 0:
                // Type 0 alone sets facing to 1 and zeroes energy; it also leaves dropType as it
                // was.
                this.health = 100;
                this.energy = 0;
                this.attackPower = 10;
                this.defense = 8;
                this.experience = 0;
                this.maxRetries = 3;
                this.movePerStep = 4;
                this.facing = 1;
                this.level = 0;
                break;

            case 1:
                this.health = 300;
                this.attackPower = 28;
                this.defense = 6;
                this.experience = 2500;
                this.maxRetries = 3;
                this.movePerStep = 2;
                this.facing = 0;
                this.level = 0;
                this.sightRange = 60;
                this.strikeRange = 20;
                if (roll < 14) {
                    this.dropType = 6;
                    break;
                }
                if (roll >= 14 && roll < 28) {
                    this.dropType = 7;
                    break;
                }
                if (roll >= 28 && roll < 42) {
                    this.dropType = 8;
                    break;
                } else {
                    this.dropType = 0;
                }
                break;

            case 2:
                this.health = 110;
                this.attackPower = 18;
                this.defense = 4;
                this.experience = 450;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.facing = 0;
                this.level = 0;
                this.flightStep = 0;
                this.sightRange = 70;
                this.strikeRange = 50;
                // Type 2 maps rolls 0..14 to drop 2 and 15..29 to drop 3, a 15 in 100 chance each.
                if (roll < 15) {
                    this.dropType = 2;
                    break;
                }
                if (roll >= 15 && roll < 30) {
                    this.dropType = 3;
                    break;
                } else {
                    this.dropType = 0;
                }
                break;

            case 3:
                this.health = 150;
                this.attackPower = 18;
                this.defense = 2;
                this.experience = 350;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.facing = 0;
                this.level = 0;
                this.sightRange = 80;
                this.strikeRange = 60;
                // Type 3 splits the roll 40, 40 and 20: 0..39 gives 4, 40..79 gives 5, the rest 0.
                if (roll < 40) {
                    this.dropType = 4;
                    break;
                }
                if (roll >= 40 && roll < 80) {
                    this.dropType = 5;
                    break;
                } else {
                    this.dropType = 0;
                }
                break;

            case 4:
                this.health = 60;
                this.attackPower = 13;
                this.defense = 1;
                this.experience = 250;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.facing = 0;
                this.level = 0;
                this.sightRange = 60;
                this.strikeRange = 15;
                // Types 4 and 5 can only drop 1, at 40 and 30 in 100 respectively.
                if (roll < 40) {
                    this.dropType = 1;
                    break;
                } else {
                    this.dropType = 0;
                }
                break;

            case 5:
                this.health = 50;
                this.attackPower = 12;
                this.defense = 0;
                this.experience = 100;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.facing = 0;
                this.level = 0;
                this.sightRange = 90;
                this.strikeRange = 10;
                if (roll < 30) {
                    this.dropType = 1;
                    break;
                } else {
                    this.dropType = 0;
                }
                break;

            // Type 6 has the widest sightRange, 150, and no drop roll.
            case 6:
                this.health = 1000;
                this.attackPower = 38;
                this.defense = 8;
                this.experience = 20000;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.facing = 0;
                this.level = 0;
                this.sightRange = 150;
                this.strikeRange = 40;
                break;
        }
    }

    /**
     * Leaves idle for any new phase at once, and leaves phases 3 or 4 at once for any type but 0;
     * phases 7, 9 and 10 switch and tick immediately; otherwise the current phase runs until
     * phaseTimer reaches zero.
     */
    public void updatePhase(int newPhase) {
        // Leaving idle does not tick, so the new phase's first step waits for the next call.
        if (this.phase == 0 && newPhase != 0) {
            setPhase(newPhase);
        } else if (this.unitType != 0 && (this.phase == 3 || this.phase == 4) && newPhase != 3 && newPhase != 4) {
            setPhase(newPhase);
        } else if (newPhase == 7 || newPhase == 9 || newPhase == 10) {
            setPhase(newPhase);
            tick();
        } else {
            // Example: in phase 1 with phaseTimer 2, the first call ticks and leaves 1; the second
            // ticks, leaves 0 and applies newPhase in the same call, so posX moves twice by
            // movePerStep.
            if (this.phaseTimer > 0) {
                tick();
                this.phaseTimer--;
            }
            // Also runs when the timer was already zero, such as after setPhase ignored a request
            // for phase 8; from phase 0 with newPhase 0 it restarts the four-tick idle timer.
            if (this.phaseTimer == 0) {
                setPhase(newPhase);
            }
        }
    }

    /**
     * Switches unconditionally and steps at once, skipping the checks updatePhase applies.
     */
    public void advanceTo(int newPhase) {
        setPhase(newPhase);
        tick();
    }

    /**
     * Each phase timer is its step interval times its table length, so it covers one full pass of
     * the table; with walkInterval 1 and two walkFrames, phases 1 and 2 last 2 ticks and phases 3
     * and 4 last 4.
     */
    public void setPhase(int newPhase) {
        switch (newPhase) {
            case 0:
                this.phase = 0;
                // With idleInterval 2 and two idle entries this is 4 ticks, giving two variant
                // steps.
                this.phaseTimer = this.idleInterval * this.idleFrames.length;
                break;

            case 1:
                this.phase = 1;
                this.phaseTimer = this.walkInterval * this.walkFrames.length;
                break;

            case 2:
                this.phase = 2;
                this.phaseTimer = this.walkInterval * this.walkFrames.length;
                break;

            case 3:
                this.phase = 3;
                // Twice the walking length, 4 ticks by default, so a vertical move covers four
                // steps of 2, 8 units in all unless clamped.
                this.phaseTimer = this.walkInterval * this.walkFrames.length * 2;
                break;

            case 4:
                this.phase = 4;
                this.phaseTimer = this.walkInterval * this.walkFrames.length * 2;
                break;

            case 5:
                this.phase = 5;
                // tick has no case for phase 5, so this phase only fills one updatePhase call.
                this.phaseTimer = 1;
                break;

            case 6:
                this.phase = 6;
                this.phaseTimer = this.attackInterval * this.attackFrames.length;
                break;

            case 7:
                this.phase = 7;
                // A fixed 5 ticks; starting from idleTick 0 with idleInterval 2, steps fall on
                // ticks 1, 3 and 5.
                this.phaseTimer = 5;
                break;

            case 9:
                this.phase = 9;
                this.phaseTimer = this.idleInterval * this.idleFrames.length;
                break;

            case 10:
                this.phase = 10;
                // Fixed 10 ticks, during which tick writes the same variant.
                this.phaseTimer = 10;
            // Phase 8 is not handled here, so phase and phaseTimer stay unchanged for it.
            default:
                break;
        }
    }

    public void tick() {
        // Phases 5 and 8 reach the default case, leaving variant and position unchanged.
        switch (this.phase) {
            case 0:
                if (this.idleTick == 0) {
                    // With the initial idleFrames of {0, 1}, variant alternates 6 and 7.
                    this.variant = 6 + this.idleFrames[this.frameStep];
                    this.frameStep++;
                    if (this.frameStep == this.idleFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.idleTick++;
                if (this.idleTick == this.idleInterval) {
                    this.idleTick = 0;
                }
                break;

            case 1:
                if (this.walkTick == 0) {
                    // Walking base is 4, so the default walk entries 0 and 1 give variants 4 and
                    // 5.
                    this.variant = 4 + this.walkFrames[this.frameStep];
                    // The phases share frameStep, so moving between phases resumes part way through
                    // a table instead of starting from zero.
                    this.posX -= this.movePerStep;
                    this.frameStep++;
                    if (this.frameStep == this.walkFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.walkTick++;
                if (this.walkTick == this.walkInterval) {
                    this.walkTick = 0;
                }
                break;

            case 2:
                if (this.walkTick == 0) {
                    this.variant = 4 + this.walkFrames[this.frameStep];
                    // Increases posX where phase 1 decreases it; movePerStep is 0 until
                    // setUnitType sets it, so neither phase moves before that.
                    this.posX += this.movePerStep;
                    this.frameStep++;
                    if (this.frameStep == this.walkFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.walkTick++;
                if (this.walkTick == this.walkInterval) {
                    this.walkTick = 0;
                }
                break;

            case 3:
                if (this.walkTick == 0) {
                    this.variant = 4 + this.walkFrames[this.frameStep];
                    // Phase 3 lowers drawY and laneY by 2 per step and phase 4 raises them,
                    // keeping both equal once a clamp has run.
                    this.drawY -= 2;
                    this.laneY -= 2;
                    this.frameStep++;
                    if (this.frameStep == this.walkFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.walkTick++;
                if (this.walkTick == this.walkInterval) {
                    this.walkTick = 0;
                }
                // Clamps both coordinates to 126 once laneY reaches it, which keeps the diagonal
                // move on a fixed line.
                if (laneY <= 126) {
                    laneY = 126;
                    drawY = 126;
                }
                break;

            case 4:
                if (this.walkTick == 0) {
                    this.variant = 4 + this.walkFrames[this.frameStep];
                    this.drawY += 2;
                    this.laneY += 2;
                    this.frameStep++;
                    if (this.frameStep == this.walkFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.walkTick++;
                if (this.walkTick == this.walkInterval) {
                    this.walkTick = 0;
                }
                // Pairs with the 126 bound of phase 3; laneY 165 steps to 167 and is pulled back
                // to 166.
                if (laneY >= 166) {
                    laneY = 166;
                    drawY = 166;
                }
                break;

            case 6:
                if (this.attackTick == 0) {
                    // Attack base is 0, so the default table gives 0, 1, 2, 0.
                    this.variant = 0 + this.attackFrames[this.attackStep];
                    this.attackStep++;
                    if (this.attackStep == this.attackFrames.length) {
                        this.attackStep = 0;
                    }
                }
                this.attackTick++;
                if (this.attackTick == this.attackInterval) {
                    this.attackTick = 0;
                }
                break;

            case 7:
                if (this.idleTick == 0) {
                    // Reads hurtFrames but wraps at idleFrames.length, so only the first two lane
                    // entries are used.
                    this.variant = 3 + this.hurtFrames[this.frameStep];
                    this.frameStep++;
                    if (this.frameStep == this.idleFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.idleTick++;
                if (this.idleTick == this.idleInterval) {
                    this.idleTick = 0;
                }
                break;

            case 9:
                if (this.idleTick == 0) {
                    // Repeats phase 0's stepping and counters, so switching between the two
                    // continues the same idle cycle.
                    this.variant = 6 + this.idleFrames[this.frameStep];
                    this.frameStep++;
                    if (this.frameStep == this.idleFrames.length) {
                        this.frameStep = 0;
                    }
                }
                this.idleTick++;
                if (this.idleTick == this.idleInterval) {
                    this.idleTick = 0;
                }
                break;

            case 10:
                // Only the first dyingFrames entry is used, so variant stays fixed while the
                // phase lasts.
                this.variant = 8 + this.dyingFrames[0];
                break;

            default:
                break;
        }
    }
}
