/*
 * Runs one stage of a lane-based fighting game on a fixed 176×208 canvas, where update advances a
 * frame and paint draws it. update loads a stage from LevelData when blackout is set, then runs
 * enemy AI, hitboxes and collisions, position clamping, levelling, deaths, wave progress and
 * timers, always in that order. The player and the enemies are BattleController objects whose
 * fields carry the game state. syncCells copies them into SessionState cells, and sortCells orders
 * those cells by lane so paint draws back to front. Each sprite frame is cut from a strip by
 * clipping to the frame rectangle and shifting the image by the per-type tables below, and all
 * images come from numbered PNG resources through loadImage.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen2 {
	
	LevelData levelData;
	/**
	 * The player's unit, whose fields take their meaning from how this class uses them.
	 * moveDistance is world x and unitY the lane y. stageTimeLimit is health, goldReward is
	 * energy, enemyCount is the level and rewardAmount is experience. scoreValue is 50 while alive
	 * and runs a death countdown below that.
	 */
	BattleController player;
	
	/**
	 * Divisors for the two HUD bars. maxHealth also caps healing and is the health restored on
	 * respawn, and checkLevelUp raises it. maxEnergy stays 100, which matches the goldReward cap.
	 */
	int maxHealth, maxEnergy;
	private final int screenWidth = 176;
	private final int screenHeight= 208;	
	
	
	/**
	 * blackout makes paint draw only black and makes the next update call loadStage. finished is
	 * set when the last life is spent, and levelComplete is set when the outro of stage 7 ends.
	 */
	public boolean blackout=true, finished=false, paused=false, levelComplete=false;
	/**
	 * hasBonus turns on extra type-6 overlays. hitSpecial is cleared at the start of every
	 * moveEnemies and is set only when a type-6 enemy lands a hit while hasBonus holds, so paint
	 * sees it until the next update.
	 */
	boolean hasBonus=false, hitSpecial=false;
	
	Image backdrop;
	Image scrollTile;
	/**
	 * Per-unit-type image strips indexed by type 0..6, with spritesRight used for facing 1 and
	 * spritesLeft for facing 0. Only the stage's loadList types plus type 0 are loaded, and
	 * advancePhase drops both arrays at stage end.
	 */
	Image[] spritesRight;
	Image[] spritesLeft;
	Image sheet, shellImage, burstImage;
	
	
	
	/**
	 * Source offset of each frame inside its strip, with rows for unit type 0..6 and columns for
	 * variant 0..8. paint clips to the frame's width×height at the target spot and draws the strip
	 * shifted back by these offsets, so only that frame shows through. offsetY is a byte table, so
	 * its entries must stay within -128..127.
	 */
	int[][] offsetX ={{     0, 24, 52, 92, 136,   24,  113,   0, 113},
			{    0, 21, 44, 65,  91,    0,    0,  21, 112},
			{    0, 23,  0, 54,   0,   72,    0,   0,  99},
			{    0, 13, 32, 56,  69,    0,    0,   0,  87},  
			{    0, 16,  0, 38,   0,   51,    0,   0,  67},
			{    0, 14,  0, 14,   0,   14,    0,  14,   0},
			{    0,  0,  0, 48,  45,    0,    0,   0,   0}
	};
	
	byte[][] offsetY ={   {  0,  9,  7,  0,  7,  9,   0,   0,  0},
			{  0,  0, 10,  4,  4,  0,   0,   0, 24},
			{  1,  2,  1,  0,  1,  1,   1,   1, 17},
			{  0,  0,  0,  3,  4,  0,   0,   0, 22},
			{  2,  3,  2,  0,  3,  3,   2,   2, 16},  
			{  0,  0,  0,  0,  0,  0,   0,   0,  0},
			{ 19, 19, 97, 13, 92, 97,  97,  97, 82}
	};
	
	/**
	 * Frame width per type and variant. It sets the clip width, the centre (width>>1), the
	 * mirrored left edge of facing-0 sprites and the front edge of attack boxes.
	 */
	byte[][] widths  ={{24, 28, 35, 21, 27,  1, 23,  1,  1},
			{21, 23, 21, 26, 21,  1,  1,  1, 30},
			{23, 31,  1, 18,  1, 27,  1,  1, 26},
			{13, 19, 24, 13, 18,  1,  1,  1, 28},  
			{16, 22,  1, 13,  1, 16,  1,  1, 23},
			{14, 16,  1,  1,  1,  1,  1,  1,  1},
			{48,  1,  1, 47, 45, 45,  1,  1, 51}
	};
	
	/**
	 * Frame height per type and variant. paint rests the frame's bottom on the cell's drawY and
	 * stacks damage digits and stun icons above its top.
	 */
	byte[][] heights ={    {31, 22, 24, 31, 24,  1, 31,  1,  1},
			{35, 35, 25, 31, 31,  1,  1,  1, 11},
			{25, 24,  1, 26,  1, 25,  1,  1,  9},
			{31, 31, 31, 28, 27,  1,  1,  1,  9},  
			{21, 20,  1, 23,  1, 20,  1,  1,  7},
			{17, 17,  1,  1,  1,  1,  1,  1,  1},
			{41,  1,  1, 47, 50, 45,  1,  1, 11}
	};
	
	/**
	 * Distance from a sprite's back edge to the start of its hit span. updateHitboxes adds it for
	 * facing 1 and subtracts it from the mirrored edge for facing 0. The player's attack back edge
	 * also uses row 0.
	 */
	byte[][] hitboxX =    {
			{ 4,  7,  6,  3,  9,  7,  5,  4,  5},
			{ 3,  5,  2,  8,  7,  3,  3,  5,  0},
			{ 9,  6,  9,  2,  9,  9,  9,  9,  0},
			{ 3,  7,  8,  2,  4,  3,  3,  3,  0},  
			{ 0,  0,  0,  0,  0,  0,  0,  0,  0},
			{ 0,  0,  0,  0,  0,  0,  0,  0,  0},
			{20, 20,  6,  4,  0,  6,  6,  6,  0}
	};
	
	/**
	 * Distance from the back edge to the far end of the hit span, which is also the back edge of
	 * melee attack boxes. Example: the player at x 30, variant 0, facing 1 has a span of 34 to 50
	 * and a centre of 30+24/2=42.
	 */
	byte[][] hitboxY =    {
			{20, 26, 31, 20, 24, 26, 22, 20, 22},
			{18, 20, 16, 23, 24, 18, 18, 10, 30},
			{22, 25, 22, 18, 22, 24, 22, 22, 26},
			{10, 18, 20, 12, 14, 10, 10, 10, 28},  
			{16, 22, 16, 13, 16, 16, 16, 16, 23},
			{14, 17, 14, 17, 14, 17, 14, 17, 14},
			{37, 37, 22, 19, 15, 22, 22, 22, 51}
	};
	
	/**
	 * Mirror width per type: a facing-0 sprite is right-aligned to posX plus this value, so its
	 * left edge is posX+base-width. Example: type 0, variant 0 at posX 30 gives 30+23-24 = 29.
	 */
	byte[] baseOffsets = {23, 21, 23, 13, 16, 14, 45};
	/**
	 * Lane baselines set 8 px apart. Spawning and lane snapping use only the first five, while
	 * lockedLaneY accepts all six.
	 */
	int[] laneYs =     {126, 134, 142, 150, 158, 166};
	
	/**
	 * Behaviour table for updateEnemies. The row is stageIndex-1, so enemies need a stageIndex of
	 * 1..6, and the column is a random 0..9. Each value is the next difficultyLevel: 1 closes in,
	 * 2 holds distance and 4 moves at random. Example: stageIndex 4 with roll 5 reads row 3,
	 * column 5, which gives 4.
	 */
	byte[][] behaviorTable = {               
			{1, 1, 1, 1, 2, 2, 2, 2, 4, 4},
			{1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
			{1, 1, 1, 2, 2, 2, 4, 4, 4, 4},
			{1, 1, 1, 2, 2, 4, 4, 4, 4, 4},  
			{1, 1, 2, 2, 2, 4, 4, 4, 4, 4},
			{1, 1, 1, 1, 1, 2, 2, 2, 2, 2} 
	};
	
	/**
	 * Level-up burst frames stored as source x, source y, width and height. paint picks the row by
	 * (bombCounter/3)%3: counts 20..18 give row 0, 17..15 give row 2 and 14..12 give row 1.
	 */
	byte[][] bombOffsets = {            
			{ 0, 18, 30, 23},
			{30,  0, 29, 41},
			{59,  8, 28, 33}
	};
	
	/**
	 * Stun-icon source x and width for facing-0 cells, picked by cooldown%2. The other two columns
	 * are not read.
	 */
	byte[][] retreatOffsets = {            
			{102, 16, 15, 13},
			{116, 16, 12, 13}
	};
	
	/**
	 * Two frames of the shellImage indicator, stored as source x, source y, width and height.
	 * (flashTimer/4)%2 switches between them every four counts.
	 */
	byte[][] gunOffsets = {           
			{  0, 0, 21, 18},
			{ 21, 0, 28, 18}
	};
	
	/**
	 * The current wave's enemies. loadStage and loadWave replace the whole array.
	 */
	BattleController[] enemies;
	/**
	 * Draw list with one cell per enemy plus the player in the last slot. syncCells refills it and
	 * sortCells reorders it by lane.
	 */
	SessionState[] cells;
	
	
	/**
	 * scrollX is the camera offset added to every world x. loadStage resets it to 0, and after
	 * that it only decreases while advanceWave scrolls to the next wave's area. scrollY is the y
	 * of the tile row. viewWidth and viewHeight size only the red hit flash.
	 */
	int scrollX, scrollY, viewWidth, viewHeight;
	/**
	 * Power-up state read by paint and combat. Slot 1 holds 2 or 3, slot 2 holds 4 or 5 and slot 3
	 * holds 6, 7 or 8. Slot 3 at 6 regenerates health in tick, and at 7 it heals on each hit.
	 */
	int[] powerSlots;
	
	/**
	 * checkLevelUp rewrites all of these. missChance is the roll an enemy hit must beat,
	 * shotChance is the stun chance on player hits and armor is the aura damage dealt in tick.
	 */
	int missChance=10,armor=0,shotChance=3,nextThreshold=0;
	public int stage=0, wave=0;
	/**
	 * livesLeft counts the current life, so the HUD shows livesLeft-1 spares. bombCounter runs the
	 * level-up burst down from 20, one step for each painted type-0 cell.
	 */
	int livesLeft = 3,bombCounter=0;
	/**
	 * Last exact lane the player stood on. It is kept while the player is between lanes, so
	 * enemies keep chasing a real lane.
	 */
	int lockedLaneY;
	/**
	 * bannerTimer drives the stage banner down from 40 in paint, and phase counts outro frames up
	 * to 70. phaseTicks delays a wave change, and reload counts player hits toward the charged
	 * hit. flashTimer stays at -1 except while the wave-clear indicator runs.
	 */
	int bannerTimer=40,phase=0,phaseTicks,reload=5,extraCount=0,flashTimer=-1;
	/**
	 * flashFrames drives the red hit flash downward in paint. messageTimer shows message1..3 while
	 * it is 0..19, and tick steps it.
	 */
	public int flashFrames,messageTimer=-1;
	public String message1, message2, message3;
	/**
	 * kills counts type-2 enemies that finished dying, for kill-count stages. tickCounter counts
	 * updates since the stage loaded.
	 */
	int kills=0,tickCounter;
	String introLine1,introHighlight,introLine2,introLine3,creditLine1,creditLine2,creditLine3,creditLine4,creditLine5,creditLine6,creditLine7, endLine1, endLine2, endLine3, endLine4, endLine5, endLine6, endLine7;
	int theme;
	int[] loadList;
	int[][] enemyTypes;
	int[][] spawnX;
	int waveCount;
	/**
	 * Right and left world bounds for each wave. They clamp every unit and set where the camera
	 * scrolls for the next wave.
	 */
	int[] levelRight;
	int[] levelLeft;
	/**
	 * Completion rule for each wave, passed to advanceWave. waveFlags[0]==0 also decides whether
	 * the stage loads shellImage.
	 */
	int[] waveFlags;
	/**
	 * 0 ends the stage after its last wave, 1 after 1840 ticks and 2 after 13 kills. Kinds 1 and 2
	 * also make loadWave replay waves.
	 */
	int phaseKind;
	/**
	 * Up to 15 dropped pickups, each stored as {type, world x, lane y, ticks left}. A type of 0
	 * marks a free slot.
	 */
	int[][] pickups;
	
	
	
	private Random random;
	
	/**
	 * Builds the player and loads the shared sheets; no stage is loaded until the first update
	 * sees blackout. u and v become viewWidth and viewHeight.
	 */
	public GameScreen2(int u, int v)
	{
		random = new Random();
	
		System.gc();
		Thread.yield();
	
    	 player=new BattleController();
    	 player.setStage(0);
	     // maxHealth is read from the health that setStage gave, so it has to come after setStage.
	     maxHealth=player.stageTimeLimit; maxEnergy=100;
	
	    // unitCount is the screen x that respawn uses to push enemies aside, and unitX is the draw
	    // baseline.
	    player.unitCount=16; player.unitX=142; player.unitY=142;
	    player.moveDistance=16; player.attackDamage=0;
	    
	    
	    
	    viewWidth = u; viewHeight = v;
	    
	    wave=0;
	    	 
  	    // 50 marks the player as alive. updateDeaths counts it down on death, and the collision
  	    // code checks for exactly 50.
  	    player.scoreValue=50; 
  	    
  	    
  	    powerSlots = new int[4];
  	    
  	  // Rows start zeroed, so every slot starts free.
  	  pickups=new int[15][4];
  	    
  	    System.gc();

  	   loadSheets();

  	  System.gc();
  	  
  	blackout=true; finished=false; paused=false; levelComplete=false;
  
  		
	}

/**
 * Draws one frame: the world layer of background, indicator, pickups and cells first, then the
 * HUD, banner and outro curtain on top. It also steps flashFrames, bombCounter and bannerTimer, so
 * the paint rate sets the speed of those effects.
 */
void paint(Graphics g)
{
	if (blackout)
	{
		g.setColor(0x000000); 
		g.fillRect(0,0,screenWidth,screenHeight);
	}	
	
	else if (! blackout)
	{
		// Only themes 0 and 1 get a colour here; the band covers y 10..79 above the backdrop.
		if (theme==0)
		{
			g.setColor(0xfff9eb); 
			g.fillRect(0,10,screenWidth,70);
		}
		else if (theme==1)
		{
			g.setColor(0x202e7d); 
			g.fillRect(0,10,screenWidth,70);
		}
		
		g.drawImage(backdrop,3,70+10,20|Graphics.TOP);
		// Two copies of the tile cover the view. With scrollX <= 0, Java's % puts the first copy
		// in (-width, 0] and the second copy fills the rest. Example: width 176 and scrollX -200
		// draw at -24 and 152.
		g.drawImage(scrollTile,scrollX%scrollTile.getWidth(),scrollY,20|Graphics.TOP);
		g.drawImage(scrollTile,(scrollX%scrollTile.getWidth())+scrollTile.getWidth(),scrollY,20|Graphics.TOP);
		
		// The red bands match counts 20..19, 16..15, 12..11, 8..7 and 4..3, so the flash shows two
		// red frames and then two clear ones.
		if (flashFrames >=0) flashFrames-=1;
		
		// blinking red screen after a hit
		if (flashFrames<=20 && flashFrames>18 || flashFrames<=16 && flashFrames>14 ||
				flashFrames<=12 && flashFrames>10 || flashFrames<=8 && flashFrames>6 || flashFrames<=4 && flashFrames>2)
		{ g.setColor(0xbe1616);
		  	g.fillRect(0,0,viewWidth,viewHeight);
		}
		// Drawn at a fixed screen spot above y 40 while advanceWave is counting flashTimer.
		if (flashTimer>=0)
		{
			g.setClip(130, 40-gunOffsets[(flashTimer/4)%2][3], gunOffsets[(flashTimer/4)%2][2], gunOffsets[(flashTimer/4)%2][3]);
			g.drawImage(shellImage, 130-gunOffsets[(flashTimer/4)%2][0], 40-gunOffsets[(flashTimer/4)%2][3]-gunOffsets[(flashTimer/4)%2][1], 20|Graphics.TOP);
		}
		
		// Each active pickup draws a 19×14 icon with its bottom on its lane y, shifted by the
		// camera.
		for (int i=0; i<pickups.length; i++)
			if (pickups[i][0]>0)	
			{	g.setClip(pickups[i][1]+scrollX, pickups[i][2]-14,19,14);
				g.drawImage(sheet, pickups[i][1]+scrollX-109, pickups[i][2]-14-29,20|Graphics.TOP);
			}
		
		g.setClip(0,0,screenWidth,screenHeight);
		

		// Cells are sorted by laneY, so higher lanes draw first and nearer ones overlap them.
		// Within a lane the player comes last in the list and draws over enemies.
		for (int i=0; i<cells.length; i++)
		{
			// Facing 1 uses spritesRight with posX as the left edge, while the facing-0 branch
			// mirrors placement through baseOffsets. Inactive cells, such as blinking or dead
			// units, draw nothing.
			if (cells[i].direction==1 && cells[i].active==true)
			{
				
				// Shadow: an 18×5 patch whose bottom sits 2 px below the lane.
				g.setClip(cells[i].posX+scrollX,cells[i].laneY+2-5,18,5);
				g.drawImage(sheet,cells[i].posX+scrollX-75,cells[i].laneY+2-5-29,20|Graphics.TOP);

				 // These overlays key on unit type 0, the row the player's tables use, and they
				 // use the player's coordinates rather than the cell's.
				 if (cells[i].unitType==0 && powerSlots[1]==2)
				{
						g.setClip(cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9-16,20|Graphics.TOP);
				}
				 if (cells[i].unitType==0 && powerSlots[1]==3)
					{
							g.setClip(cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9,37,9);
							g.drawImage(sheet,cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9-25,20|Graphics.TOP);
					}
				 
				// Type-6 ground effect, placed from the start of its hit span.
				if (cells[i].unitType==6 && cells[i].active==true)
				{
					g.setClip(cells[i].posX+scrollX+hitboxX[6][cells[i].variant]-15,
							cells[i].laneY+5-11,48,11);
					g.drawImage(spritesRight[6],cells[i].posX+scrollX+hitboxX[6][cells[i].variant]-15-44,
							cells[i].laneY+5-11,20|Graphics.TOP);
				}
					// body sprite
					g.setClip(cells[i].posX+scrollX,   // draw x
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant],  // draw y
							widths[cells[i].unitType][cells[i].variant], heights[cells[i].unitType][cells[i].variant]);  // w,h
					// The clip is the frame rectangle with its bottom at drawY. Shifting the strip
					// by offsetX and offsetY lines the wanted frame up with that clip.
					g.drawImage(spritesRight[cells[i].unitType],  // Image
							(cells[i].posX+scrollX) - offsetX[cells[i].unitType][cells[i].variant],  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant])  // y
							- offsetY[cells[i].unitType][cells[i].variant],
							20|Graphics.TOP);
				
				// damage number
				if (cells[i].hitTimer > 0)
				{
				
					// The number rises one pixel per tick because the y adds hitTimer-5 while
					// hitTimer falls from 5. Digits are 3×5 glyphs taken at sheet x 55+3*digit.
					// The tens digit sits 4 px left of the ones digit and is skipped when it is
					// zero.
					if (cells[i].tensDigit>0)	
					{ 
						g.setClip(cells[i].hitCenter+scrollX-1-3,   // draw x
								cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5,  // draw y
								3, 5);  // w,h
						g.drawImage(sheet,  // Image
								(cells[i].hitCenter+scrollX-1-3-(3*cells[i].tensDigit)-55),  // x
								(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5)-35,
								20|Graphics.TOP);
					}
						
					g.setClip(cells[i].hitCenter+scrollX,   // draw x
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5,  // draw y
							3, 5);  // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-(3*cells[i].onesDigit))-55,  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5)-35,
							20|Graphics.TOP);
				}
				
				// Stun icon shown while cooldown counts down. cooldown%2 flips both the 13×13
				// frame and a 13 px shift of the clip, so the icon alternates position.
				if (cells[i].cooldown>0 && cells[i].active==true)
				{
					g.setClip(cells[i].hitCenter+scrollX-6-(cells[i].cooldown%2)*13,   // draw x
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13,  // draw y
							13, 13);     // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-6)-102-((cells[i].cooldown%2)*13),  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13)-16,
							20|Graphics.TOP);
				}
				
				
				// Player variant 1 in phase 6 adds a 10×6 effect just past the front of the frame.
				if (cells[i].unitType==0 && player.nextDelay==1 && player.phase==6)
				{
					g.setClip(player.moveDistance+scrollX+widths[0][1],
							player.unitY-10-6,
							10,6);
					g.drawImage(spritesRight[0],player.moveDistance+scrollX+widths[0][1]-163,
							player.unitY-10-6-14,
							20|Graphics.TOP);
				}
				
				// Variant 2 adds a 14×14 effect. A second one appears while reload is 0, which
				// marks the next hit as the charged one.
				if (cells[i].unitType==0 && player.nextDelay==2 )
				{
					g.setClip(player.moveDistance+scrollX+widths[0][2],
							player.unitY-10-14,
							14,14);
					g.drawImage(spritesRight[0],player.moveDistance+scrollX+widths[0][2]-163,
							player.unitY-10-14,
							20|Graphics.TOP);
					
					if (reload==0)
					{
						g.setClip(player.moveDistance+scrollX+widths[0][1]+14,
								player.unitY-10-14,
								14,14);
						g.drawImage(spritesRight[0],player.moveDistance+scrollX+widths[0][1]+14-163,
								player.unitY-10-14,
								20|Graphics.TOP);
					}
					
				}
				
				
				// Level-up burst. bombCounter falls once per painted type-0 cell, so the 20 steps
				// last 20 painted frames.
				if (cells[i].unitType==0 && bombCounter>0)
				{
					g.setClip(player.moveDistance+scrollX,
							player.unitY-bombOffsets[(bombCounter/3)%3][3],
							bombOffsets[(bombCounter/3)%3][2],bombOffsets[(bombCounter/3)%3][3]);
					g.drawImage(burstImage,player.moveDistance+scrollX-bombOffsets[(bombCounter/3)%3][0],
							player.unitY-bombOffsets[(bombCounter/3)%3][3]-bombOffsets[(bombCounter/3)%3][1],
							20|Graphics.TOP);
					bombCounter-=1;
				}
				
				
				if (cells[i].unitType==1 && cells[i].variant==2)
				{
					g.setClip(cells[i].posX+scrollX+widths[1][2],
							cells[i].laneY-10-7,11,7);
					g.drawImage(spritesRight[1],cells[i].posX+scrollX+widths[1][2]-114,
							cells[i].laneY-10-7-14,
							20|Graphics.TOP);

				}
				
				// projectiles
				if (cells[i].unitType==3 && cells[i].attached==true)
					if (cells[i].mode==1)
						{
								g.setClip(cells[i].hitLeft+scrollX-10,
										cells[i].savedLaneY-20-3,10,3);
								g.drawImage(spritesRight[3],cells[i].hitLeft+scrollX-10-97,
										cells[i].savedLaneY-20-3-16,
										20|Graphics.TOP);
									
						}
		
				// Type-2 bolt: retreatStep 1..9 draws the 19×3 flight frame behind hitLeft, 10 px
				// above the launch lane, and 10..12 draws a 14×14 impact frame. The strip used
				// follows mode, which was set at launch.
				if (cells[i].unitType==2 && cells[i].retreatStep>0 && cells[i].retreatStep<10)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].hitLeft+scrollX-19,
								cells[i].savedLaneY-10-3,19,3);
						g.drawImage(spritesRight[2],cells[i].hitLeft+scrollX-19-100,
								cells[i].savedLaneY-10-3,
								20|Graphics.TOP);
				
					}
				
				if (cells[i].unitType==2 && cells[i].retreatStep>=10 && cells[i].retreatStep<=12)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].hitLeft+scrollX-14,
								cells[i].savedLaneY-14,14,14);
						g.drawImage(spritesRight[2],cells[i].hitLeft+scrollX-14-102,
								cells[i].savedLaneY-14-3,
								20|Graphics.TOP);
				
					}
				
				// Mode 0 starts the projectile at hitLeft and uses the left-facing strip, while
				// mode 1 ends it at hitLeft.
				if (cells[i].unitType==3 && cells[i].attached==true)
					if (cells[i].mode==0)
					{
						
							g.setClip(cells[i].hitLeft+scrollX,
									cells[i].savedLaneY-20-3,10,3);
							g.drawImage(spritesLeft[3],cells[i].hitLeft+scrollX-97,
									cells[i].savedLaneY-20-3-16,
									20|Graphics.TOP);
					}
				
				if (cells[i].unitType==2 && cells[i].retreatStep>0 && cells[i].retreatStep<10)
					if (cells[i].mode==0)
					{
						g.setClip(cells[i].hitLeft+scrollX-19,
								cells[i].savedLaneY-10-3,19,3);
						g.drawImage(spritesLeft[2],cells[i].hitLeft+scrollX-19-100,
								cells[i].savedLaneY-10-3,
								20|Graphics.TOP);
						
						
					}
				
				if (cells[i].unitType==2 && cells[i].retreatStep>=10 && cells[i].retreatStep<=12)
					if (cells[i].mode==0)
					{
						
						g.setClip(cells[i].hitLeft+scrollX-14,
								cells[i].savedLaneY-14,14,14);
						g.drawImage(spritesLeft[2],cells[i].hitLeft+scrollX-14-102,
								cells[i].savedLaneY-14-3,
								20|Graphics.TOP);
						
						
					}
				
				
				// Type-6 variants 0 and 1 add a 31×4 effect 48 px right of posX, and hasBonus adds
				// a larger one below.
				if (cells[i].unitType==6)
				if (cells[i].variant==0 || cells[i].variant==1)
				{
					g.setClip(cells[i].posX+scrollX+48,
							cells[i].laneY-26-4,31,4);
					g.drawImage(spritesRight[6],cells[i].posX+scrollX+48-53,
							cells[i].laneY-26-4-81,
							20|Graphics.TOP);
					
				}
				
				if (cells[i].unitType==6)
				if (cells[i].variant==0 && hasBonus)
				{
					g.setClip(cells[i].posX+scrollX+48-11,
							cells[i].laneY-21-21,84,21);
					g.drawImage(spritesRight[6],cells[i].posX+scrollX+48-11,
							cells[i].laneY-21-21-60,
							20|Graphics.TOP);
					
				}
				if (cells[i].unitType==6)
				if (cells[i].variant==1 && hasBonus)
				{
					g.setClip(cells[i].posX+scrollX+48-11,
							cells[i].laneY-21-19,44,19);
					g.drawImage(spritesRight[6],cells[i].posX+scrollX+48-11,
							cells[i].laneY-21-19,
							20|Graphics.TOP);
					
				}
				
				if (cells[i].unitType==6)
					if (cells[i].variant==0 || cells[i].variant==1)
					{
						// Drawn at the player's centre after a bonus type-6 hit; hitSpecial holds
						// until the next moveEnemies.
						if (hitSpecial)
						{
							g.setClip(player.spawnTimer+scrollX-23,
								player.unitY-31,23,31);
						g.drawImage(spritesRight[0],player.spawnTimer+scrollX-23-177,
								player.unitY-31,
								20|Graphics.TOP);
						}
					}

			}
			else if (cells[i].direction==0 && cells[i].active==true)
			{	
				
				// Mirrored shadow, right-aligned to posX+baseOffsets like every facing-0 part.
				g.setClip(cells[i].posX+scrollX+baseOffsets[cells[i].unitType]-18,cells[i].laneY+2-5,18,5);
				g.drawImage(sheet,cells[i].posX+scrollX+baseOffsets[cells[i].unitType]-18-75,
						cells[i].laneY+2-5-29,20|Graphics.TOP);
				
				
				if (cells[i].unitType==0 && powerSlots[1]==2)
				{
						g.setClip(cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9-16,20|Graphics.TOP);
				}
				
				if (cells[i].unitType==0 && powerSlots[1]==3)
					{
						g.setClip(cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.unitY+5-9-25,20|Graphics.TOP);
					}
				
				if (cells[i].unitType==6)  
				if (cells[i].active==true)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[6]-hitboxX[6][cells[i].variant]+15-48,
							cells[i].laneY+5-11,48,11);
					g.drawImage(spritesLeft[6],cells[i].posX+scrollX+baseOffsets[6]-hitboxX[6][cells[i].variant]+15-48-44,
							cells[i].laneY+5-11,20|Graphics.TOP);
				}
				
				// body sprite
				g.setClip(cells[i].posX+scrollX+baseOffsets[cells[i].unitType]-widths[cells[i].unitType][cells[i].variant],   // draw x
						cells[i].drawY - heights[cells[i].unitType][cells[i].variant],  // draw y
						widths[cells[i].unitType][cells[i].variant], heights[cells[i].unitType][cells[i].variant]);  // w,h
				// Mirrored body: the left edge is posX+baseOffsets-width, so the sprite's right
				// side stays put as frame widths change.
				g.drawImage(spritesLeft[cells[i].unitType],  // Image
						(cells[i].posX+scrollX+baseOffsets[cells[i].unitType]-widths[cells[i].unitType][cells[i].variant])
						-offsetX[cells[i].unitType][cells[i].variant],  // x
						(cells[i].drawY - heights[cells[i].unitType][cells[i].variant])  // y
						- offsetY[cells[i].unitType][cells[i].variant],
						20|Graphics.TOP);
				
				// damage number
				if (cells[i].hitTimer > 0)
				{
					if (cells[i].tensDigit>0)	
					{ 
						// Same digit layout as facing 1, with the tens digit 4 px left of
						// hitCenter.
						g.setClip(cells[i].hitCenter+scrollX-1-5+2,   
								cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5,  
								3, 5);  // w,h
						g.drawImage(sheet,  // Image
								(cells[i].hitCenter+scrollX-1-5+2-(3*cells[i].tensDigit)-55),  // x
								(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5)-35,
								20|Graphics.TOP);
					}
					
					g.setClip(cells[i].hitCenter+scrollX,   
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5,  
							3, 5);  // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-(3*cells[i].onesDigit))-55,  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].hitTimer-5)-35,
							20|Graphics.TOP);
				}
				
				if (cells[i].cooldown>0 && cells[i].active==true)
				{
					// For facing 0, the stun icon takes its source x and width from retreatOffsets
					// instead of a fixed 13.
					g.setClip(cells[i].hitCenter+scrollX-6,  
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13,
							retreatOffsets[(cells[i].cooldown%2)][2], 13);    
					g.drawImage(sheet,  
							(cells[i].hitCenter+scrollX-6)-retreatOffsets[(cells[i].cooldown%2)][0],
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13)-16,
							20|Graphics.TOP);
				
				}
				
				
				if (cells[i].unitType==0 && player.nextDelay==1 && player.phase==6)
				{
					// Mirror of the facing-1 player effects: each x is measured leftward from
					// posX+baseOffsets[0], minus the effect width.
					g.setClip(player.moveDistance+scrollX+baseOffsets[0]-widths[0][1]-10,
							player.unitY-10-6,
							10,6);
					g.drawImage(spritesLeft[0],player.moveDistance+scrollX+baseOffsets[0]-widths[0][1]-10-163,
							player.unitY-10-6-14,
							20|Graphics.TOP);
				}

				
				if (cells[i].unitType==0 && player.nextDelay==2 )
				{
					g.setClip(player.moveDistance+scrollX+baseOffsets[0]-widths[0][2]-14,
							player.unitY-10-14,
							14,14);
					g.drawImage(spritesLeft[0],player.moveDistance+scrollX+baseOffsets[0]-widths[0][2]-14-163,
							player.unitY-10-14,
							20|Graphics.TOP);
					
					if (reload==0)
					{
						g.setClip(player.moveDistance+scrollX+baseOffsets[0]-widths[0][1]-14-14,
								player.unitY-10-14,
								14,14);
						g.drawImage(spritesLeft[0],player.moveDistance+scrollX+baseOffsets[0]-widths[0][1]-14-14-163,
								player.unitY-10-14,
								20|Graphics.TOP);
					}
					
				}
			

				if (cells[i].unitType==0 && bombCounter>0)
				{
					g.setClip(player.moveDistance+scrollX+baseOffsets[0]-bombOffsets[(bombCounter/3)%3][2],
							player.unitY-bombOffsets[(bombCounter/3)%3][3],
							bombOffsets[(bombCounter/3)%3][2],bombOffsets[(bombCounter/3)%3][3]);
					g.drawImage(burstImage,player.moveDistance+scrollX+baseOffsets[0]-bombOffsets[(bombCounter/3)%3][2]-bombOffsets[(bombCounter/3)%3][0],
							player.unitY-bombOffsets[(bombCounter/3)%3][3]-bombOffsets[(bombCounter/3)%3][1],
							20|Graphics.TOP);
					bombCounter-=1;
				}
				
				
				if (cells[i].unitType==1 && cells[i].variant==2)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[1]-widths[1][2]-11,
							cells[i].laneY-10-7,11,7);
					g.drawImage(spritesLeft[1],cells[i].posX+scrollX+baseOffsets[1]-widths[1][2]-11-114,
							cells[i].laneY-10-7-14,
							20|Graphics.TOP);

				}
				
				// projectiles
				if (cells[i].unitType==3 && cells[i].attached==true)
					if (cells[i].mode==1)
						{
								g.setClip(cells[i].hitLeft+scrollX-10,
										cells[i].savedLaneY-20-3,10,3);
								g.drawImage(spritesRight[3],cells[i].hitLeft+scrollX-10-97,
										cells[i].savedLaneY-20-3-16,
										20|Graphics.TOP);
									
						}
			
				if (cells[i].unitType==2 && cells[i].retreatStep>0 && cells[i].retreatStep<10)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].hitLeft+scrollX-19,
								cells[i].savedLaneY-10-3,19,3);
						g.drawImage(spritesRight[2],cells[i].hitLeft+scrollX-19-100,
								cells[i].savedLaneY-10-3,
								20|Graphics.TOP);
					
						}
					
					if (cells[i].unitType==2 && cells[i].retreatStep>=10 && cells[i].retreatStep<=12)
						if (cells[i].mode==1)
						{
							g.setClip(cells[i].hitLeft+scrollX-14,
									cells[i].savedLaneY-14,14,14);
							g.drawImage(spritesRight[2],cells[i].hitLeft+scrollX-14-102,
									cells[i].savedLaneY-14-3,
									20|Graphics.TOP);
					
						}
				
				
				if (cells[i].unitType==3 && cells[i].attached==true)
					if (cells[i].mode==0)
					{
						
							g.setClip(cells[i].hitLeft+scrollX,
									cells[i].savedLaneY-20-3,10,3);
							g.drawImage(spritesLeft[3],cells[i].hitLeft+scrollX-97,
									cells[i].savedLaneY-20-3-16,
									20|Graphics.TOP);
					}
				
				if (cells[i].unitType==2 && cells[i].retreatStep>0 && cells[i].retreatStep<10)
					if (cells[i].mode==0)
					{
						g.setClip(cells[i].hitLeft+scrollX-19,
								cells[i].savedLaneY-10-3,19,3);
						g.drawImage(spritesLeft[2],cells[i].hitLeft+scrollX-19-100,
								cells[i].savedLaneY-10-3,
								20|Graphics.TOP);
						
						
					}
				
				if (cells[i].unitType==2 && cells[i].retreatStep>=10 && cells[i].retreatStep<=12)
					if (cells[i].mode==0)
					{
						
						g.setClip(cells[i].hitLeft+scrollX-14,
								cells[i].savedLaneY-14,14,14);
						g.drawImage(spritesLeft[2],cells[i].hitLeft+scrollX-14-102,
								cells[i].savedLaneY-14-3,
								20|Graphics.TOP);
						
						
					}
				
				
				if (cells[i].unitType==6)
				if (cells[i].variant==0 || cells[i].variant==1)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[6]-48-31,
							cells[i].laneY-26-4,31,4);
					g.drawImage(spritesLeft[6],cells[i].posX+scrollX+baseOffsets[6]-48-31-53,
							cells[i].laneY-26-4-81,
							20|Graphics.TOP);
					
				}
				
				if (cells[i].unitType==6)
				if (cells[i].variant==0 && hasBonus)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[6]-37-84,
							cells[i].laneY-21-21,84,21);
					g.drawImage(spritesLeft[6],cells[i].posX+scrollX+baseOffsets[6]-37-84,
							cells[i].laneY-21-21-60,
							20|Graphics.TOP);
					
				}
				if (cells[i].unitType==6)
				if (cells[i].variant==1 && hasBonus)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[6]-37-44,
							cells[i].laneY-21-19,44,19);
					g.drawImage(spritesLeft[6],cells[i].posX+scrollX+baseOffsets[6]-37-44,
							cells[i].laneY-21-19,
							20|Graphics.TOP);
					
					
				}
				
				if (cells[i].unitType==6)
					if (cells[i].variant==0 || cells[i].variant==1)
					{
						if (hitSpecial)
						{
						g.setClip(player.spawnTimer+scrollX,
							player.unitY-31,23,31);
					
						g.drawImage(spritesLeft[0],player.spawnTimer+scrollX,
								player.unitY-31,
								20|Graphics.TOP);
						}
					}
					
			}
	
		}
	}
	
	
	// Resets the clip so the HUD is not cut by the last sprite's clip.
	g.setClip(0,0,screenWidth,screenHeight);
	
	
	//HUD
	if (phaseKind==1)
	{ 
		g.setColor(0xFFff00);
		if ((1840-tickCounter)>=0)
		{//time
			// Time left is shown as minutes:seconds at ten ticks per second. Example: tickCounter
			// 1200 leaves 640 ticks, which is 64 s and is drawn as 1:04. It is hidden once the
			// timer passes zero.
			if (((1840-tickCounter)/10)%60<10)
				g.drawString((((1840-tickCounter)/10)/60)+":0"+(((1840-tickCounter)/10)%60), 120, 15, 4|Graphics.TOP);
			else g.drawString((((1840-tickCounter)/10)/60)+":"+(((1840-tickCounter)/10)%60), 120, 15, 4|Graphics.TOP);
		}
	}
	if (phaseKind==2)
	{
		g.setColor(0xFFff00);
		// Kill stages show the type-2 icon and the kills still needed out of 13; the count hides
		// once kills exceed 13.
		if ((13-kills)>=0)
		{
			g.setClip(97,13,23,25);
			g.drawImage(spritesRight[2], 97, 13,20|Graphics.TOP);
			g.setClip(0,0,screenWidth,screenHeight);
	
			g.drawString(""+(13-kills)+"", 120, 15, 4|Graphics.TOP);
		}
	}
	
	
	// Only spare lives are shown: livesLeft 3 reads X2, and on the last life the counter is
	// hidden.
	if (livesLeft-1>0)
	{
		g.setColor(0xff1a1a);
		g.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
		g.setClip(9+9,9*2,10,9);
		g.drawImage(burstImage,9+9,9*2,20|Graphics.TOP);	
		g.setClip(0,0,screenWidth,screenHeight);
		g.drawString("X"+(livesLeft-1),30,9*2,16|Graphics.LEFT);
		g.setClip(0,0,screenWidth,screenHeight);	
	}
	g.setFont(Font.getFont(0,0,Font.SIZE_MEDIUM));
	if (messageTimer>=0)
	{
		// Message colour follows the theme; tick clears messageTimer at 20.
		if (theme==1) g.setColor(0xff82f9);
		else if (theme==0) g.setColor(0xed1b23);
		g.setClip(0,0,screenWidth,screenHeight);
		g.setFont(Font.getFont(0,0,Font.SIZE_SMALL));
		g.drawString(message1,88, 110,32|1);
		g.drawString(message2,88, 130,32|1);
		g.drawString(message3,88, 150,32|1);
		g.setFont(Font.getFont(0,0,Font.SIZE_MEDIUM));
	}
	g.setClip(0,0,screenWidth,screenHeight);
	
	// Frame drawn over the world layer: side borders, top strip and the bottom HUD panel.
	g.setColor(0x260000);
	g.fillRect(0,10,3,208);
	g.fillRect(screenWidth-3,10,3,208);
	g.fillRect(0,0,screenWidth,13);
	g.fillRect(0,167,screenWidth,60);
	g.fillRect(0,190,screenWidth,20);
	g.setClip(23,184,18,24);
	g.drawImage(sheet,-14,168,20|Graphics.TOP);
	g.setClip(57,184,18,24);
	g.drawImage(sheet,20,168,20|Graphics.TOP);
	g.setClip(107,184,18,24);
	g.drawImage(sheet,70,168,20|Graphics.TOP);
	g.setClip(157,184,18,24);
	g.drawImage(sheet,120,168,20|Graphics.TOP);
	g.setClip(0,10,13,13);
	g.drawImage(sheet,-75,-6,20|Graphics.TOP);
	g.setClip(163,10,13,13);
	g.drawImage(sheet,75,-6,20|Graphics.TOP);
	
	g.setClip(0,0,screenWidth,screenHeight);
	g.setColor(0xffffff);
	// Four 18×18 white boxes with 16×16 black centres that hold the power-up icons.
	g.fillRect(48,173,18,18);
	g.fillRect(83,173,18,18);
	g.fillRect(113,173,18,18);
	g.fillRect(142,173,18,18);
	
	g.setColor(0x000000);
	g.fillRect(49,174,16,16);
	g.fillRect(84,174,16,16);
	g.fillRect(114,174,16,16);
	g.fillRect(143,174,16,16);
	
	// power-up slots
	if (powerSlots[0]>0)
	{	g.setClip(49,174,16,16);
		// Slot 0 shows its icon with one digit chosen by 3*(powerSlots[0]-1).
		g.drawImage(sheet,49,174,20|Graphics.TOP);
		g.fillRect(59,184,6,6);
		g.setClip(61,185,3,5); 
		g.drawImage(sheet,61-3*(powerSlots[0]-1),151,20|Graphics.TOP);
	}
	
	// Each slot draws one icon per known value; any other value leaves the box black.
	if (powerSlots[1]==2)
	{
		g.setClip(84,174,16,16);    
		g.drawImage(sheet,68,174,20|Graphics.TOP);
	}
	if (powerSlots[1]==3)
	{
		g.setClip(84,174,16,16);    
		g.drawImage(sheet,52,174,20|Graphics.TOP);
	}
	
	if (powerSlots[2]==4)
	{
		g.setClip(114,174,16,16);
		g.drawImage(sheet,66,174,20|Graphics.TOP);
	}
	if (powerSlots[2]==5)
	{
		g.setClip(114,174,16,16);
		g.drawImage(sheet,50,174,20|Graphics.TOP);
	}
	
	if (powerSlots[3]==6)
	{
		g.setClip(143,174,16,16);
		g.drawImage(sheet,63,174,20|Graphics.TOP);
	}
	if (powerSlots[3]==7)
	{
		g.setClip(143,174,16,16);
		g.drawImage(sheet,47,174,20|Graphics.TOP);
	}
	if (powerSlots[3]==8)
	{
		g.setClip(143,174,16,16);
		g.drawImage(sheet,31,174,20|Graphics.TOP);
	}
	
	
	// player level
	g.setClip(10,172,20,19);
	g.drawImage(sheet,-45,156,20|Graphics.TOP);
	if (player.enemyCount<=9){
		g.setClip(26,185,3,5);
		// The level digit is cut at 3*enemyCount from the digit strip.
		g.drawImage(sheet,26-(3*player.enemyCount),151,20|Graphics.TOP);
	}
	else 
	{
		g.setClip(26,185,3,5);
		g.drawImage(sheet,26-(3*player.enemyCount),151,20|Graphics.TOP);
	}
	
	// health and energy bars
	g.setClip(0,0,screenWidth,screenHeight);
	g.setColor(0xffffff);
	g.fillRect(9, 191, 22, 1);
	g.fillRect(9, 193, 22, 1);
	
	// Bar widths scale to 22 px as 22*current/max with integer division. Example: health 60 of 120
	// gives 11 px, and a value of 0 draws nothing.
	g.setClip(9,191,(22*player.stageTimeLimit)/maxHealth,1);
	g.drawImage(sheet,9,151,20|Graphics.TOP);
	g.setClip(9,193,(22*player.goldReward)/maxEnergy,1);
	g.drawImage(sheet,9,154,20|Graphics.TOP);
	
	// Banner sequence, one step per paint. Credit lines show for bannerTimer 40..30, which is 11
	// paints, and the intro title shows for 29..27. For 26..1 the intro is clipped to
	// bannerTimer*7 px, so it rolls up from 182 px to 7.
	if (bannerTimer>=30)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(0x000000);
		// Stripes: 9 px black bars every 25 px with 16 px grey bars between them, shared by the
		// banner and the outro.
		g.fillRect(0, 0, 9, 208);
		g.fillRect(25, 0, 9, 208);
		g.fillRect(50, 0, 9, 208);
		g.fillRect(75, 0, 9, 208);
		g.fillRect(100, 0, 9, 208);
		g.fillRect(125, 0, 9, 208);
		g.fillRect(150, 0, 9, 208);
		g.fillRect(175, 0, 9, 208);
		g.setColor(54,54,54);
		g.fillRect(9, 0, 16, 208);		
		g.fillRect(9*3+7, 0, 16, 208);
		g.fillRect(9*6+5, 0, 16, 208);
		g.fillRect(9*9+3, 0, 16, 208);
		g.fillRect(9*12+1, 0, 16, 208);
		g.fillRect(9*15-1, 0, 16, 208);
		g.fillRect(9*18-3, 0, 16, 208);
		g.setColor(255,50,50);
		g.drawString(creditLine1,88,30,16|1);
		g.drawString(creditLine2,88,55,16|1);
		g.drawString(creditLine3,88,80,16|1);
		g.drawString(creditLine4,88,105,16|1);
		g.drawString(creditLine5,88,130,16|1);
		g.drawString(creditLine6,88,155,16|1);
		g.drawString(creditLine7,88,180,16|1);
		bannerTimer-=1;
		
	}
	
	else if (bannerTimer<30 && bannerTimer>26)
	{
		g.setClip(0,0,screenWidth,screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, 9, 208);
		g.fillRect(25, 0, 9, 208);
		g.fillRect(50, 0, 9, 208);
		g.fillRect(75, 0, 9, 208);
		g.fillRect(100, 0, 9, 208);
		g.fillRect(125, 0, 9, 208);
		g.fillRect(150, 0, 9, 208);
		g.fillRect(175, 0, 9, 208);
		g.setColor(54,54,54);
		g.fillRect(9, 0, 16, 208);		
		g.fillRect(9*3+7, 0, 16, 208);
		g.fillRect(9*6+5, 0, 16, 208);
		g.fillRect(9*9+3, 0, 16, 208);
		g.fillRect(9*12+1, 0, 16, 208);
		g.fillRect(9*15-1, 0, 16, 208);
		g.fillRect(9*18-3, 0, 16, 208);
		g.setColor(255,50,50);
		g.drawString(introLine1,88,40,16|1);
		g.drawString(introLine2,88,90,16|1);
		g.drawString(introLine3,88,120,16|1);
		g.setColor(255,0,0);
		// Drawn twice 1 px apart to thicken the title.
		g.drawString(introHighlight,88,60,16|1);
		g.drawString(introHighlight,89,60,16|1);
		bannerTimer-=1;
		
	}
	else if (bannerTimer<=26 && bannerTimer>0)
	{
		g.setClip(0,0,screenWidth,bannerTimer*7);
		g.setColor(0x000000);
		g.fillRect(0, 0, 9, 208);
		g.fillRect(25, 0, 9, 208);
		g.fillRect(50, 0, 9, 208);
		g.fillRect(75, 0, 9, 208);
		g.fillRect(100, 0, 9, 208);
		g.fillRect(125, 0, 9, 208);
		g.fillRect(150, 0, 9, 208);
		g.fillRect(175, 0, 9, 208);
		g.setColor(54,54,54);
		g.fillRect(9, 0, 16, 208);		
		g.fillRect(9*3+7, 0, 16, 208);
		g.fillRect(9*6+5, 0, 16, 208);
		g.fillRect(9*9+3, 0, 16, 208);
		g.fillRect(9*12+1, 0, 16, 208);
		g.fillRect(9*15-1, 0, 16, 208);
		g.fillRect(9*18-3, 0, 16, 208);
		g.setColor(255,50,50);
		g.drawString(introLine1,88,40,16|1);
		g.drawString(introLine2,88,90,16|1);
		g.drawString(introLine3,88,120,16|1);
		g.setColor(255,0,0);
		g.drawString(introHighlight,88,60,16|1);
		g.drawString(introHighlight,89,60,16|1);
		
		bannerTimer-=1;
	}
	
	// Outro curtain: the clip height (phase-35)*6 grows from 6 px at phase 36 to 204 px at 69, and
	// at 70 advancePhase wraps phase to 0.
	if (phase>35)
	{
	g.setClip(0,0,screenWidth,(phase-35)*6);
	g.setColor(0x000000);
	g.fillRect(0, 0, 9, 208);
	g.fillRect(25, 0, 9, 208);
	g.fillRect(50, 0, 9, 208);
	g.fillRect(75, 0, 9, 208);
	g.fillRect(100, 0, 9, 208);
	g.fillRect(125, 0, 9, 208);
	g.fillRect(150, 0, 9, 208);
	g.fillRect(175, 0, 9, 208);
	g.setColor(54,54,54);
	g.fillRect(9, 0, 16, 208);		
	g.fillRect(9*3+7, 0, 16, 208);
	g.fillRect(9*6+5, 0, 16, 208);
	g.fillRect(9*9+3, 0, 16, 208);
	g.fillRect(9*12+1, 0, 16, 208);
	g.fillRect(9*15-1, 0, 16, 208);
	g.fillRect(9*18-3, 0, 16, 208);
	g.setColor(255,255,0);
	g.drawString(endLine1,88,30,16|1);
	g.drawString(endLine2,88,55,16|1);
	g.drawString(endLine3,88,80,16|1);
	g.drawString(endLine4,88,105,16|1);
	g.drawString(endLine5,88,130,16|1);
	g.drawString(endLine6,88,155,16|1);
	g.drawString(endLine7,88,180,16|1);
	}
	
	
	
}

