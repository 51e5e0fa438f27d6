/**
 * Holds one session's counters and the player unit's position, animation and timer fields, with no
 * methods. lastAction starts at -1, canContinue at true and gameOver at false, and every other
 * field starts at its Java default.
 */
public class SessionState {

    public int score;
    public int lives;
    public int wave;
    public int level;
    public int gold;
    public int kills;
    public int hits;
    public int misses;
    public int combo;
    public int stars;
    public int ammo;
    public int timer;
    public int paused;
    public int selected;
    public int lastAction = -1;

    public int unitType;
    public int direction;
    public int variant;
    public int posX;
    public int drawY;
    public int laneY;
    public int hitCenter;
    public int attackFront;
    public int launchY;
    public int flightStep;
    public int mode;
    public int onesDigit;
    public int tensDigit;
    public int damageTimer;
    public int stunTimer;


    public final int stateNone = 0;
    public final int stateActive = 1;


    public boolean canContinue = true;
    public boolean gameOver = false;
    public boolean active;
    public boolean shotFlying;


    public SessionState() {

    }

}
