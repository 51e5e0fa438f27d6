import java.util.Random;

/**
 * Drives the enemy side as a small phase machine; tick advances step counters and writes nextDelay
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



    public int unitCount;
    public int unitX;
    public int unitY;
    public int moveDistance;
    public int spawnTimer;
    public int spawnIndex;
    public int spawnGroup;
    public int attackDamage;
    public int phase;
    public int phaseTimer;
    public int stageIndex;
    public int stageTimeLimit;
    public int goldReward;
    public int stageCountdown;
    public int unitSpeed;
    public int rewardAmount;
    public int maxRetries;
    public int movePerStep;
    public int alwaysSpawn;
    public int enemyCount;
    public int hitPoints;
    public int armor;
    public int attackRange;
    public int attackCooldown;
    public int specialCount;
    public int kills;
    public int timeOutLimit;
    public int bonusLimit;
    public int difficultyLevel;
    public int scoreValue;
    public int optionCount;
    public int waveIndex;
    public int lifeCount;
    public int noTarget = -1;
    public int randomWaveType;
    public int tickCounter;


    public boolean isActive = true;
    public boolean isPaused = false;
    public boolean canSpawn = true;
    public boolean canMove = true;
    public boolean canAttack = true;
    public boolean canRetreat = true;
    public boolean isGameOver = false;


    public int currentWave = 0;
    public int nextDelay;
    public int mode;


    private int waveStep;
    private int laneStep;
    private int spawnStep;
    private int cooldownStep;
    private int specialStep;


    /**
     * These step tables are edited in place by setStage, so each call keeps earlier changes unless
     * a new controller is used.
     */
    private Random rng = new Random();
    int[] laneTypes = {3, 0, 0, 3};
    int[] waveTypes = {0, 1};
    int[] laneOrder = {0, 1, 2, 0};
    int[] unitOrder = {0, 1};
    int[] specialOrder = {0, 0};
    int spawnInterval = 1;
    int specialInterval = 1;
    int cooldownInterval = 2;


    public BattleController() {
    }


    /**
     * Applies step-table tweaks for the stage, then stage constants; stages outside 0..6 only get
     * the table tweaks and the random roll.
     */
    public void setStage(int stage) {
        this.stageIndex = stage;
        this.nextDelay = 6;
        // Roll is in 0..99 and picks randomWaveType; for stage 1, 0..13 gives 6, 14..27 gives 7,
        // 28..41 gives 8, otherwise 0.
        int roll = Math.abs(this.rng.nextInt()) % 0x64;
        if (this.stageIndex == 0) {
            this.waveTypes[1] = -3;
            this.unitOrder[1] = -6;
            this.specialOrder[0] = -2;
            this.specialOrder[0] = -2;
        } else if (this.stageIndex == 1) {
            this.laneTypes[0] = -3;
            this.laneTypes[3] = -3;
            this.waveTypes[1] = -4;
            this.unitOrder[0] = -6;
            this.unitOrder[1] = -5;
        } else if (this.stageIndex == 2) {
            this.laneOrder[2] = 0;
            this.laneTypes[0] = -3;
            this.laneTypes[3] = -3;
            this.waveTypes[0] = -4;
            this.unitOrder[0] = -6;
            this.unitOrder[1] = -6;
        } else if (this.stageIndex == 3) {
            this.laneTypes[0] = -3;
            this.laneTypes[3] = -3;
            this.waveTypes[1] = -4;
            this.unitOrder[0] = -6;
            this.unitOrder[1] = -6;
        } else if (this.stageIndex == 4) {
            this.laneOrder[2] = 1;
            this.laneOrder[3] = 0;
            this.laneTypes[0] = -3;
            this.laneTypes[3] = -3;
            this.waveTypes[0] = -4;
            this.unitOrder[0] = -6;
            this.unitOrder[1] = -6;
        } else if (this.stageIndex == 5) {
            this.laneOrder[2] = 0;
            this.laneOrder[3] = 1;
            this.laneTypes[0] = -2;
            this.laneTypes[1] = -3;
            this.laneTypes[2] = -3;
            this.laneTypes[3] = -2;
            this.waveTypes[0] = -4;
            this.waveTypes[1] = -3;
            this.unitOrder[0] = -6;
            this.unitOrder[1] = -5;
            this.specialOrder[0] = -7;
            this.specialOrder[0] = -7;
        } else if (this.stageIndex == 6) {
            this.laneTypes[0] = 1;
            this.laneTypes[3] = 1;
            this.unitOrder[0] = -2;
            this.unitOrder[1] = -2;
            this.laneOrder[0] = 4;
            this.laneOrder[1] = 0;
            this.laneOrder[2] = 0;
            this.laneOrder[3] = 4;
        }
        // Stage 0 leaves timeOutLimit and bonusLimit unchanged, and stage 6 leaves randomWaveType
        // unchanged.
        switch (stage) {
            default:
                break;

            case 0:
                this.stageTimeLimit = 100;
                this.goldReward = 0;
                this.unitSpeed = 10;
                this.stageCountdown = 8;
                this.rewardAmount = 0;
                this.maxRetries = 3;
                this.movePerStep = 4;
                this.alwaysSpawn = 1;
                this.enemyCount = 0;
                break;

            case 1:
                this.stageTimeLimit = 300;
                this.unitSpeed = 28;
                this.stageCountdown = 6;
                this.rewardAmount = 2500;
                this.maxRetries = 3;
                this.movePerStep = 2;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.timeOutLimit = 60;
                this.bonusLimit = 20;
                if (roll < 14) {
                    this.randomWaveType = 6;
                    break;
                }
                if (roll >= 14 && roll < 28) {
                    this.randomWaveType = 7;
                    break;
                }
                if (roll >= 28 && roll < 42) {
                    this.randomWaveType = 8;
                    break;
                } else {
                    this.randomWaveType = 0;
                }
                break;

            case 2:
                this.stageTimeLimit = 110;
                this.unitSpeed = 18;
                this.stageCountdown = 4;
                this.rewardAmount = 450;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.specialCount = 0;
                this.timeOutLimit = 70;
                this.bonusLimit = 50;
                if (roll < 15) {
                    this.randomWaveType = 2;
                    break;
                }
                if (roll >= 15 && roll < 30) {
                    this.randomWaveType = 3;
                    break;
                } else {
                    this.randomWaveType = 0;
                }
                break;

            case 3:
                this.stageTimeLimit = 150;
                this.unitSpeed = 18;
                this.stageCountdown = 2;
                this.rewardAmount = 350;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.timeOutLimit = 80;
                this.bonusLimit = 60;
                if (roll < 40) {
                    this.randomWaveType = 4;
                    break;
                }
                if (roll >= 40 && roll < 80) {
                    this.randomWaveType = 5;
                    break;
                } else {
                    this.randomWaveType = 0;
                }
                break;

            case 4:
                this.stageTimeLimit = 60;
                this.unitSpeed = 13;
                this.stageCountdown = 1;
                this.rewardAmount = 250;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.timeOutLimit = 60;
                this.bonusLimit = 15;
                if (roll < 40) {
                    this.randomWaveType = 1;
                    break;
                } else {
                    this.randomWaveType = 0;
                }
                break;

            case 5:
                this.stageTimeLimit = 50;
                this.unitSpeed = 12;
                this.stageCountdown = 0;
                this.rewardAmount = 100;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.timeOutLimit = 90;
                this.bonusLimit = 10;
                if (roll < 30) {
                    this.randomWaveType = 1;
                    break;
                } else {
                    this.randomWaveType = 0;
                }
                break;

            case 6:
                this.stageTimeLimit = 1000;
                this.unitSpeed = 38;
                this.stageCountdown = 8;
                this.rewardAmount = 20000;
                this.maxRetries = 3;
                this.movePerStep = 3;
                this.alwaysSpawn = 0;
                this.enemyCount = 0;
                this.timeOutLimit = 150;
                this.bonusLimit = 40;
                break;
        }
        return;
    }

    /**
     * Leaves idle for any new phase at once, and leaves phases 3 or 4 at once outside stage 0;
     * phases 7, 9 and 10 switch and tick immediately; otherwise the current phase runs until
     * phaseTimer reaches zero.
     */
    public void updatePhase(int newPhase) {
        if (this.phase == 0 && newPhase != 0) {
            setPhase(newPhase);
        } else if (this.stageIndex != 0 && (this.phase == 3 || this.phase == 4) && newPhase != 3 && newPhase != 4) {
            setPhase(newPhase);
        } else if (newPhase == 7 || newPhase == 9 || newPhase == 10) {
            setPhase(newPhase);
            tick();
        } else {
            // A timer already at zero means the switch happens in the same call without a tick.
            if (this.phaseTimer > 0) {
                tick();
                this.phaseTimer--;
            }
            if (this.phaseTimer == 0) {
                setPhase(newPhase);
            }
        }
    }

    /**
     * Switches and ticks in one call, with no check of the current phase.
     */
    public void advanceTo(int newPhase) {
        setPhase(newPhase);
        tick();
    }

    /**
     * Each phase timer is its step interval times its table length, so it covers one full pass of
     * the table; with spawnInterval 1 and two waveTypes, phases 1 and 2 last 2 ticks and phases 3
     * and 4 last 4.
     */
    public void setPhase(int newPhase) {
        switch (newPhase) {
            case 0:
                this.phase = 0;
                this.phaseTimer = this.cooldownInterval * this.unitOrder.length;
                break;

            case 1:
                this.phase = 1;
                this.phaseTimer = this.spawnInterval * this.waveTypes.length;
                break;

            case 2:
                this.phase = 2;
                this.phaseTimer = this.spawnInterval * this.waveTypes.length;
                break;

            case 3:
                this.phase = 3;
                this.phaseTimer = this.spawnInterval * this.waveTypes.length * 2;
                break;

            case 4:
                this.phase = 4;
                this.phaseTimer = this.spawnInterval * this.waveTypes.length * 2;
                break;

            case 5:
                this.phase = 5;
                this.phaseTimer = 1;
                break;

            case 6:
                this.phase = 6;
                this.phaseTimer = this.specialInterval * this.laneOrder.length;
                break;

            case 7:
                this.phase = 7;
                this.phaseTimer = 5;
                break;

            case 9:
                this.phase = 9;
                this.phaseTimer = this.cooldownInterval * this.unitOrder.length;
                break;

            // Falls through into default, which only breaks, so phase 10 still gets timer 10.
            case 10:
                this.phase = 10;
                this.phaseTimer = 10;
            // Phase 8 is not handled here, so phase and phaseTimer stay unchanged for it.
            default:
                break;
        }
        return;
    }

    /**
     * Every phase reads its table at its step index and wraps the index at the table length; the
     * step counter advances once per interval.
     */
    public void tick() {
        switch (this.phase) {
            case 0:
                if (this.cooldownStep == 0) {
                    // With the initial unitOrder of {0, 1}, nextDelay alternates 6 and 7.
                    this.nextDelay = 6 + this.unitOrder[this.waveStep];
                    this.waveStep++;
                    if (this.waveStep == this.unitOrder.length) {
                        this.waveStep = 0;
                    }
                }
                this.cooldownStep++;
                if (this.cooldownStep == this.cooldownInterval) {
                    this.cooldownStep = 0;
                }
                break;

            case 1:
                if (this.spawnStep == 0) {
                    this.nextDelay = 4 + this.waveTypes[this.waveStep];
                    // The phases share waveStep, so moving between phases resumes part way through
                    // a table instead of starting from zero.
                    this.moveDistance -= this.movePerStep;
                    this.waveStep++;
                    if (this.waveStep == this.waveTypes.length) {
                        this.waveStep = 0;
                    }
                }
                this.spawnStep++;
                if (this.spawnStep == this.spawnInterval) {
                    this.spawnStep = 0;
                }
                break;

            case 2:
                if (this.spawnStep == 0) {
                    this.nextDelay = 4 + this.waveTypes[this.waveStep];
                    this.moveDistance += this.movePerStep;
                    this.waveStep++;
                    if (this.waveStep == this.waveTypes.length) {
                        this.waveStep = 0;
                    }
                }
                this.spawnStep++;
                if (this.spawnStep == this.spawnInterval) {
                    this.spawnStep = 0;
                }
                break;

            case 3:
                if (this.spawnStep == 0) {
                    this.nextDelay = 4 + this.waveTypes[this.waveStep];
                    this.unitX -= 2;
                    this.unitY -= 2;
                    this.waveStep++;
                    if (this.waveStep == this.waveTypes.length) {
                        this.waveStep = 0;
                    }
                }
                this.spawnStep++;
                if (this.spawnStep == this.spawnInterval) {
                    this.spawnStep = 0;
                }
                // Clamps both coordinates to 126 once unitY reaches it, which keeps the diagonal
                // move on a fixed line.
                if (unitY <= 126) {
                    unitY = 126;
                    unitX = 126;
                }
                break;

            case 4:
                if (this.spawnStep == 0) {
                    this.nextDelay = 4 + this.waveTypes[this.waveStep];
                    this.unitX += 2;
                    this.unitY += 2;
                    this.waveStep++;
                    if (this.waveStep == this.waveTypes.length) {
                        this.waveStep = 0;
                    }
                }
                this.spawnStep++;
                if (this.spawnStep == this.spawnInterval) {
                    this.spawnStep = 0;
                }
                // Upper bound mirrors phase 3: both coordinates clamp to 166.
                if (unitY >= 166) {
                    unitY = 166;
                    unitX = 166;
                }
                break;

            case 6:
                if (this.specialStep == 0) {
                    this.nextDelay = 0 + this.laneOrder[this.laneStep];
                    this.laneStep++;
                    if (this.laneStep == this.laneOrder.length) {
                        this.laneStep = 0;
                    }
                }
                this.specialStep++;
                if (this.specialStep == this.specialInterval) {
                    this.specialStep = 0;
                }
                break;

            case 7:
                if (this.cooldownStep == 0) {
                    // Reads laneTypes but wraps at unitOrder.length, so only the first two lane
                    // entries are used.
                    this.nextDelay = 3 + this.laneTypes[this.waveStep];
                    this.waveStep++;
                    if (this.waveStep == this.unitOrder.length) {
                        this.waveStep = 0;
                    }
                }
                this.cooldownStep++;
                if (this.cooldownStep == this.cooldownInterval) {
                    this.cooldownStep = 0;
                }
                break;

            case 9:
                if (this.cooldownStep == 0) {
                    this.nextDelay = 6 + this.unitOrder[this.waveStep];
                    this.waveStep++;
                    if (this.waveStep == this.unitOrder.length) {
                        this.waveStep = 0;
                    }
                }
                this.cooldownStep++;
                if (this.cooldownStep == this.cooldownInterval) {
                    this.cooldownStep = 0;
                }
                break;

            case 10:
                // Only the first specialOrder entry is used, so nextDelay stays fixed while the
                // phase lasts.
                this.nextDelay = 8 + this.specialOrder[0];
                break;

            default:
                break;
        }
        return;
    }
}