// One frame: flags, hitboxes, AI, draw list, movement, clamping, levelling,
// deaths, wave progress, timers.
void update()
{
	if (blackout)
	{
		// Runs on the first update and after advancePhase ends a stage; loadStage clears blackout
		// again.
		loadStage(stage);
	}
	
	// Flags and hitbox centres must be current before the AI compares positions. Hitboxes are
	// computed again after the AI because it changes facing.
	updateEnemyFlags();
	updateHitboxes();
	updateEnemies();
	// Cells are synced here, before combat, so paint shows this update's AI state, and damage from
	// moveEnemies reaches the cells on the next update.
	sortCells();
	updateHitboxes();
	moveEnemies();
	
	// Clamping follows knockback so that the death and wave checks read in-bounds positions.
	clampPositions();
	
	checkLevelUp();
	updateDeaths();
	
	
	
	// waveFlags[wave] picks the completion rule. When it passes, wave steps on: after the last
	// wave of a kind-0 stage the outro starts, and otherwise the next wave loads, which loadWave
	// may step back for timed and kill stages.
	if (advanceWave(waveFlags[wave])) {
	    wave++;
	    // advancePhase puts wave back to the last index, so while the rule still holds this passes
	    // again each update. phase climbs until it wraps at 70, and only then is phase 0, so the
	    // next stage loads.
	    if (wave == waveCount && phaseKind == 0) {
	        advancePhase();
	        // Finishing stage 7 leaves stage at 8, which sets levelComplete instead of loading
	        // another stage.
	        if (stage < 8 && phase == 0) loadStage(stage);
	        else if (stage == 8 && phase == 0) levelComplete = true;
	    } else {
	        // The old wave is dropped before the new one is allocated.
	        enemies = null; cells = null; System.gc();
	        loadWave();
	    }
	}
	
	tick();
	
	
}


