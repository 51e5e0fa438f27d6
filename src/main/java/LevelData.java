/**
 * Holds fixed per-stage tables for eight stages, each indexed by stage 0..7. Text arrays give
 * names, titles, objective halves, and seven briefing and outro lines each, with empty strings for
 * unused lines. Numeric arrays give unit types, waves of unit types with matching spawn x values,
 * per-wave bounds and rules, and a per-stage theme, background and goal kind. Waves of one stage
 * line up by index across stageWaveUnits, stageSpawnX, stageLeftBounds, stageRightBounds and
 * stageWaveRules.
 */
public class LevelData {

    /**
     * Matches the eight entries in every per-stage array here.
     */
    public int stageCount = 8;
    public String[] stageNames = {"Stage1", "Stage2", "stage3", "Stage4", "Stage5", "Stage6", "Stage7", "The Final Stage"};
    public String[] stageTitles = {"The Hunting", "The Test", "Actual Combat", "The King", "The March", "Surprising Assault", "Tangled Warfare", "The Destiny"};

    /**
     * Index i pairs objectiveVerbs[i] with objectiveTargets[i]; stage 4 reads "Persevering" then
     * "in 3 minutes".
     */
    public String[] objectiveVerbs = {"Kill all the", "Kill all the", "Kill all the ", "Defeat the", "Persevering", "Kill 13 Forest", "Kill all the ", "Annihilate the"};
    public String[] objectiveTargets = {"enemies", "enemies", "enemies", "Footmen", "in 3 minutes", "Troll Trappers", "enemies", "Blademasters"};

    public String[] briefingLines1 = {"The Rebels are", "You need to", "Destroy the enemy", "Defeat the General", "The enemy starts", "The enemy is ", "Rush into the", "Defeat the "};
    public String[] briefingLines2 = {"attacking the", "recover your", "headquarters on", "and you will give", "another round of", "making a", "heart of enemy ", "Commander-in-chief"};
    public String[] briefingLines3 = {"woods! Take up", "original abilities", "the front line,", "the enemy a great", "battle, and you", "surprising", "position,and use", "and you will "};
    public String[] briefingLines4 = {"your weapons", "and the Elders ask", "and you will", "shock.", "have to hurry up", "assault on your", "your weapons to ", "totally crush the "};
    public String[] briefingLines5 = {"to give them a", "you to receive the", "remove the threat", "", "to support your", "mine. Hurry up! ", "express your rage.", "enemy\u2019s "};
    public String[] briefingLines6 = {"head-on attack!", "test.", "to the woods.", "", "army!", "Don't let them", "", "conspiracy to "};
    public String[] briefingLines7 = {"", "", "", "", "", "occupy it!", "", "start confusion."};

    /**
     * Outros use the same seven-line layout; stage 0's text starts on the third line.
     */
    public String[] outroLines1 = {"", "", "", "", "When you are in", "You have ", "", ""};
    public String[] outroLines2 = {"", "Your abilities are", "", "The King is forced", "fierce fighting,", "successfully ", "Finally you ", "You have conquered"};
    public String[] outroLines3 = {"You have killed", "acknowledged, and", "The coming combat", "to retreat! Your ", "a band of enemy ", "stopped the", "achieve the", "your own fate, and"};
    public String[] outroLines4 = {"all the enemies", "you must go to", "will be", "bravery makes the", "troops are", "assault from the", "victory, but the", "the brand-new"};
    public String[] outroLines5 = {"attacked.", "stop the war.", "thoroughly hard.", "enemy", "sneaking into", "Orcs,but the enemy", "enemy may stage", "daybreak is"};
    public String[] outroLines6 = {"", "", "", "panic-stricken!", "your position\u2026", "will never admit", "a comeback.", "coming\u2026"};
    public String[] outroLines7 = {"", "", "", "", "", "their defeat. ", "", ""};

    /**
     * Story scroll of 28 rows, most padded with spaces to 19 characters.
     */
    public String[] storyText = {"The Woods of Night ", "is peaceful and    ", "quiet. 200 years   ", "ago, the War of    ", "Magic eventually   ", "ended. After that  ", "the Devil Hunter   ", "has been           ", "peacefully living  ", "in the village     ", "inside the Woods.  ", "Suddenly,the alarm ", "is ringing harshly!", "Humans and Orcs,   ", "allying with the   ", "Rebel Night Elves, ", "are attacking the  ", "Woods of Night!    ", "They want to       ", "provoke another    ", "War of Magic! The  ", "Devil Hunter has   ", "to take up his     ", "weapons,to protect ", "the peace of the   ", "Woods of Night and ", "the dignity of the ", "Night Elves\u2026      "};