/**
 * Rebuilds everything for a stage. It reads text and tables from LevelData, loads images, creates
 * the current wave's enemies and the draw list, then resets camera, banner and counters and clears
 * blackout. loadLevelData reads the stage field, not this parameter.
 */
void loadStage(int stage)
{ 
	loadLevelData();
	// Player restarts at world x 30 on lane 142, and alwaysSpawn 1 makes it face 1.
	player.moveDistance=30;
	player.unitY=142;player.unitX=142;
		
	
    player.alwaysSpawn=1;
    spritesRight = new Image[7];
    spritesLeft = new Image[7];
    
   // shellImage is loaded only when the first wave uses rule 0, the rule whose indicator paint
   // draws.
   if (waveFlags[0]==0) loadHudImage();
    
    // Loads every type the stage lists, then the theme backgrounds, then the player's type 0.
    for (int k=0;k<loadList.length;k++)
    	loadSprites(loadList[k]);
    loadImages(theme);
   loadSprites(0);
    
    // Sized by the current wave's enemy list; cells gets one extra slot for the player.
    enemies=new BattleController[enemyTypes[wave].length];
    cells=new SessionState[enemies.length+1];
    
    for (int i=0; i<enemies.length; i++)
  	  { 
  		  enemies[i]=new BattleController();   
  		  cells[i]= new SessionState();  
  	  }
    cells[enemies.length]= new SessionState();
    
    
    
    for (int i=0; i<enemies.length; i++)
  	  { 
    	enemies[i].setStage(enemyTypes[wave][i]);
		enemies[i].moveDistance=spawnX[wave][i];
		// Random lane from the first five. unitX, the draw baseline, sits 5 px higher for
		// stageIndex 5.
		enemies[i].unitY=laneYs[Math.abs(random.nextInt())%5];
		if (enemies[i].stageIndex==5) enemies[i].unitX=enemies[i].unitY-5; else enemies[i].unitX=enemies[i].unitY;
		// -100 keeps the attack box far off to the left, so no collision matches until an attack
		// sets it.
		enemies[i].hitPoints=-100; enemies[i].armor=-100; 
		enemies[i].updatePhase(0);
  	  }
    
	
    // Fills the cells before the first paint.
    syncCells();
	
	
	  scrollX=0; scrollY=96; 
	 // Restarts the banner and the timed and kill-count goals.
	 bannerTimer=40;
	 tickCounter=0; kills=0; 
	 phaseTicks=0;
	 blackout=false;
	
	
	System.gc(); Thread.yield();
	
}

/**
 * Loads the backdrop and scrolling tile for theme l. Any value other than 0 or 1 leaves both
 * fields unchanged, and after advancePhase they are null.
 */
public void loadImages(int l)
{
	int themeTemp=l;
	try
	{
		 if (themeTemp==0)
		    {
		    	backdrop = loadImage((short)2);
		    	scrollTile = loadImage((short)0);
		    }
			else if (themeTemp==1)
			{
				backdrop = loadImage((short)3);
				scrollTile = loadImage((short)1);
			}
				
	}
	catch(Exception e) { e.printStackTrace(); }
	
}

private void loadHudImage()
{
	try
	{
		 shellImage = loadImage((short)12);
		 
	}
	catch(Exception e) { e.printStackTrace(); }
}

/**
 * Sheet and burst strip used by every stage. They load once here and advancePhase does not release
 * them.
 */
public void loadSheets()
{
	try
	{
		 sheet = loadImage((short)20);
		 burstImage = loadImage((short)19);
		 
	}
	catch(Exception e) { e.printStackTrace(); }
}

/**
 * Loads the right- and left-facing strips for unit type n into the arrays loadStage allocated; n
 * outside 0..6 loads nothing. loadImage returns null on failure, so a bad read leaves that slot
 * null rather than throwing.
 */