    public int[] stageThemes = {0, 0, 0, 1, 1, 1, 0, 0};

    /**
     * Lists the distinct unit types in each stage's waves, from 1 to 6; no stage lists type 0.
     */
    public int[][] stageUnitTypes = {{5}, {4, 3, 5}, {2, 4, 5}, {1}, {2, 4, 5}, {2, 5}, {1, 3, 4, 5}, {1, 6}};
    /**
     * Indexed as [stage][wave][slot], holding unit types; stage 6 has six waves, and the final
     * stage has one wave of a type 6 and two type 1.
     */
    public int[][][] stageWaveUnits = {{{5, 5, 5, 5, 5}}, {{5, 5, 5, 4}, {5, 5, 5, 4}, {5, 5, 5, 4}, {5, 5, 5, 4, 4, 3}}, {{4, 4}, {4, 4, 4, 4}, {4, 4, 4, 2}, {4, 4, 2, 2, 5, 5}}, {{1}}, {{2, 2, 4, 4}, {2, 4, 4, 5, 5, 5}, {4, 4, 4, 5, 5, 2, 2}, {4, 4, 4, 5, 5, 2, 2}}, {{2, 2, 2, 2, 5, 5, 5}, {2, 2, 2, 2, 5, 5, 5}}, {{5, 5, 5, 5}, {4, 4, 3, 3}, {3, 3, 3, 5}, {4, 4, 4, 4, 4}, {1, 3, 3}, {1, 1}}, {{6, 1, 1}}};
    /**
     * Same shape as stageWaveUnits, so every wave must have one spawn x per unit; stage 1 wave 3
     * has six units and six x values.
     */
    public int[][][] stageSpawnX = {{{160, 180, 220, 280, 300}}, {{160, 180, 170, 200}, {390, 320, 400, 360}, {560, 600, 700, 670}, {880, 920, 980, 860, 840, 900}}, {{180, 220}, {180, 120, 160, 200}, {190, 130, 150, 210}, {180, 120, 170, 190, 160, 210}}, {{140}}, {{180, 140, 280, 250}, {190, 120, 170, 320, 270, 300}, {160, 240, 280, 260, 190, 280, 320}, {160, 240, 280, 260, 190, 280, 320}}, {{160, 240, 280, 260, 190, 340, 220}, {160, 240, 280, 260, 190, 340, 220}}, {{140, 150, 170, 200}, {380, 340, 420, 470}, {580, 690, 740, 700}, {920, 860, 1000, 940, 980}, {1200, 1180, 1240}, {1400, 1440}}, {{180, 140, 200}}};

    public int[] stageBackgrounds = {1, 4, 4, 1, 4, 2, 6, 1};

    /**
     * Left bound per wave, matching the wave count in stageWaveUnits for that stage.
     */
    public int[][] stageLeftBounds = {{0}, {0, 216, 472, 728}, {0, 0, 0, 0}, {0}, {0, 0, 0, 0}, {0,0}, {0, 216, 472, 744, 984, 1240},{0}};
    /**
     * Right bound per wave; stage 6 has six waves spread from 256 to 1536.
     */
    public int[][] stageRightBounds = {{384}, {256, 512, 768, 1024}, {256, 256, 256, 256}, {256}, {384,384,384,384}, {384, 384}, {256, 512, 784, 1024, 1280, 1536},{300}};
    /**
     * Completion rule per wave, same length as the wave list for each stage.
     */
    public int[][] stageWaveRules = {{2}, {0, 0, 0, 2}, {3, 3, 3, 3}, {1}, {3, 3, 3, 3}, {3, 3}, {0, 0, 0, 0, 0, 2},{1}};

    /**
     * Only stages 4 and 5 have a goal of their own: 1 is timed and 2 counts kills.
     */
    public int[] stageGoalKinds = {0, 0, 0, 0, 1, 2, 0, 0};

}