public void loadSprites(int n)
{  
	switch (n)
	{
	case 0:
	
		try
		{
			spritesRight[0] = loadImage((short)10);
			spritesLeft[0] = loadImage((short)11);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;

	case 1:
	
		try
		{
			spritesRight[1] = loadImage((short)15);
			spritesLeft[1] = loadImage((short)16);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;
	case 2:
	
		try
		{
			spritesRight[2] = loadImage((short)17);
			spritesLeft[2] = loadImage((short)18);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;
	case 3:
	
		try
		{
			spritesRight[3] = loadImage((short)6);
			spritesLeft[3] = loadImage((short)7);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;
	case 4:
	
		try
		{
			spritesRight[4] = loadImage((short)8);
			spritesLeft[4] = loadImage((short)9);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;
	case 5:
	
		try
		{
			spritesRight[5] = loadImage((short)13);
			spritesLeft[5] = loadImage((short)14);
		}
		catch(Exception e) { e.printStackTrace(); }
		break;
	case 6:
	
		try
		{
			spritesRight[6] = loadImage((short)4);
			spritesLeft[6] = loadImage((short)5);
		}
		catch(Exception e) { e.printStackTrace(); }
		
		break;
	
	}
	
}

/**
 * Runs each enemy's state machine in difficultyLevel: 0 chooses, 1 closes in, 2 keeps distance, 3
 * attacks, 4 moves at random, 5 idles and 6 is set on death. The states are tested one after
 * another, so an enemy that switches also runs its new state's block in the same frame.
 * currentWave serves as each state's frame budget.
 */
public void updateEnemies()
{
	// Set only on exact lane values, so during a lane change enemies keep targeting the previous
	// lane.
	if (player.unitY==126 || player.unitY==134 ||player.unitY==142 || player.unitY==150
			|| player.unitY==158 || player.unitY==166) lockedLaneY=player.unitY;

for (int i=0; i<enemies.length; i++)
{
	// Any enemy on the player's lane within bonusLimit of the player's centre attacks. State 4 is
	// the exception and acts as the cooldown after an attack.
	if (enemies[i].spawnTimer-player.spawnTimer<=enemies[i].bonusLimit && enemies[i].spawnTimer-player.spawnTimer>=-enemies[i].bonusLimit && enemies[i].unitY==lockedLaneY && enemies[i].difficultyLevel!=4)
		enemies[i].difficultyLevel=3;
	if (enemies[i].difficultyLevel==0)
	{
		// Within timeOutLimit the enemy rolls a behaviour from behaviorTable; farther away it
		// idles.
		if (enemies[i].spawnTimer-player.spawnTimer<=enemies[i].timeOutLimit && enemies[i].spawnTimer-player.spawnTimer>=-enemies[i].timeOutLimit)
		{
		
			// nextInt()%10 lies in -9..9, so Math.abs always gives a valid column 0..9.
			int value=Math.abs(random.nextInt()%10);
			enemies[i].difficultyLevel=behaviorTable[enemies[i].stageIndex-1][value];		
		}
		else  enemies[i].difficultyLevel=5;
	}
	
	
	if (enemies[i].difficultyLevel==1)
	{
		// Phases 3 and 4 are the lane steps, the only phases updateHitboxes does not snap.
		if (enemies[i].unitY-lockedLaneY>=1) enemies[i].updatePhase(3);//Step up or down close the gap
		else if (enemies[i].unitY-lockedLaneY<=-1) enemies[i].updatePhase(4);
		else if (enemies[i].unitY==lockedLaneY) 
		{
			// Once on the lane the enemy walks toward the player. When the centres are equal both
			// tests pass, and the later one, facing 1, wins.
			if (enemies[i].spawnTimer>=player.spawnTimer) {
				enemies[i].alwaysSpawn=0; enemies[i].updatePhase(1);} 	
			if (enemies[i].spawnTimer<=player.spawnTimer) {
				enemies[i].alwaysSpawn=1; enemies[i].updatePhase(2);}
		}
	}
	// State 2 walks toward the player only while farther than bonusLimit, and changes lane only
	// inside that distance.
	if (enemies[i].difficultyLevel==2)
	{
		if (enemies[i].spawnTimer>=player.spawnTimer+enemies[i].bonusLimit){ 
			enemies[i].alwaysSpawn=0; enemies[i].updatePhase(1);} 
		else if (enemies[i].spawnTimer<=player.spawnTimer-enemies[i].bonusLimit){ 
			enemies[i].alwaysSpawn=1; enemies[i].updatePhase(2);}
		else if (enemies[i].spawnTimer<=player.spawnTimer+enemies[i].bonusLimit &&
				enemies[i].spawnTimer>=player.spawnTimer-enemies[i].bonusLimit &&
				enemies[i].unitY!=lockedLaneY)
		{
			if (enemies[i].unitY-lockedLaneY>=1) enemies[i].updatePhase(3);//Step up or down close the gap
			else if (enemies[i].unitY-lockedLaneY<=-1) enemies[i].updatePhase(4);
		}
	}
	
	if (enemies[i].difficultyLevel==3)//attack facing the player
	{
		if (enemies[i].spawnTimer>=player.spawnTimer) {
			enemies[i].alwaysSpawn=0; enemies[i].updatePhase(6);
			enemies[i].currentWave-=1;} 
		else if (enemies[i].spawnTimer<=player.spawnTimer) {
			enemies[i].alwaysSpawn=1; enemies[i].updatePhase(6);
			enemies[i].currentWave-=1;}
		// The attack runs until currentWave falls to 16, which from the reset value 20 is four
		// frames, and then moves to state 4.
		if (enemies[i].currentWave<=16){ enemies[i].currentWave=20; enemies[i].difficultyLevel=4;}
	}
	
	if (enemies[i].difficultyLevel==4)
	{	
	
	// A roll of 0..99 in bands of 20 picks walk with facing 0, walk with facing 1, phase 3, phase
	// 4, or idle. A band whose permission flag is off falls through to idle.
	int value=Math.abs(random.nextInt()%100);
	if (value<20 && enemies[i].canSpawn) {
		enemies[i].currentWave-=1;
		enemies[i].alwaysSpawn=0; enemies[i].updatePhase(1);}
		
	else if (value<40 && value>=20 && enemies[i].canMove){
		enemies[i].currentWave-=1;
		enemies[i].alwaysSpawn=1; enemies[i].updatePhase(2);}
	
	else if (value<60 && value>=40 && enemies[i].canAttack){
		enemies[i].currentWave-=1;
		enemies[i].updatePhase(3);}
	
	else if (value<80 && value>=60 && enemies[i].canRetreat){
		enemies[i].currentWave-=1;
		enemies[i].updatePhase(4);}
	
	else {enemies[i].currentWave-=1; enemies[i].updatePhase(0);}
	// From the reset value 20 this lasts 20 frames before the enemy chooses again.
	if (enemies[i].currentWave<=0){ enemies[i].currentWave=20; enemies[i].difficultyLevel=0;}
	
	}
	if (enemies[i].difficultyLevel==5)
	{ 
		enemies[i].updatePhase(0);
		enemies[i].currentWave-=1;
		// Idles for ten frames from 20, then chooses again.
		if (enemies[i].currentWave<=10){ enemies[i].currentWave=20; enemies[i].difficultyLevel=0;}
	}
	
// Keeps the raised draw baseline for stageIndex-5 enemies that are not dying.
if (enemies[i].stageIndex==5 && enemies[i].scoreValue<=0) enemies[i].unitX=enemies[i].unitY-5;

}

}

/**
 * Builds attack boxes and resolves hits. For each enemy, hitPoints is the box's front edge and
 * armor its back edge in world x; -100 means no box, and mode records the direction. The player's
 * box comes next, and every enemy is then tested both ways against the player.
 */
public void moveEnemies()
{
	// Cleared every update; only a bonus type-6 hit below sets it.
	hitSpecial=false;

	for (int i=0; i<enemies.length; i++)
	{	
		if (enemies[i].stageIndex!=1 && enemies[i].stageIndex!=4 && enemies[i].stageIndex!=6) {
		
		 // Type 5 uses a box widths[5][0] wide from moveDistance during phase 6; otherwise its box
		 // is removed.
		 if (enemies[i].stageIndex==5)
		 {
			 if (enemies[i].phase==6 && enemies[i].alwaysSpawn==0) 
				{
				enemies[i].hitPoints=enemies[i].moveDistance;
				enemies[i].armor=enemies[i].moveDistance+widths[5][0]; 
				enemies[i].mode=0;
				}
			 else if (enemies[i].phase==6 && enemies[i].alwaysSpawn==1)
				{
				enemies[i].hitPoints=enemies[i].moveDistance+widths[5][0];
				enemies[i].armor=enemies[i].moveDistance;
				enemies[i].mode=1;
				}
			
			 else if (enemies[i].phase!=6 ||  enemies[i].alwaysSpawn!=0 || enemies[i].alwaysSpawn!=2)
			 {enemies[i].hitPoints=-100; enemies[i].armor=-100;}
		 }
	
	else if (enemies[i].stageIndex==3)
	{
		// Type 3 fires whenever its variant is 1. The box is reset 2 px past the frame front and
		// is 4 px long, and attackCooldown records the launch lane. It is re-anchored on every
		// frame that variant stays 1.
		if (enemies[i].nextDelay==1)
		{
			enemies[i].isGameOver=true;
			if (enemies[i].alwaysSpawn==0) {
				enemies[i].hitPoints=enemies[i].moveDistance+baseOffsets[enemies[i].stageIndex]-widths[enemies[i].stageIndex][enemies[i].nextDelay]-2;
				enemies[i].armor=enemies[i].hitPoints+4;
				enemies[i].mode=0; 
				}
			else if (enemies[i].alwaysSpawn==1) {	
				enemies[i].hitPoints=enemies[i].moveDistance+widths[enemies[i].stageIndex][enemies[i].nextDelay]+2;
				enemies[i].armor=enemies[i].hitPoints-4;
				enemies[i].mode=1;
				}
			enemies[i].attackCooldown=enemies[i].unitY; 
		}
		
		// Moves 5 px per frame until it leaves the screen, which clears it.
		if (enemies[i].mode==0 && enemies[i].isGameOver){ 
			enemies[i].hitPoints-=5;
			enemies[i].armor-=5;}
		if (enemies[i].mode==1 && enemies[i].isGameOver){ 
			enemies[i].hitPoints+=5;
			enemies[i].armor+=5;}
		
		// projectile left the screen
		if (enemies[i].hitPoints+scrollX>(screenWidth)|| enemies[i].hitPoints+scrollX<0)
		{enemies[i].isGameOver=false; enemies[i].hitPoints=-100; enemies[i].armor=-100;
		}
	}
	
	else if (enemies[i].stageIndex==2)
	{
		// Type 2 launches the same way, but a flight counter limits its travel.
		if (enemies[i].nextDelay==1)
		{
			enemies[i].isGameOver=true;
			if (enemies[i].alwaysSpawn==0) {
				enemies[i].hitPoints=enemies[i].moveDistance+baseOffsets[enemies[i].stageIndex]-widths[enemies[i].stageIndex][enemies[i].nextDelay]-2;
				enemies[i].armor=enemies[i].hitPoints+4;
				enemies[i].mode=0; 
				}
			else if (enemies[i].alwaysSpawn==1) {	
				enemies[i].hitPoints=enemies[i].moveDistance+widths[enemies[i].stageIndex][enemies[i].nextDelay]+2;
				enemies[i].armor=enemies[i].hitPoints-4;
				enemies[i].mode=1;
				}
			enemies[i].attackCooldown=enemies[i].unitY; 
		}
		
		// Trace from launch at specialCount 0: after ten moves of 5 px (50 px) the count reaches
		// 10. The box is cleared that same frame and the count goes to 11, then 12, then passes 13
		// and wraps to 0.
		if (enemies[i].mode==0 && enemies[i].isGameOver){ 
			if (enemies[i].specialCount<10){
			enemies[i].hitPoints-=5;
			enemies[i].armor-=5;			
			}
			enemies[i].specialCount+=1;
			
			}
		if (enemies[i].mode==1 && enemies[i].isGameOver){
			if (enemies[i].specialCount<10){
			enemies[i].hitPoints+=5;
			enemies[i].armor+=5;}
			enemies[i].specialCount+=1;
			
			}
		
		if (enemies[i].specialCount>=10 && enemies[i].specialCount<=12)
		{enemies[i].isGameOver=false; enemies[i].hitPoints=-100; enemies[i].armor=-100;
		enemies[i].specialCount+=1;
		}
		
		if (enemies[i].specialCount>12)
		{enemies[i].specialCount=0;}
		
	}
		}
		else
		{
		// Types 1, 4 and 6 in phase 6 get a box running from 4 px past the frame front back to the
		// hitboxY edge; in any other phase the box is removed.
		enemies[i].isPaused=false;
		if (enemies[i].phase==6)
		{
			if (enemies[i].alwaysSpawn==0) 
			{
			enemies[i].hitPoints=enemies[i].moveDistance+baseOffsets[enemies[i].stageIndex]-widths[enemies[i].stageIndex][enemies[i].nextDelay]-4; 
			enemies[i].armor=enemies[i].moveDistance+baseOffsets[enemies[i].stageIndex]-hitboxY[enemies[i].stageIndex][enemies[i].nextDelay];
			enemies[i].mode=0;
			}
			else if (enemies[i].alwaysSpawn==1)
			{
			enemies[i].hitPoints=enemies[i].moveDistance+widths[enemies[i].stageIndex][enemies[i].nextDelay]+4;
			enemies[i].armor=enemies[i].moveDistance+hitboxY[enemies[i].stageIndex][enemies[i].nextDelay];
			enemies[i].mode=1;
			}
		}
		else 
		{enemies[i].hitPoints=-100; enemies[i].armor=-100;}
		}
	}
		// Player box: the front edge is 2 px past the frame and the back edge is at hitboxX, and
		// only phase 6 has one.
		player.isPaused=false;
				if (player.phase==6)
				{
					if (player.alwaysSpawn==0) {
						player.hitPoints=player.moveDistance+baseOffsets[0]-widths[0][player.nextDelay]-2; 
						player.armor=player.moveDistance+baseOffsets[0]-hitboxX[0][player.nextDelay];
						}
					else if (player.alwaysSpawn==1){
						player.hitPoints=player.moveDistance+widths[0][player.nextDelay]+2;
						player.armor=player.moveDistance+hitboxX[0][player.nextDelay];}
				}
				else {player.hitPoints=-100; player.armor=-100;}
				
				
				// Both tests need the same lane y, so units mid lane change, or moved off by
				// death, never meet.
				for (int i=0; i<enemies.length; i++)
				{
					// player hits enemy
					if (enemies[i].scoreValue<=0 && enemies[i].isActive && player.scoreValue==50)
					if (player.unitY==enemies[i].unitY && player.phase==6 && (
							(player.alwaysSpawn==0 && player.hitPoints<=enemies[i].spawnGroup && player.spawnTimer>=enemies[i].spawnTimer)
						|| (player.alwaysSpawn==1 && player.hitPoints>=enemies[i].spawnIndex && player.spawnTimer<=enemies[i].spawnTimer)))
					{
						// The hit interrupts the enemy with phase 7 and sets state 4, which blocks
						// the attack trigger in updateEnemies.
						enemies[i].updatePhase(7);
						enemies[i].difficultyLevel=4;
						// shotChance% of hits also stun the enemy. optionCount 20 and phase 9 turn
						// off all its permission flags while the count runs down.
						if ((Math.abs(random.nextInt()))%100<shotChance) 
						{enemies[i].optionCount=20; enemies[i].updatePhase(9);}
						// Knocks the enemy back 20 px in the player's facing direction.
						if (player.alwaysSpawn==0) enemies[i].moveDistance-=20;
						else if (player.alwaysSpawn==1) enemies[i].moveDistance+=20;
						// reload counts hits down from 5, and a hit landing at 0 deals an extra
						// 10+unitSpeed-stageCountdown. The normal damage below still applies, and
						// its digits replace these.
						if (reload==0)
						{
							enemies[i].stageTimeLimit-=10+player.unitSpeed-enemies[i].stageCountdown; 
							enemies[i].lifeCount=(10+player.unitSpeed-enemies[i].stageCountdown)%10;
							enemies[i].waveIndex=(10+player.unitSpeed-enemies[i].stageCountdown)/10;
							enemies[i].noTarget=5;
							if (powerSlots[3]==7) 
								{player.stageTimeLimit+=(2*player.unitSpeed-enemies[i].stageCountdown)>>1;
								if (player.stageTimeLimit>=maxHealth) player.stageTimeLimit=maxHealth;
								}
						}
							// Damage is the player's unitSpeed minus the enemy's stageCountdown,
							// split into digits for the popup. Example: 14-4 = 10 gives ones 0 and
							// tens 1, shown for 5 ticks.
							enemies[i].stageTimeLimit-=(player.unitSpeed-enemies[i].stageCountdown); 
							enemies[i].lifeCount=(player.unitSpeed-enemies[i].stageCountdown)%10;
							enemies[i].waveIndex=(player.unitSpeed-enemies[i].stageCountdown)/10;
							enemies[i].noTarget=5;
							// Power 7 heals half the damage dealt, capped at maxHealth.
							if (powerSlots[3]==7) 
							{player.stageTimeLimit+=(player.unitSpeed-enemies[i].stageCountdown)>>1;
							if (player.stageTimeLimit>=maxHealth) player.stageTimeLimit=maxHealth;
							}
							// From level 5 each hit adds 5 energy, capped at 100. reload then
							// steps and wraps from -1 to 5, so every sixth hit is charged.
							if (player.enemyCount>=5) player.goldReward+=5;
							if (player.goldReward>=100) player.goldReward=100; reload-=1; if (reload<0) reload=5;}
					
					// enemy hits player
					if (
							(player.scoreValue==50 && player.unitY==enemies[i].unitY) && 
						  ((enemies[i].mode==0 && enemies[i].hitPoints<=player.spawnGroup && enemies[i].armor>=player.spawnIndex) 
						|| (enemies[i].mode==1 && enemies[i].hitPoints>=player.spawnIndex && enemies[i].armor<=player.spawnGroup))
							)
					{
						
					// A type-2 or type-3 projectile is used up on contact, whether or not the roll
					// below hits.
					if (enemies[i].stageIndex==2 || enemies[i].stageIndex==3){ 
						enemies[i].isGameOver=false; enemies[i].specialCount=0; 
					enemies[i].hitPoints=-100; enemies[i].armor=-100;}
									// The hit lands when the 0..99 roll exceeds missChance, so
									// missChance 14 gives 85 landing values.
									if ((Math.abs(random.nextInt()))%100>missChance)
									{
									player.isPaused=true; player.updatePhase(7); 
									// Damage is the enemy's unitSpeed minus the player's
									// stageCountdown.
									player.stageTimeLimit-=enemies[i].unitSpeed-player.stageCountdown; 
									player.lifeCount=(enemies[i].unitSpeed-player.stageCountdown)%10;
									player.waveIndex=(enemies[i].unitSpeed-player.stageCountdown)/10;
									// A type-6 hit while hasBonus holds sets hitSpecial and builds
									// the popup from twice the enemy's unitSpeed.
									if (enemies[i].stageIndex==6 && hasBonus)
									{
										hitSpecial=true;
										player.lifeCount=(2*enemies[i].unitSpeed-player.stageCountdown)%10;
										player.waveIndex=(2*enemies[i].unitSpeed-player.stageCountdown)/10;
									}
									player.noTarget=5;	
									// From level 5, being hit adds 16-level energy, so level 5
									// adds 11.
									if (player.enemyCount>=5) player.goldReward+=16-player.enemyCount;
									if (player.goldReward>=100) player.goldReward=100;
									}
						else {player.lifeCount=0; player.waveIndex=0; player.noTarget=5;}
							
					}
					
				}



}

/**
 * Refreshes cells from the units, then orders the cells and the pickups by lane y with bubble
 * sorts. The strict comparison keeps equal lanes in their input order.
 */
public void sortCells()
{
	// syncCells writes by index into whatever cell objects the last sort left there. It overwrites
	// every field, so the previous order has no effect.
	syncCells();
	// sort the draw list by lane, back to front
	for (int i = 0; i < cells.length; ++i)
		{
			for (int j = 0; j < cells.length - i - 1; ++j)
			{
		
				if (cells[j].laneY > cells[j+1].laneY)
			{
				SessionState temp = cells[j];
				cells[j] = cells[j+1];
				cells[j+1] = temp;
			}
			}
		}
	
	
	int displayX = 0; int displayY = 0; int timer=0; int typeC=0;
	
	for (int i = 0; i < pickups.length; ++i)
	{
		for (int j = 0; j < pickups.length - i - 1; ++j)
		{
	
			// Free slots are sorted too, by their leftover y; only the type field marks a slot
			// free.
			if (pickups[j][2] > pickups[j+1][2])
		{
			typeC = pickups[j][0]; displayX = pickups[j][1]; displayY = pickups[j][2];
			timer=pickups[j][3];
			pickups[j][0]=pickups[j+1][0]; 
			pickups[j][1]=pickups[j+1][1]; 
			pickups[j][2]=pickups[j+1][2]; 
			pickups[j][3]=pickups[j+1][3]; 
			pickups[j+1][0]=typeC; 
			pickups[j+1][1]=displayX;
			pickups[j+1][2]=displayY;
			pickups[j+1][3]=timer;
		}
		}
	}
	
}
	
	
/**
 * Returns true once the wave's rule (variant, taken from waveFlags) is met and the transition
 * delay has passed. It also scrolls the camera and drives flashTimer, so it must run exactly once
 * per update.
 */
public boolean advanceWave(int variant) {
    boolean allDead = false, completed = false, nextWaveReady = false, nextOnly = false;

    // Rule 0 requires every enemy's scoreValue to be negative, meaning it finished dying, the
    // player to be alive, and the player to stand within 40 px of the right bound. While only the
    // first two hold, flashTimer counts and paint shows the indicator.
    if (variant == 0) {
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].scoreValue >= 0) allDead = false;
            if (player.scoreValue < 50) allDead = false;
        }
        if (allDead) flashTimer += 1;
        if (!allDead || player.moveDistance < levelRight[wave] - 40) allDead = false;
        if (allDead) completed = true;
        if (allDead) flashTimer = -1;
    } else if (variant == 1) {
        // Rule 1 checks only enemies[0].
        if (!this.enemies[0].isActive && player.scoreValue == 50) completed = true;
    } else if (variant == 2) {
        // Rules 2 and 3 behave the same: every enemy must be inactive and the player alive.
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i)
            if (this.enemies[i].isActive) allDead = false;
        if (player.scoreValue < 50) allDead = false;
        completed = allDead;
    } else if (variant == 3) {
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i)
            if (this.enemies[i].isActive) allDead = false;
        if (player.scoreValue < 50) allDead = false;
        completed = allDead;
    }

    if (completed) {
        // Before the last wave the change waits. Rule 0 scrolls 3 px per frame to
        // -levelLeft[wave+1] and waits 40 ticks, and the other rules wait 65. Example: with
        // levelLeft 100 the camera clamps at -100 on the 34th frame.
        if (wave < waveCount - 1) {
            ++phaseTicks;
            if (variant == 0) {
                if (scrollX > -levelLeft[wave + 1]) {
                    scrollX -= 3;
                    if (scrollX <= -levelLeft[wave + 1]) scrollX = -levelLeft[wave + 1];
                }
                if (phaseTicks > 40) nextOnly = true;
            } else if (phaseTicks > 65) nextOnly = true;
        } else {
            // On the last wave the result comes at once.
            nextOnly = true;
        }
    }

    nextWaveReady = nextOnly;
    return nextWaveReady;
}

/**
 * Steps the outro by one frame. Callers raise wave first and this lowers it again, so wave stays a
 * valid index. At 70 it moves on to the next stage: it clears pickups, frees the stage images and
 * sets blackout so that loadStage rebuilds.
 */
public void advancePhase()
{
	phase+=1;
	wave-=1;
	
	
	if (phase==70)
	{ 
		phase=0;
		if (waveFlags[0]==0) shellImage = null;
		stage+=1;
		wave=0;
		blackout=true;
		scrollTile=null; backdrop=null;
		for (int i=0; i<pickups.length; i++)
		{pickups[i][0]=0; pickups[i][3]=-1;}
			
		spritesRight = null; spritesLeft = null;
		System.gc(); Thread.yield();
	
	}
	
}

/**
 * Recomputes the four permissions that state 4 checks. Walking with facing 0 is blocked within 2
 * px of the left bound and walking with facing 1 within 20 px of the right bound. Phase 3 is
 * blocked at y 126 or less and phase 4 at y 166 or more.
 */
private void updateEnemyFlags() {
    for (int i = 0; i < enemies.length; i++) {
        enemies[i].canSpawn   = true;
        enemies[i].canMove    = true;
        enemies[i].canAttack  = true;
        enemies[i].canRetreat = true;
    }

    for (int i = 0; i < enemies.length; i++) {
        if (enemies[i].moveDistance - levelLeft[wave] <= 2)
            enemies[i].canSpawn = false;

        if (levelRight[wave] - enemies[i].moveDistance <= 20)
            enemies[i].canMove = false;

        if (enemies[i].unitY <= 126)
            enemies[i].canAttack = false;

        if (enemies[i].unitY >= 166)
            enemies[i].canRetreat = false;

        // Stunned enemies and the outro freeze every move.
        if (enemies[i].optionCount > 0 || phase > 35) {
            enemies[i].canSpawn   = false;
            enemies[i].canMove    = false;
            enemies[i].canAttack  = false;
            enemies[i].canRetreat = false;
        }
    }
}

/**
 * Raises the player's level, enemyCount, by at most one per update once experience passes the
 * current level's threshold, and rescales stats from the new level.
 */
private void checkLevelUp() {
	int threshold;
    // Thresholds: level 0 needs more than 499 and level 1 more than 2999. Levels 2..8 need more
    // than 2999+(level-1)*4000, which is 10999 at level 3, and level 9 and up need more than
    // 100000000.
    if (player.enemyCount==0) threshold=499;
    else if (player.enemyCount==1) threshold=2999;
    else if (player.enemyCount>=9) threshold=100000000;
    else threshold=2999+(player.enemyCount-1)*4000;
    if (player.rewardAmount>threshold) {
        player.enemyCount++;
        // Starts the 20-step burst and refills health to the new maximum, 100+20*level.
        bombCounter=20;
        player.stageTimeLimit=100+player.enemyCount*20;
        maxHealth=player.stageTimeLimit;
        // Example at new level 4: unitSpeed 18, stageCountdown 6, missChance 18, armor 2 and
        // shotChance 13.
        player.unitSpeed=10+player.enemyCount*2;
        player.stageCountdown=2+player.enemyCount;
        missChance=10+player.enemyCount*2;
        armor=player.enemyCount>>1;
        shotChance=5+player.enemyCount*2;
        nextThreshold=150+(player.enemyCount-6)*50;
}
}

/**
 * Runs enemy death countdowns, payouts and drops, then the player's death, respawn and game over.
 */
private void updateDeaths() {
	for (int i=0; i<this.enemies.length; i++)
	{
		
		// An enemy at or below zero health is held in state 6 and phase 10. The countdown starts
		// at 16 only once, because later frames find scoreValue positive or the unit inactive.
		if (this.enemies[i].stageTimeLimit<=0)
		{
			this.enemies[i].difficultyLevel=6;
			this.enemies[i].updatePhase(10);
			if (this.enemies[i].isActive && this.enemies[i].scoreValue<=0)
			this.enemies[i].scoreValue=16;
		this.enemies[i].scoreValue-=1;
		// blink while dying
		if (this.enemies[i].scoreValue==14 
				|| this.enemies[i].scoreValue==10 || this.enemies[i].scoreValue==6) this.enemies[i].isActive=true;
		if (this.enemies[i].scoreValue==12 
				|| this.enemies[i].scoreValue==8 || this.enemies[i].scoreValue==4) this.enemies[i].isActive=false;
		
		// At -1, 17 frames after death, the enemy pays its rewardAmount, counts a kill if it is
		// type 2 and drops its pickup into the first free slot for 100 ticks. It then moves 1000
		// px up so lane tests never match it again. If all 15 slots are full, nothing drops.
		if (this.enemies[i].scoreValue==-1)
		{
			player.rewardAmount+=this.enemies[i].rewardAmount;
			if (this.enemies[i].stageIndex==2) kills+=1; 
			if (this.enemies[i].randomWaveType>0){
				for (int j=0; j<15; j++)
					if (pickups[j][0]==0) {
						pickups[j][0]=this.enemies[i].randomWaveType;  pickups[j][1]=this.enemies[i].moveDistance;
						pickups[j][2]=this.enemies[i].unitY; pickups[j][3]=100;  break;	
					}
			}
			this.enemies[i].unitY-=1000;
		}
		}
		
	}
	
	
	// Player death starts a 50-frame countdown in scoreValue that blinks like an enemy's, then
	// respawns the player with full health.
	if (player.stageTimeLimit<=0)
	{
		player.isActive=false;
		if (livesLeft>0)
		{
			if (player.scoreValue>0)
			{
				player.scoreValue-=1;
				if (player.scoreValue==48
						|| player.scoreValue==44 || player.scoreValue==40) player.isActive=true;
				if (player.scoreValue==46
						|| player.scoreValue==42 || player.scoreValue==38) player.isActive=false;
			}
			if (player.scoreValue==0)
			{
				player.scoreValue=50; player.isActive=true;
				player.stageTimeLimit=maxHealth;
				// Respawn pushes enemies 30 px away from the player's screen x unitCount,
				// rightward if right of it and leftward if left; an enemy exactly at unitCount
				// stays put.
				for (int i=0; i<this.enemies.length; i++)
					if (this.enemies[i].moveDistance+scrollX>player.unitCount)  this.enemies[i].moveDistance+=30;
					else if (this.enemies[i].moveDistance+scrollX<player.unitCount)  this.enemies[i].moveDistance-=30;
				livesLeft-=1;
			}
			
		}
		
		// livesLeft drops at each respawn, so finished is set in the same update as the respawn
		// that spends the last life.
		if (livesLeft==0) 
		{
			finished=true;
			
			System.gc();
		}
	}
	
}


/**
 * Replaces the enemy set for the current wave like loadStage does, but without reloading images or
 * resetting the player, camera or timers. Timed stages (kind 1) replay wave 2 whenever wave 3 is
 * reached, and kill stages replay wave 0.
 */
private void loadWave() {
	if (phaseKind == 1 && wave > 2 || phaseKind == 2 && wave > 0) wave -= 1;
	enemies = new BattleController[enemyTypes[wave].length];
	cells   = new SessionState[enemies.length + 1];
	for (int i = 0; i < enemies.length; i++) { enemies[i] = new BattleController(); cells[i] = new SessionState(); }
	cells[enemies.length] = new SessionState();
	for (int i = 0; i < enemies.length; i++) {
		enemies[i].setStage(enemyTypes[wave][i]);
		enemies[i].moveDistance = spawnX[wave][i];
		enemies[i].unitY        = laneYs[Math.abs(random.nextInt()) % 5];
		if (enemies[i].stageIndex == 5) enemies[i].unitX = enemies[i].unitY - 5;
		else                            enemies[i].unitX = enemies[i].unitY;
		enemies[i].hitPoints = -1;
	}
	syncCells();
	phaseTicks = 0;
}

/**
 * Per-update counters: stage goals, popup and stun timers, the level aura, regeneration, the
 * message display and pickup expiry.
 */
public void tick()
{
	tickCounter+=1;
	// timed and kill-count phases end on their own
	if ((phaseKind==1 && tickCounter>=1840) || (phaseKind==2 && kills>=13)){
	// wave+=1 cancels the wave-=1 inside advancePhase. The goal stays met on later updates, so
	// phase climbs to 70, and then loadStage resets tickCounter and kills.
	wave+=1; advancePhase();
	if (stage<8 && phase==0) loadStage(stage); else if (stage==8 && phase==0) levelComplete=true;}
	
	
for(int i=0; i<this.enemies.length; i++)
{
if (enemies[i].noTarget>0) enemies[i].noTarget-=1;

if (enemies[i].optionCount>0) enemies[i].optionCount-=1;

// Aura from level 2: every 10 ticks, enemies whose centre is within about 30 px of the player's,
// on the same lane or 4 px off, lose armor health and show it.
if (player.spawnTimer-enemies[i].spawnTimer<30 && player.spawnTimer-enemies[i].spawnTimer>=-30
		&& (enemies[i].unitY-player.unitY==4 || enemies[i].unitY-player.unitY==-4 || enemies[i].unitY==player.unitY)
		&& tickCounter%10==0 && player.enemyCount>1  && player.scoreValue==50){ 
	enemies[i].lifeCount=armor; enemies[i].waveIndex=0; enemies[i].stageTimeLimit-=armor; enemies[i].noTarget=5; }

}


if (player.noTarget>0) player.noTarget-=1;

// Power 6 regenerates 1 health every 10 ticks while the player is alive.
if (powerSlots[3]==6 && tickCounter%10==0 && player.scoreValue>=50) {player.stageTimeLimit+=1;
if (player.stageTimeLimit>=maxHealth) player.stageTimeLimit=maxHealth;}

// Counts up while it is 0 or more, and returns to -1 at 20.
if (messageTimer>=0)
{ messageTimer+=1;
if (messageTimer>=20) messageTimer=-1;
}	

// Pickups expire after their 100 ticks; setting the type to 0 frees the slot.
for (int i=0; i<15; i++)
if (pickups[i][0]>0){
	pickups[i][3]-=1;
	if (pickups[i][3]<=0) pickups[i][0]=0;
}
	
}

/**
 * Keeps units inside the current wave's bounds: enemies within levelLeft+10..levelRight-15 and the
 * player within levelLeft..levelRight-25. Example: with bounds 0 and 300, enemies stay in 10..285
 * and the player in 0..275.
 */
public void clampPositions()
{
	for (int i=0; i<this.enemies.length; i++)
	{
		if (this.enemies[i].moveDistance<=levelLeft[wave]+10) this.enemies[i].moveDistance=levelLeft[wave]+10;
		else if (this.enemies[i].moveDistance>=levelRight[wave]-15) this.enemies[i].moveDistance=levelRight[wave]-15;
	}
	
		if (player.moveDistance<= levelLeft[wave])
			player.moveDistance=  levelLeft[wave];
		if (player.moveDistance>= levelRight[wave]-25)
			player.moveDistance=  levelRight[wave]-25;
		
}


/**
 * Pulls the current stage's rows out of a new LevelData into fields, then releases the LevelData.
 */
private void loadLevelData() {
	levelData = new LevelData();

	introLine1     = levelData.stageNames[stage];
	introHighlight = levelData.stageTitles[stage];
	introLine2     = levelData.objectiveVerbs[stage];
	introLine3     = levelData.objectiveTargets[stage];

	creditLine1 = levelData.introLines1[stage]; creditLine2 = levelData.introLines2[stage];
	creditLine3 = levelData.introLines3[stage]; creditLine4 = levelData.introLines4[stage];
	creditLine5 = levelData.introLines5[stage]; creditLine6 = levelData.introLines6[stage];
	creditLine7 = levelData.introLines7[stage];

	endLine1 = levelData.outroLines1[stage]; endLine2 = levelData.outroLines2[stage];
	endLine3 = levelData.outroLines3[stage]; endLine4 = levelData.outroLines4[stage];
	endLine5 = levelData.outroLines5[stage]; endLine6 = levelData.outroLines6[stage];
	endLine7 = levelData.outroLines7[stage];

	// Each source array gets its role here. stageSpawnPositions becomes the right bounds and
	// stageSpawnOffsets the left bounds, stageWaveDelays the spawn x positions, stageSpawnLanes
	// the wave rules and stageDifficulty phaseKind.
	theme=levelData.stageMusicIds[stage];
	loadList    = levelData.stageUnitTypes[stage];
	enemyTypes  = levelData.stageWaveUnits[stage];
	spawnX      = levelData.stageWaveDelays[stage];
	waveCount   = levelData.stageWaveUnits[stage].length;
	levelRight  = levelData.stageSpawnPositions[stage];
	levelLeft   = levelData.stageSpawnOffsets[stage];
	waveFlags   = levelData.stageSpawnLanes[stage];
	phaseKind   = levelData.stageDifficulty[stage];

	levelData = null; System.gc();
}

/**
 * Copies unit state into the draw list by index: enemies first, the player into the last cell.
 */
public void syncCells()
{
	for (int i=0; i<enemies.length; i++)
	{
		// Refreshes the draw baseline first, 5 px above the lane for stageIndex 5.
		if (enemies[i].stageIndex==5) enemies[i].unitX=enemies[i].unitY-5;
		else enemies[i].unitX=enemies[i].unitY;
		cells[i].unitType=enemies[i].stageIndex;
		cells[i].direction=enemies[i].alwaysSpawn; cells[i].variant=enemies[i].nextDelay;
		
		cells[i].posX=enemies[i].moveDistance; 
		cells[i].drawY=enemies[i].unitX;
		
		cells[i].laneY=enemies[i].unitY;

		// hitCenter is the body centre from updateHitboxes and hitLeft the attack front edge.
		// savedLaneY is the launch lane, attached and retreatStep carry the projectile state, and
		// the remaining fields drive the damage popup and stun icon.
		cells[i].hitCenter=enemies[i].spawnTimer;
		cells[i].hitLeft=enemies[i].hitPoints;
		cells[i].savedLaneY=enemies[i].attackCooldown;
		
		cells[i].active=enemies[i].isActive;
		cells[i].attached=enemies[i].isGameOver;
		cells[i].retreatStep=enemies[i].specialCount;
		cells[i].mode=enemies[i].mode;
		
		cells[i].onesDigit=enemies[i].lifeCount;
		cells[i].tensDigit=enemies[i].waveIndex;
		cells[i].hitTimer=enemies[i].noTarget;
		cells[i].cooldown=enemies[i].optionCount;
	}
	
	cells[enemies.length].unitType=player.stageIndex;
	cells[enemies.length].direction=player.alwaysSpawn; cells[enemies.length].variant=player.nextDelay;
	cells[enemies.length].posX=player.moveDistance; cells[enemies.length].drawY=player.unitX;
	cells[enemies.length].laneY=player.unitY; cells[enemies.length].hitCenter=player.spawnTimer;
	cells[enemies.length].hitLeft=player.hitPoints; cells[enemies.length].savedLaneY=player.attackCooldown;
	
	cells[enemies.length].active=player.isActive;	cells[enemies.length].attached=player.isGameOver;
	cells[enemies.length].retreatStep=player.specialCount;
	cells[enemies.length].mode=player.mode;
	
	cells[enemies.length].onesDigit=player.lifeCount;
	cells[enemies.length].tensDigit=player.waveIndex;
	cells[enemies.length].hitTimer=player.noTarget;
	cells[enemies.length].cooldown=player.optionCount;
}

/**
 * For each unit computes spawnTimer, the body centre, and the hit span spawnIndex..spawnGroup in
 * world x, mirrored through baseOffsets for facing 0. Any other facing value keeps the old
 * results. Enemies that are not changing lane snap to a lane within 2 px.
 */
private void updateHitboxes() {
    for (int i = 0; i < this.enemies.length; i++) {
        if (this.enemies[i].alwaysSpawn == 0) {
            this.enemies[i].spawnTimer = this.enemies[i].moveDistance + baseOffsets[this.enemies[i].stageIndex] - (widths[this.enemies[i].stageIndex][this.enemies[i].nextDelay] >> 1);
            this.enemies[i].spawnIndex = this.enemies[i].moveDistance + baseOffsets[this.enemies[i].stageIndex] - hitboxY[this.enemies[i].stageIndex][this.enemies[i].nextDelay];
            this.enemies[i].spawnGroup = this.enemies[i].moveDistance + baseOffsets[this.enemies[i].stageIndex] - hitboxX[this.enemies[i].stageIndex][this.enemies[i].nextDelay];
        } else if (this.enemies[i].alwaysSpawn == 1) {
            this.enemies[i].spawnTimer = this.enemies[i].moveDistance + (widths[this.enemies[i].stageIndex][this.enemies[i].nextDelay] >> 1);
            this.enemies[i].spawnIndex = this.enemies[i].moveDistance + hitboxX[this.enemies[i].stageIndex][this.enemies[i].nextDelay];
            this.enemies[i].spawnGroup = this.enemies[i].moveDistance + hitboxY[this.enemies[i].stageIndex][this.enemies[i].nextDelay];
        }
        // snap to the nearest lane unless changing lanes
        if (this.enemies[i].phase != 3 && this.enemies[i].phase != 4)
            for (int j = 0; j < 5; j++) {
                // Only the first five lanes are snap targets.
                if (this.enemies[i].unitY - laneYs[j] <= 2 && this.enemies[i].unitY - laneYs[j] >= -2)
                    this.enemies[i].unitY = laneYs[j];
            }
    }
    // The player uses row 0 of every table.
    if (player.alwaysSpawn == 0) {
        player.spawnTimer = player.moveDistance + baseOffsets[0] - (widths[0][player.nextDelay] >> 1);
        player.spawnIndex = player.moveDistance + baseOffsets[0] - hitboxY[0][player.nextDelay];
        player.spawnGroup = player.moveDistance + baseOffsets[0] - hitboxX[0][player.nextDelay];
    } else if (player.alwaysSpawn == 1) {
        player.spawnTimer = player.moveDistance + (widths[0][player.nextDelay] >> 1);
        player.spawnIndex = player.moveDistance + hitboxX[0][player.nextDelay];
        player.spawnGroup = player.moveDistance + hitboxY[0][player.nextDelay];
    }
}
	
	/**
	 * Reads resource /<value>.png into a buffer sized from psiz and builds an Image from it. Any
	 * failure, including a missing resource, prints the trace and returns null.
	 */
	private Image loadImage(short value)
	  {
	 // Byte count of each resource, indexed by value 0..20. The lookup is outside the try, so any
	 // other value throws to the caller.
	 int psiz[] = {1623,1834,436,425,2938,2913,1443,1130,786,775,1774,1777,
			 	265,313,315,1992,1494,885,911,879,2293};
	 
	 int offset=0; int l=0; 
  	
	 // Exactly psiz[value] bytes are read, so each entry must equal its resource's length.
	 byte b[]= new byte[psiz[value]];
    
      try {
      InputStream stream = getClass().getResourceAsStream("/"+value+".png");
      // stored bytes are shifted up by one
      for(l=0; l < b.length; l++) {b[l] = (byte)(stream.read()-1);}
    
      stream.close();
      Image image = Image.createImage(b,offset,b.length);
      System.gc();
  	  Thread.yield();
      return image;
      }
      catch(Exception e) { e.printStackTrace(); return null; }
     }


}
