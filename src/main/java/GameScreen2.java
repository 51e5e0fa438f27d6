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
	 * The player's unit. deathTimer is 50 while alive and runs a death countdown below that.
	 */
	BattleController player;
	
	/**
	 * Divisors for the two HUD bars. maxHealth also caps healing and is the health restored on
	 * respawn, and checkLevelUp raises it. maxEnergy stays 100, which matches the energy cap.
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
	 * resolveHits and is set only when a type-6 enemy lands a hit while hasBonus holds, so paint
	 * sees it until the next update.
	 */
	boolean hasBonus=false, hitSpecial=false;
	
	Image backdrop;
	Image scrollTile;
	/**
	 * Per-unit-type image strips indexed by type 0..6, with spritesRight used for facing 1 and
	 * spritesLeft for facing 0. Only the stage's loadList types plus type 0 are loaded, and
	 * advanceOutro drops both arrays at stage end.
	 */
	Image[] spritesRight;
	Image[] spritesLeft;
	Image sheet, indicatorImage, burstImage;
	
	
	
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
	byte[][] hitSpanStart =    {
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
	byte[][] hitSpanEnd =    {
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
	 * Behaviour table for updateEnemies. The row is unitType-1, so enemies need a unitType of
	 * 1..6, and the column is a random 0..9. Each value is the next behavior: 1 closes in,
	 * 2 holds distance and 4 moves at random. Example: unitType 4 with roll 5 reads row 3,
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
	 * (burstTimer/3)%3: counts 20..18 give row 0, 17..15 give row 2 and 14..12 give row 1.
	 */
	byte[][] burstFrames = {            
			{ 0, 18, 30, 23},
			{30,  0, 29, 41},
			{59,  8, 28, 33}
	};
	
	/**
	 * Stun-icon source x and width for facing-0 cells, picked by stunTimer%2. The other two columns
	 * are not read.
	 */
	byte[][] stunIconFrames = {            
			{102, 16, 15, 13},
			{116, 16, 12, 13}
	};
	
	/**
	 * Two frames of indicatorImage, stored as source x, source y, width and height.
	 * (indicatorTimer/4)%2 switches between them every four counts.
	 */
	byte[][] indicatorFrames = {           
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
	 * stunChance is the stun chance on player hits and auraDamage is dealt in tick.
	 */
	int missChance=10,auraDamage=0,stunChance=3,ultimateDamage=0;
	public int stage=0, wave=0;
	/**
	 * livesLeft counts the current life, so the HUD shows livesLeft-1 spares. burstTimer runs the
	 * level-up burst down from 20, one step for each painted type-0 cell.
	 */
	int livesLeft = 3,burstTimer=0;
	/**
	 * Last exact lane the player stood on. It is kept while the player is between lanes, so
	 * enemies keep chasing a real lane.
	 */
	int lockedLaneY;
	/**
	 * bannerTimer drives the stage banner down from 40 in paint, and outroFrame counts outro frames up
	 * to 70. waveEndTicks delays a wave change, and chargeCountdown counts player hits toward the charged
	 * hit. indicatorTimer stays at -1 except while the wave-clear indicator runs.
	 */
	int bannerTimer=40,outroFrame=0,waveEndTicks,chargeCountdown=5,extraCount=0,indicatorTimer=-1;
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
	String introLine1,introHighlight,introLine2,introLine3,briefingLine1,briefingLine2,briefingLine3,briefingLine4,briefingLine5,briefingLine6,briefingLine7, outroLine1, outroLine2, outroLine3, outroLine4, outroLine5, outroLine6, outroLine7;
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
	 * Completion rule for each wave, passed to advanceWave. waveRules[0]==0 also decides whether
	 * the stage loads indicatorImage.
	 */
	int[] waveRules;
	/**
	 * 0 ends the stage after its last wave, 1 after 1840 ticks and 2 after 13 kills. Kinds 1 and 2
	 * also make loadWave replay waves.
	 */
	int goalKind;
	/**
	 * Up to 15 dropped pickups, each stored as {type, world x, lane y, ticks left}. A type of 0
	 * marks a free slot.
	 */
	int[][] pickups;
	
	
	
	private Random random;
	
	/**
	 * Builds the player and loads the shared sheets; no stage is loaded until the first update
	 * sees blackout. width and height become viewWidth and viewHeight.
	 */
	public GameScreen2(int width, int height)
	{
		random = new Random();
	
		System.gc();
		Thread.yield();
	
    	 player=new BattleController();
    	 player.setUnitType(0);
	     // maxHealth is read from the health that setUnitType gave, so it has to come after setUnitType.
	     maxHealth=player.health; maxEnergy=100;
	
	    // screenX is the screen x that respawn uses to push enemies aside, and drawY is the draw
	    // baseline.
	    player.screenX=16; player.drawY=142; player.laneY=142;
	    player.posX=16; player.attackDamage=0;
	    
	    
	    
	    viewWidth = width; viewHeight = height;
	    
	    wave=0;
	    	 
  	    // 50 marks the player as alive. updateDeaths counts it down on death, and the collision
  	    // code checks for exactly 50.
  	    player.deathTimer=50; 
  	    
  	    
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
 * HUD, banner and outro curtain on top. It also steps flashFrames, burstTimer and bannerTimer, so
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
		// Drawn at a fixed screen spot above y 40 while advanceWave is counting indicatorTimer.
		if (indicatorTimer>=0)
		{
			g.setClip(130, 40-indicatorFrames[(indicatorTimer/4)%2][3], indicatorFrames[(indicatorTimer/4)%2][2], indicatorFrames[(indicatorTimer/4)%2][3]);
			g.drawImage(indicatorImage, 130-indicatorFrames[(indicatorTimer/4)%2][0], 40-indicatorFrames[(indicatorTimer/4)%2][3]-indicatorFrames[(indicatorTimer/4)%2][1], 20|Graphics.TOP);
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
						g.setClip(cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9-16,20|Graphics.TOP);
				}
				 if (cells[i].unitType==0 && powerSlots[1]==3)
					{
							g.setClip(cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9,37,9);
							g.drawImage(sheet,cells[i].posX+scrollX+(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9-25,20|Graphics.TOP);
					}
				 
				// Type-6 ground effect, placed from the start of its hit span.
				if (cells[i].unitType==6 && cells[i].active==true)
				{
					g.setClip(cells[i].posX+scrollX+hitSpanStart[6][cells[i].variant]-15,
							cells[i].laneY+5-11,48,11);
					g.drawImage(spritesRight[6],cells[i].posX+scrollX+hitSpanStart[6][cells[i].variant]-15-44,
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
				if (cells[i].damageTimer > 0)
				{
				
					// The number rises one pixel per tick because the y adds damageTimer-5 while
					// damageTimer falls from 5. Digits are 3×5 glyphs taken at sheet x 55+3*digit.
					// The tens digit sits 4 px left of the ones digit and is skipped when it is
					// zero.
					if (cells[i].tensDigit>0)	
					{ 
						g.setClip(cells[i].hitCenter+scrollX-1-3,   // draw x
								cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5,  // draw y
								3, 5);  // w,h
						g.drawImage(sheet,  // Image
								(cells[i].hitCenter+scrollX-1-3-(3*cells[i].tensDigit)-55),  // x
								(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5)-35,
								20|Graphics.TOP);
					}
						
					g.setClip(cells[i].hitCenter+scrollX,   // draw x
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5,  // draw y
							3, 5);  // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-(3*cells[i].onesDigit))-55,  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5)-35,
							20|Graphics.TOP);
				}
				
				// Stun icon shown while stunTimer counts down. stunTimer%2 flips both the 13×13
				// frame and a 13 px shift of the clip, so the icon alternates position.
				if (cells[i].stunTimer>0 && cells[i].active==true)
				{
					g.setClip(cells[i].hitCenter+scrollX-6-(cells[i].stunTimer%2)*13,   // draw x
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13,  // draw y
							13, 13);     // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-6)-102-((cells[i].stunTimer%2)*13),  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13)-16,
							20|Graphics.TOP);
				}
				
				
				// Player variant 1 in phase 6 adds a 10×6 effect just past the front of the frame.
				if (cells[i].unitType==0 && player.variant==1 && player.phase==6)
				{
					g.setClip(player.posX+scrollX+widths[0][1],
							player.laneY-10-6,
							10,6);
					g.drawImage(spritesRight[0],player.posX+scrollX+widths[0][1]-163,
							player.laneY-10-6-14,
							20|Graphics.TOP);
				}
				
				// Variant 2 adds a 14×14 effect. A second one appears while chargeCountdown is 0, which
				// marks the next hit as the charged one.
				if (cells[i].unitType==0 && player.variant==2 )
				{
					g.setClip(player.posX+scrollX+widths[0][2],
							player.laneY-10-14,
							14,14);
					g.drawImage(spritesRight[0],player.posX+scrollX+widths[0][2]-163,
							player.laneY-10-14,
							20|Graphics.TOP);
					
					if (chargeCountdown==0)
					{
						g.setClip(player.posX+scrollX+widths[0][1]+14,
								player.laneY-10-14,
								14,14);
						g.drawImage(spritesRight[0],player.posX+scrollX+widths[0][1]+14-163,
								player.laneY-10-14,
								20|Graphics.TOP);
					}
					
				}
				
				
				// Level-up burst. burstTimer falls once per painted type-0 cell, so the 20 steps
				// last 20 painted frames.
				if (cells[i].unitType==0 && burstTimer>0)
				{
					g.setClip(player.posX+scrollX,
							player.laneY-burstFrames[(burstTimer/3)%3][3],
							burstFrames[(burstTimer/3)%3][2],burstFrames[(burstTimer/3)%3][3]);
					g.drawImage(burstImage,player.posX+scrollX-burstFrames[(burstTimer/3)%3][0],
							player.laneY-burstFrames[(burstTimer/3)%3][3]-burstFrames[(burstTimer/3)%3][1],
							20|Graphics.TOP);
					burstTimer-=1;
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
				if (cells[i].unitType==3 && cells[i].shotFlying==true)
					if (cells[i].mode==1)
						{
								g.setClip(cells[i].attackFront+scrollX-10,
										cells[i].launchY-20-3,10,3);
								g.drawImage(spritesRight[3],cells[i].attackFront+scrollX-10-97,
										cells[i].launchY-20-3-16,
										20|Graphics.TOP);
									
						}
		
				// Type-2 bolt: flightStep 1..9 draws the 19×3 flight frame behind attackFront, 10 px
				// above the launch lane, and 10..12 draws a 14×14 impact frame. The strip used
				// follows mode, which was set at launch.
				if (cells[i].unitType==2 && cells[i].flightStep>0 && cells[i].flightStep<10)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].attackFront+scrollX-19,
								cells[i].launchY-10-3,19,3);
						g.drawImage(spritesRight[2],cells[i].attackFront+scrollX-19-100,
								cells[i].launchY-10-3,
								20|Graphics.TOP);
				
					}
				
				if (cells[i].unitType==2 && cells[i].flightStep>=10 && cells[i].flightStep<=12)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].attackFront+scrollX-14,
								cells[i].launchY-14,14,14);
						g.drawImage(spritesRight[2],cells[i].attackFront+scrollX-14-102,
								cells[i].launchY-14-3,
								20|Graphics.TOP);
				
					}
				
				// Mode 0 starts the projectile at attackFront and uses the left-facing strip, while
				// mode 1 ends it at attackFront.
				if (cells[i].unitType==3 && cells[i].shotFlying==true)
					if (cells[i].mode==0)
					{
						
							g.setClip(cells[i].attackFront+scrollX,
									cells[i].launchY-20-3,10,3);
							g.drawImage(spritesLeft[3],cells[i].attackFront+scrollX-97,
									cells[i].launchY-20-3-16,
									20|Graphics.TOP);
					}
				
				if (cells[i].unitType==2 && cells[i].flightStep>0 && cells[i].flightStep<10)
					if (cells[i].mode==0)
					{
						g.setClip(cells[i].attackFront+scrollX-19,
								cells[i].launchY-10-3,19,3);
						g.drawImage(spritesLeft[2],cells[i].attackFront+scrollX-19-100,
								cells[i].launchY-10-3,
								20|Graphics.TOP);
						
						
					}
				
				if (cells[i].unitType==2 && cells[i].flightStep>=10 && cells[i].flightStep<=12)
					if (cells[i].mode==0)
					{
						
						g.setClip(cells[i].attackFront+scrollX-14,
								cells[i].launchY-14,14,14);
						g.drawImage(spritesLeft[2],cells[i].attackFront+scrollX-14-102,
								cells[i].launchY-14-3,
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
						// until the next resolveHits.
						if (hitSpecial)
						{
							g.setClip(player.centerX+scrollX-23,
								player.laneY-31,23,31);
						g.drawImage(spritesRight[0],player.centerX+scrollX-23-177,
								player.laneY-31,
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
						g.setClip(cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9-16,20|Graphics.TOP);
				}
				
				if (cells[i].unitType==0 && powerSlots[1]==3)
					{
						g.setClip(cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9,37,9);
						g.drawImage(sheet,cells[i].posX+scrollX+baseOffsets[0]-(widths[0][cells[i].variant]>>1)-19,player.laneY+5-9-25,20|Graphics.TOP);
					}
				
				if (cells[i].unitType==6)  
				if (cells[i].active==true)
				{
					g.setClip(cells[i].posX+scrollX+baseOffsets[6]-hitSpanStart[6][cells[i].variant]+15-48,
							cells[i].laneY+5-11,48,11);
					g.drawImage(spritesLeft[6],cells[i].posX+scrollX+baseOffsets[6]-hitSpanStart[6][cells[i].variant]+15-48-44,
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
				if (cells[i].damageTimer > 0)
				{
					if (cells[i].tensDigit>0)	
					{ 
						// Same digit layout as facing 1, with the tens digit 4 px left of
						// hitCenter.
						g.setClip(cells[i].hitCenter+scrollX-1-5+2,   
								cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5,  
								3, 5);  // w,h
						g.drawImage(sheet,  // Image
								(cells[i].hitCenter+scrollX-1-5+2-(3*cells[i].tensDigit)-55),  // x
								(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5)-35,
								20|Graphics.TOP);
					}
					
					g.setClip(cells[i].hitCenter+scrollX,   
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5,  
							3, 5);  // w,h
					g.drawImage(sheet,  // Image
							(cells[i].hitCenter+scrollX-(3*cells[i].onesDigit))-55,  // x
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-5+cells[i].damageTimer-5)-35,
							20|Graphics.TOP);
				}
				
				if (cells[i].stunTimer>0 && cells[i].active==true)
				{
					// For facing 0, the stun icon takes its source x and width from stunIconFrames
					// instead of a fixed 13.
					g.setClip(cells[i].hitCenter+scrollX-6,  
							cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13,
							stunIconFrames[(cells[i].stunTimer%2)][2], 13);    
					g.drawImage(sheet,  
							(cells[i].hitCenter+scrollX-6)-stunIconFrames[(cells[i].stunTimer%2)][0],
							(cells[i].drawY - heights[cells[i].unitType][cells[i].variant]-1-13)-16,
							20|Graphics.TOP);
				
				}
				
				
				if (cells[i].unitType==0 && player.variant==1 && player.phase==6)
				{
					// Mirror of the facing-1 player effects: each x is measured leftward from
					// posX+baseOffsets[0], minus the effect width.
					g.setClip(player.posX+scrollX+baseOffsets[0]-widths[0][1]-10,
							player.laneY-10-6,
							10,6);
					g.drawImage(spritesLeft[0],player.posX+scrollX+baseOffsets[0]-widths[0][1]-10-163,
							player.laneY-10-6-14,
							20|Graphics.TOP);
				}

				
				if (cells[i].unitType==0 && player.variant==2 )
				{
					g.setClip(player.posX+scrollX+baseOffsets[0]-widths[0][2]-14,
							player.laneY-10-14,
							14,14);
					g.drawImage(spritesLeft[0],player.posX+scrollX+baseOffsets[0]-widths[0][2]-14-163,
							player.laneY-10-14,
							20|Graphics.TOP);
					
					if (chargeCountdown==0)
					{
						g.setClip(player.posX+scrollX+baseOffsets[0]-widths[0][1]-14-14,
								player.laneY-10-14,
								14,14);
						g.drawImage(spritesLeft[0],player.posX+scrollX+baseOffsets[0]-widths[0][1]-14-14-163,
								player.laneY-10-14,
								20|Graphics.TOP);
					}
					
				}
			

				if (cells[i].unitType==0 && burstTimer>0)
				{
					g.setClip(player.posX+scrollX+baseOffsets[0]-burstFrames[(burstTimer/3)%3][2],
							player.laneY-burstFrames[(burstTimer/3)%3][3],
							burstFrames[(burstTimer/3)%3][2],burstFrames[(burstTimer/3)%3][3]);
					g.drawImage(burstImage,player.posX+scrollX+baseOffsets[0]-burstFrames[(burstTimer/3)%3][2]-burstFrames[(burstTimer/3)%3][0],
							player.laneY-burstFrames[(burstTimer/3)%3][3]-burstFrames[(burstTimer/3)%3][1],
							20|Graphics.TOP);
					burstTimer-=1;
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
				if (cells[i].unitType==3 && cells[i].shotFlying==true)
					if (cells[i].mode==1)
						{
								g.setClip(cells[i].attackFront+scrollX-10,
										cells[i].launchY-20-3,10,3);
								g.drawImage(spritesRight[3],cells[i].attackFront+scrollX-10-97,
										cells[i].launchY-20-3-16,
										20|Graphics.TOP);
									
						}
			
				if (cells[i].unitType==2 && cells[i].flightStep>0 && cells[i].flightStep<10)
					if (cells[i].mode==1)
					{
						g.setClip(cells[i].attackFront+scrollX-19,
								cells[i].launchY-10-3,19,3);
						g.drawImage(spritesRight[2],cells[i].attackFront+scrollX-19-100,
								cells[i].launchY-10-3,
								20|Graphics.TOP);
					
						}
					
					if (cells[i].unitType==2 && cells[i].flightStep>=10 && cells[i].flightStep<=12)
						if (cells[i].mode==1)
						{
							g.setClip(cells[i].attackFront+scrollX-14,
									cells[i].launchY-14,14,14);
							g.drawImage(spritesRight[2],cells[i].attackFront+scrollX-14-102,
									cells[i].launchY-14-3,
									20|Graphics.TOP);
					
						}
				
				
				if (cells[i].unitType==3 && cells[i].shotFlying==true)
					if (cells[i].mode==0)
					{
						
							g.setClip(cells[i].attackFront+scrollX,
									cells[i].launchY-20-3,10,3);
							g.drawImage(spritesLeft[3],cells[i].attackFront+scrollX-97,
									cells[i].launchY-20-3-16,
									20|Graphics.TOP);
					}
				
				if (cells[i].unitType==2 && cells[i].flightStep>0 && cells[i].flightStep<10)
					if (cells[i].mode==0)
					{
						g.setClip(cells[i].attackFront+scrollX-19,
								cells[i].launchY-10-3,19,3);
						g.drawImage(spritesLeft[2],cells[i].attackFront+scrollX-19-100,
								cells[i].launchY-10-3,
								20|Graphics.TOP);
						
						
					}
				
				if (cells[i].unitType==2 && cells[i].flightStep>=10 && cells[i].flightStep<=12)
					if (cells[i].mode==0)
					{
						
						g.setClip(cells[i].attackFront+scrollX-14,
								cells[i].launchY-14,14,14);
						g.drawImage(spritesLeft[2],cells[i].attackFront+scrollX-14-102,
								cells[i].launchY-14-3,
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
						g.setClip(player.centerX+scrollX,
							player.laneY-31,23,31);
					
						g.drawImage(spritesLeft[0],player.centerX+scrollX,
								player.laneY-31,
								20|Graphics.TOP);
						}
					}
					
			}
	
		}
	}
	
	
	// Resets the clip so the HUD is not cut by the last sprite's clip.
	g.setClip(0,0,screenWidth,screenHeight);
	
	
	//HUD
	if (goalKind==1)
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
	if (goalKind==2)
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
	if (player.level<=9){
		g.setClip(26,185,3,5);
		// The level digit is cut at 3*level from the digit strip.
		g.drawImage(sheet,26-(3*player.level),151,20|Graphics.TOP);
	}
	else 
	{
		g.setClip(26,185,3,5);
		g.drawImage(sheet,26-(3*player.level),151,20|Graphics.TOP);
	}
	
	// health and energy bars
	g.setClip(0,0,screenWidth,screenHeight);
	g.setColor(0xffffff);
	g.fillRect(9, 191, 22, 1);
	g.fillRect(9, 193, 22, 1);
	
	// Bar widths scale to 22 px as 22*current/max with integer division. Example: health 60 of 120
	// gives 11 px, and a value of 0 draws nothing.
	g.setClip(9,191,(22*player.health)/maxHealth,1);
	g.drawImage(sheet,9,151,20|Graphics.TOP);
	g.setClip(9,193,(22*player.energy)/maxEnergy,1);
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
		g.drawString(briefingLine1,88,30,16|1);
		g.drawString(briefingLine2,88,55,16|1);
		g.drawString(briefingLine3,88,80,16|1);
		g.drawString(briefingLine4,88,105,16|1);
		g.drawString(briefingLine5,88,130,16|1);
		g.drawString(briefingLine6,88,155,16|1);
		g.drawString(briefingLine7,88,180,16|1);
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
	
	// Outro curtain: the clip height (outroFrame-35)*6 grows from 6 px at outroFrame 36 to 204 px at 69, and
	// at 70 advanceOutro wraps outroFrame to 0.
	if (outroFrame>35)
	{
	g.setClip(0,0,screenWidth,(outroFrame-35)*6);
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
	g.drawString(outroLine1,88,30,16|1);
	g.drawString(outroLine2,88,55,16|1);
	g.drawString(outroLine3,88,80,16|1);
	g.drawString(outroLine4,88,105,16|1);
	g.drawString(outroLine5,88,130,16|1);
	g.drawString(outroLine6,88,155,16|1);
	g.drawString(outroLine7,88,180,16|1);
	}
	
	
	
}

// One frame: flags, hitboxes, AI, draw list, movement, clamping, levelling,
// deaths, wave progress, timers.
void update()
{
	if (blackout)
	{
		// Runs on the first update and after advanceOutro ends a stage; loadStage clears blackout
		// again.
		loadStage(stage);
	}
	
	// Flags and hitbox centres must be current before the AI compares positions. Hitboxes are
	// computed again after the AI because it changes facing.
	updateEnemyFlags();
	updateHitboxes();
	updateEnemies();
	// Cells are synced here, before combat, so paint shows this update's AI state, and damage from
	// resolveHits reaches the cells on the next update.
	sortCells();
	updateHitboxes();
	resolveHits();
	
	// Clamping follows knockback so that the death and wave checks read in-bounds positions.
	clampPositions();
	
	checkLevelUp();
	updateDeaths();
	
	
	
	// waveRules[wave] picks the completion rule. When it passes, wave steps on: after the last
	// wave of a kind-0 stage the outro starts, and otherwise the next wave loads, which loadWave
	// may step back for timed and kill stages.
	if (advanceWave(waveRules[wave])) {
	    wave++;
	    // advanceOutro puts wave back to the last index, so while the rule still holds this passes
	    // again each update. outroFrame climbs until it wraps at 70, and only then is outroFrame 0, so the
	    // next stage loads.
	    if (wave == waveCount && goalKind == 0) {
	        advanceOutro();
	        // Finishing stage 7 leaves stage at 8, which sets levelComplete instead of loading
	        // another stage.
	        if (stage < 8 && outroFrame == 0) loadStage(stage);
	        else if (stage == 8 && outroFrame == 0) levelComplete = true;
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
	// Player restarts at world x 30 on lane 142, facing 1.
	player.posX=30;
	player.laneY=142;player.drawY=142;
		
	
    player.facing=1;
    spritesRight = new Image[7];
    spritesLeft = new Image[7];
    
   // indicatorImage is loaded only when the first wave uses rule 0, the rule whose indicator paint
   // draws.
   if (waveRules[0]==0) loadIndicatorImage();
    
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
    	enemies[i].setUnitType(enemyTypes[wave][i]);
		enemies[i].posX=spawnX[wave][i];
		// Random lane from the first five. drawY, the draw baseline, sits 5 px higher for
		// unitType 5.
		enemies[i].laneY=laneYs[Math.abs(random.nextInt())%5];
		if (enemies[i].unitType==5) enemies[i].drawY=enemies[i].laneY-5; else enemies[i].drawY=enemies[i].laneY;
		// -100 keeps the attack box far off to the left, so no collision matches until an attack
		// sets it.
		enemies[i].attackFront=-100; enemies[i].attackBack=-100; 
		enemies[i].updatePhase(0);
  	  }
    
	
    // Fills the cells before the first paint.
    syncCells();
	
	
	  scrollX=0; scrollY=96; 
	 // Restarts the banner and the timed and kill-count goals.
	 bannerTimer=40;
	 tickCounter=0; kills=0; 
	 waveEndTicks=0;
	 blackout=false;
	
	
	System.gc(); Thread.yield();
	
}

/**
 * Loads the backdrop and scrolling tile for a theme. Any value other than 0 or 1 leaves both
 * fields unchanged, and after advanceOutro they are null.
 */
public void loadImages(int theme)
{
	try
	{
		 if (theme==0)
		    {
		    	backdrop = loadImage((short)2);
		    	scrollTile = loadImage((short)0);
		    }
			else if (theme==1)
			{
				backdrop = loadImage((short)3);
				scrollTile = loadImage((short)1);
			}
				
	}
	catch(Exception e) { e.printStackTrace(); }
	
}

private void loadIndicatorImage()
{
	try
	{
		 indicatorImage = loadImage((short)12);
		 
	}
	catch(Exception e) { e.printStackTrace(); }
}

/**
 * Sheet and burst strip used by every stage. They load once here and advanceOutro does not release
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
 * Runs each enemy's state machine in behavior: 0 chooses, 1 closes in, 2 keeps distance, 3
 * attacks, 4 moves at random, 5 idles and 6 is set on death. The states are tested one after
 * another, so an enemy that switches also runs its new state's block in the same frame.
 * behaviorTimer serves as each state's frame budget.
 */
public void updateEnemies()
{
	// Set only on exact lane values, so during a lane change enemies keep targeting the previous
	// lane.
	if (player.laneY==126 || player.laneY==134 ||player.laneY==142 || player.laneY==150
			|| player.laneY==158 || player.laneY==166) lockedLaneY=player.laneY;

for (int i=0; i<enemies.length; i++)
{
	// Any enemy on the player's lane within strikeRange of the player's centre attacks. State 4 is
	// the exception and acts as the cooldown after an attack.
	if (enemies[i].centerX-player.centerX<=enemies[i].strikeRange && enemies[i].centerX-player.centerX>=-enemies[i].strikeRange && enemies[i].laneY==lockedLaneY && enemies[i].behavior!=4)
		enemies[i].behavior=3;
	if (enemies[i].behavior==0)
	{
		// Within sightRange the enemy rolls a behaviour from behaviorTable; farther away it
		// idles.
		if (enemies[i].centerX-player.centerX<=enemies[i].sightRange && enemies[i].centerX-player.centerX>=-enemies[i].sightRange)
		{
		
			// nextInt()%10 lies in -9..9, so Math.abs always gives a valid column 0..9.
			int value=Math.abs(random.nextInt()%10);
			enemies[i].behavior=behaviorTable[enemies[i].unitType-1][value];		
		}
		else  enemies[i].behavior=5;
	}
	
	
	if (enemies[i].behavior==1)
	{
		// Phases 3 and 4 are the lane steps, the only phases updateHitboxes does not snap.
		if (enemies[i].laneY-lockedLaneY>=1) enemies[i].updatePhase(3);//Step up or down close the gap
		else if (enemies[i].laneY-lockedLaneY<=-1) enemies[i].updatePhase(4);
		else if (enemies[i].laneY==lockedLaneY) 
		{
			// Once on the lane the enemy walks toward the player. When the centres are equal both
			// tests pass, and the later one, facing 1, wins.
			if (enemies[i].centerX>=player.centerX) {
				enemies[i].facing=0; enemies[i].updatePhase(1);} 	
			if (enemies[i].centerX<=player.centerX) {
				enemies[i].facing=1; enemies[i].updatePhase(2);}
		}
	}
	// State 2 walks toward the player only while farther than strikeRange, and changes lane only
	// inside that distance.
	if (enemies[i].behavior==2)
	{
		if (enemies[i].centerX>=player.centerX+enemies[i].strikeRange){ 
			enemies[i].facing=0; enemies[i].updatePhase(1);} 
		else if (enemies[i].centerX<=player.centerX-enemies[i].strikeRange){ 
			enemies[i].facing=1; enemies[i].updatePhase(2);}
		else if (enemies[i].centerX<=player.centerX+enemies[i].strikeRange &&
				enemies[i].centerX>=player.centerX-enemies[i].strikeRange &&
				enemies[i].laneY!=lockedLaneY)
		{
			if (enemies[i].laneY-lockedLaneY>=1) enemies[i].updatePhase(3);//Step up or down close the gap
			else if (enemies[i].laneY-lockedLaneY<=-1) enemies[i].updatePhase(4);
		}
	}
	
	if (enemies[i].behavior==3)//attack facing the player
	{
		if (enemies[i].centerX>=player.centerX) {
			enemies[i].facing=0; enemies[i].updatePhase(6);
			enemies[i].behaviorTimer-=1;} 
		else if (enemies[i].centerX<=player.centerX) {
			enemies[i].facing=1; enemies[i].updatePhase(6);
			enemies[i].behaviorTimer-=1;}
		// The attack runs until behaviorTimer falls to 16, which from the reset value 20 is four
		// frames, and then moves to state 4.
		if (enemies[i].behaviorTimer<=16){ enemies[i].behaviorTimer=20; enemies[i].behavior=4;}
	}
	
	if (enemies[i].behavior==4)
	{	
	
	// A roll of 0..99 in bands of 20 picks walk with facing 0, walk with facing 1, phase 3, phase
	// 4, or idle. A band whose permission flag is off falls through to idle.
	int value=Math.abs(random.nextInt()%100);
	if (value<20 && enemies[i].canWalkLeft) {
		enemies[i].behaviorTimer-=1;
		enemies[i].facing=0; enemies[i].updatePhase(1);}
		
	else if (value<40 && value>=20 && enemies[i].canWalkRight){
		enemies[i].behaviorTimer-=1;
		enemies[i].facing=1; enemies[i].updatePhase(2);}
	
	else if (value<60 && value>=40 && enemies[i].canStepUp){
		enemies[i].behaviorTimer-=1;
		enemies[i].updatePhase(3);}
	
	else if (value<80 && value>=60 && enemies[i].canStepDown){
		enemies[i].behaviorTimer-=1;
		enemies[i].updatePhase(4);}
	
	else {enemies[i].behaviorTimer-=1; enemies[i].updatePhase(0);}
	// From the reset value 20 this lasts 20 frames before the enemy chooses again.
	if (enemies[i].behaviorTimer<=0){ enemies[i].behaviorTimer=20; enemies[i].behavior=0;}
	
	}
	if (enemies[i].behavior==5)
	{ 
		enemies[i].updatePhase(0);
		enemies[i].behaviorTimer-=1;
		// Idles for ten frames from 20, then chooses again.
		if (enemies[i].behaviorTimer<=10){ enemies[i].behaviorTimer=20; enemies[i].behavior=0;}
	}
	
// Keeps the raised draw baseline for unitType-5 enemies that are not dying.
if (enemies[i].unitType==5 && enemies[i].deathTimer<=0) enemies[i].drawY=enemies[i].laneY-5;

}

}

/**
 * Builds attack boxes and resolves hits. For each enemy, attackFront is the box's front edge and
 * attackBack its back edge in world x; -100 means no box, and mode records the direction. The player's
 * box comes next, and every enemy is then tested both ways against the player.
 */
public void resolveHits()
{
	// Cleared every update; only a bonus type-6 hit below sets it.
	hitSpecial=false;

	for (int i=0; i<enemies.length; i++)
	{	
		if (enemies[i].unitType!=1 && enemies[i].unitType!=4 && enemies[i].unitType!=6) {
		
		 // Type 5 uses a box widths[5][0] wide from posX during phase 6; otherwise its box
		 // is removed.
		 if (enemies[i].unitType==5)
		 {
			 if (enemies[i].phase==6 && enemies[i].facing==0) 
				{
				enemies[i].attackFront=enemies[i].posX;
				enemies[i].attackBack=enemies[i].posX+widths[5][0]; 
				enemies[i].mode=0;
				}
			 else if (enemies[i].phase==6 && enemies[i].facing==1)
				{
				enemies[i].attackFront=enemies[i].posX+widths[5][0];
				enemies[i].attackBack=enemies[i].posX;
				enemies[i].mode=1;
				}
			
			 else if (enemies[i].phase!=6 ||  enemies[i].facing!=0 || enemies[i].facing!=2)
			 {enemies[i].attackFront=-100; enemies[i].attackBack=-100;}
		 }
	
	else if (enemies[i].unitType==3)
	{
		// Type 3 fires whenever its variant is 1. The box is reset 2 px past the frame front and
		// is 4 px long, and launchY records the launch lane. It is re-anchored on every
		// frame that variant stays 1.
		if (enemies[i].variant==1)
		{
			enemies[i].shotFlying=true;
			if (enemies[i].facing==0) {
				enemies[i].attackFront=enemies[i].posX+baseOffsets[enemies[i].unitType]-widths[enemies[i].unitType][enemies[i].variant]-2;
				enemies[i].attackBack=enemies[i].attackFront+4;
				enemies[i].mode=0; 
				}
			else if (enemies[i].facing==1) {	
				enemies[i].attackFront=enemies[i].posX+widths[enemies[i].unitType][enemies[i].variant]+2;
				enemies[i].attackBack=enemies[i].attackFront-4;
				enemies[i].mode=1;
				}
			enemies[i].launchY=enemies[i].laneY; 
		}
		
		// Moves 5 px per frame until it leaves the screen, which clears it.
		if (enemies[i].mode==0 && enemies[i].shotFlying){ 
			enemies[i].attackFront-=5;
			enemies[i].attackBack-=5;}
		if (enemies[i].mode==1 && enemies[i].shotFlying){ 
			enemies[i].attackFront+=5;
			enemies[i].attackBack+=5;}
		
		// projectile left the screen
		if (enemies[i].attackFront+scrollX>(screenWidth)|| enemies[i].attackFront+scrollX<0)
		{enemies[i].shotFlying=false; enemies[i].attackFront=-100; enemies[i].attackBack=-100;
		}
	}
	
	else if (enemies[i].unitType==2)
	{
		// Type 2 launches the same way, but a flight counter limits its travel.
		if (enemies[i].variant==1)
		{
			enemies[i].shotFlying=true;
			if (enemies[i].facing==0) {
				enemies[i].attackFront=enemies[i].posX+baseOffsets[enemies[i].unitType]-widths[enemies[i].unitType][enemies[i].variant]-2;
				enemies[i].attackBack=enemies[i].attackFront+4;
				enemies[i].mode=0; 
				}
			else if (enemies[i].facing==1) {	
				enemies[i].attackFront=enemies[i].posX+widths[enemies[i].unitType][enemies[i].variant]+2;
				enemies[i].attackBack=enemies[i].attackFront-4;
				enemies[i].mode=1;
				}
			enemies[i].launchY=enemies[i].laneY; 
		}
		
		// Trace from launch at flightStep 0: after ten moves of 5 px (50 px) the count reaches
		// 10. The box is cleared that same frame and the count goes to 11, then 12, then passes 13
		// and wraps to 0.
		if (enemies[i].mode==0 && enemies[i].shotFlying){ 
			if (enemies[i].flightStep<10){
			enemies[i].attackFront-=5;
			enemies[i].attackBack-=5;			
			}
			enemies[i].flightStep+=1;
			
			}
		if (enemies[i].mode==1 && enemies[i].shotFlying){
			if (enemies[i].flightStep<10){
			enemies[i].attackFront+=5;
			enemies[i].attackBack+=5;}
			enemies[i].flightStep+=1;
			
			}
		
		if (enemies[i].flightStep>=10 && enemies[i].flightStep<=12)
		{enemies[i].shotFlying=false; enemies[i].attackFront=-100; enemies[i].attackBack=-100;
		enemies[i].flightStep+=1;
		}
		
		if (enemies[i].flightStep>12)
		{enemies[i].flightStep=0;}
		
	}
		}
		else
		{
		// Types 1, 4 and 6 in phase 6 get a box running from 4 px past the frame front back to the
		// hitSpanEnd edge; in any other phase the box is removed.
		enemies[i].isHit=false;
		if (enemies[i].phase==6)
		{
			if (enemies[i].facing==0) 
			{
			enemies[i].attackFront=enemies[i].posX+baseOffsets[enemies[i].unitType]-widths[enemies[i].unitType][enemies[i].variant]-4; 
			enemies[i].attackBack=enemies[i].posX+baseOffsets[enemies[i].unitType]-hitSpanEnd[enemies[i].unitType][enemies[i].variant];
			enemies[i].mode=0;
			}
			else if (enemies[i].facing==1)
			{
			enemies[i].attackFront=enemies[i].posX+widths[enemies[i].unitType][enemies[i].variant]+4;
			enemies[i].attackBack=enemies[i].posX+hitSpanEnd[enemies[i].unitType][enemies[i].variant];
			enemies[i].mode=1;
			}
		}
		else 
		{enemies[i].attackFront=-100; enemies[i].attackBack=-100;}
		}
	}
		// Player box: the front edge is 2 px past the frame and the back edge is at hitSpanStart, and
		// only phase 6 has one.
		player.isHit=false;
				if (player.phase==6)
				{
					if (player.facing==0) {
						player.attackFront=player.posX+baseOffsets[0]-widths[0][player.variant]-2; 
						player.attackBack=player.posX+baseOffsets[0]-hitSpanStart[0][player.variant];
						}
					else if (player.facing==1){
						player.attackFront=player.posX+widths[0][player.variant]+2;
						player.attackBack=player.posX+hitSpanStart[0][player.variant];}
				}
				else {player.attackFront=-100; player.attackBack=-100;}
				
				
				// Both tests need the same lane y, so units mid lane change, or moved off by
				// death, never meet.
				for (int i=0; i<enemies.length; i++)
				{
					// player hits enemy
					if (enemies[i].deathTimer<=0 && enemies[i].isActive && player.deathTimer==50)
					if (player.laneY==enemies[i].laneY && player.phase==6 && (
							(player.facing==0 && player.attackFront<=enemies[i].bodyRight && player.centerX>=enemies[i].centerX)
						|| (player.facing==1 && player.attackFront>=enemies[i].bodyLeft && player.centerX<=enemies[i].centerX)))
					{
						// The hit interrupts the enemy with phase 7 and sets state 4, which blocks
						// the attack trigger in updateEnemies.
						enemies[i].updatePhase(7);
						enemies[i].behavior=4;
						// stunChance% of hits also stun the enemy. stunTimer 20 and phase 9 turn
						// off all its permission flags while the count runs down.
						if ((Math.abs(random.nextInt()))%100<stunChance) 
						{enemies[i].stunTimer=20; enemies[i].updatePhase(9);}
						// Knocks the enemy back 20 px in the player's facing direction.
						if (player.facing==0) enemies[i].posX-=20;
						else if (player.facing==1) enemies[i].posX+=20;
						// chargeCountdown counts hits down from 5, and a hit landing at 0 deals an extra
						// 10+attackPower-defense. The normal damage below still applies, and
						// its digits replace these.
						if (chargeCountdown==0)
						{
							enemies[i].health-=10+player.attackPower-enemies[i].defense; 
							enemies[i].damageOnes=(10+player.attackPower-enemies[i].defense)%10;
							enemies[i].damageTens=(10+player.attackPower-enemies[i].defense)/10;
							enemies[i].damageTimer=5;
							if (powerSlots[3]==7) 
								{player.health+=(2*player.attackPower-enemies[i].defense)>>1;
								if (player.health>=maxHealth) player.health=maxHealth;
								}
						}
							// Damage is the player's attackPower minus the enemy's defense,
							// split into digits for the popup. Example: 14-4 = 10 gives ones 0 and
							// tens 1, shown for 5 ticks.
							enemies[i].health-=(player.attackPower-enemies[i].defense); 
							enemies[i].damageOnes=(player.attackPower-enemies[i].defense)%10;
							enemies[i].damageTens=(player.attackPower-enemies[i].defense)/10;
							enemies[i].damageTimer=5;
							// Power 7 heals half the damage dealt, capped at maxHealth.
							if (powerSlots[3]==7) 
							{player.health+=(player.attackPower-enemies[i].defense)>>1;
							if (player.health>=maxHealth) player.health=maxHealth;
							}
							// From level 5 each hit adds 5 energy, capped at 100. chargeCountdown then
							// steps and wraps from -1 to 5, so every sixth hit is charged.
							if (player.level>=5) player.energy+=5;
							if (player.energy>=100) player.energy=100; chargeCountdown-=1; if (chargeCountdown<0) chargeCountdown=5;}
					
					// enemy hits player
					if (
							(player.deathTimer==50 && player.laneY==enemies[i].laneY) && 
						  ((enemies[i].mode==0 && enemies[i].attackFront<=player.bodyRight && enemies[i].attackBack>=player.bodyLeft) 
						|| (enemies[i].mode==1 && enemies[i].attackFront>=player.bodyLeft && enemies[i].attackBack<=player.bodyRight))
							)
					{
						
					// A type-2 or type-3 projectile is used up on contact, whether or not the roll
					// below hits.
					if (enemies[i].unitType==2 || enemies[i].unitType==3){ 
						enemies[i].shotFlying=false; enemies[i].flightStep=0; 
					enemies[i].attackFront=-100; enemies[i].attackBack=-100;}
									// The hit lands when the 0..99 roll exceeds missChance, so
									// missChance 14 gives 85 landing values.
									if ((Math.abs(random.nextInt()))%100>missChance)
									{
									player.isHit=true; player.updatePhase(7); 
									// Damage is the enemy's attackPower minus the player's
									// defense.
									player.health-=enemies[i].attackPower-player.defense; 
									player.damageOnes=(enemies[i].attackPower-player.defense)%10;
									player.damageTens=(enemies[i].attackPower-player.defense)/10;
									// A type-6 hit while hasBonus holds sets hitSpecial and builds
									// the popup from twice the enemy's attackPower.
									if (enemies[i].unitType==6 && hasBonus)
									{
										hitSpecial=true;
										player.damageOnes=(2*enemies[i].attackPower-player.defense)%10;
										player.damageTens=(2*enemies[i].attackPower-player.defense)/10;
									}
									player.damageTimer=5;	
									// From level 5, being hit adds 16-level energy, so level 5
									// adds 11.
									if (player.level>=5) player.energy+=16-player.level;
									if (player.energy>=100) player.energy=100;
									}
						else {player.damageOnes=0; player.damageTens=0; player.damageTimer=5;}
							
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
 * Returns true once the wave's rule (rule, taken from waveRules) is met and the transition
 * delay has passed. It also scrolls the camera and drives indicatorTimer, so it must run exactly once
 * per update.
 */
public boolean advanceWave(int rule) {
    boolean allDead = false, completed = false, nextOnly = false;

    // Rule 0 requires every enemy's deathTimer to be negative, meaning it finished dying, the
    // player to be alive, and the player to stand within 40 px of the right bound. While only the
    // first two hold, indicatorTimer counts and paint shows the indicator.
    if (rule == 0) {
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i) {
            if (this.enemies[i].deathTimer >= 0) allDead = false;
            if (player.deathTimer < 50) allDead = false;
        }
        if (allDead) indicatorTimer += 1;
        if (!allDead || player.posX < levelRight[wave] - 40) allDead = false;
        if (allDead) completed = true;
        if (allDead) indicatorTimer = -1;
    } else if (rule == 1) {
        // Rule 1 checks only enemies[0].
        if (!this.enemies[0].isActive && player.deathTimer == 50) completed = true;
    } else if (rule == 2) {
        // Rules 2 and 3 behave the same: every enemy must be inactive and the player alive.
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i)
            if (this.enemies[i].isActive) allDead = false;
        if (player.deathTimer < 50) allDead = false;
        completed = allDead;
    } else if (rule == 3) {
        allDead = true;
        for (int i = 0; i < this.enemies.length; ++i)
            if (this.enemies[i].isActive) allDead = false;
        if (player.deathTimer < 50) allDead = false;
        completed = allDead;
    }

    if (completed) {
        // Before the last wave the change waits. Rule 0 scrolls 3 px per frame to
        // -levelLeft[wave+1] and waits 40 ticks, and the other rules wait 65. Example: with
        // levelLeft 100 the camera clamps at -100 on the 34th frame.
        if (wave < waveCount - 1) {
            ++waveEndTicks;
            if (rule == 0) {
                if (scrollX > -levelLeft[wave + 1]) {
                    scrollX -= 3;
                    if (scrollX <= -levelLeft[wave + 1]) scrollX = -levelLeft[wave + 1];
                }
                if (waveEndTicks > 40) nextOnly = true;
            } else if (waveEndTicks > 65) nextOnly = true;
        } else {
            // On the last wave the result comes at once.
            nextOnly = true;
        }
    }

    return nextOnly;
}

/**
 * Steps the outro by one frame. Callers raise wave first and this lowers it again, so wave stays a
 * valid index. At 70 it moves on to the next stage: it clears pickups, frees the stage images and
 * sets blackout so that loadStage rebuilds.
 */
public void advanceOutro()
{
	outroFrame+=1;
	wave-=1;
	
	
	if (outroFrame==70)
	{ 
		outroFrame=0;
		if (waveRules[0]==0) indicatorImage = null;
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
        enemies[i].canWalkLeft   = true;
        enemies[i].canWalkRight    = true;
        enemies[i].canStepUp  = true;
        enemies[i].canStepDown = true;
    }

    for (int i = 0; i < enemies.length; i++) {
        if (enemies[i].posX - levelLeft[wave] <= 2)
            enemies[i].canWalkLeft = false;

        if (levelRight[wave] - enemies[i].posX <= 20)
            enemies[i].canWalkRight = false;

        if (enemies[i].laneY <= 126)
            enemies[i].canStepUp = false;

        if (enemies[i].laneY >= 166)
            enemies[i].canStepDown = false;

        // Stunned enemies and the outro freeze every move.
        if (enemies[i].stunTimer > 0 || outroFrame > 35) {
            enemies[i].canWalkLeft   = false;
            enemies[i].canWalkRight    = false;
            enemies[i].canStepUp  = false;
            enemies[i].canStepDown = false;
        }
    }
}

/**
 * Raises the player's level by at most one per update once experience passes the
 * current level's threshold, and rescales stats from the new level.
 */
private void checkLevelUp() {
	int threshold;
    // Thresholds: level 0 needs more than 499 and level 1 more than 2999. Levels 2..8 need more
    // than 2999+(level-1)*4000, which is 10999 at level 3, and level 9 and up need more than
    // 100000000.
    if (player.level==0) threshold=499;
    else if (player.level==1) threshold=2999;
    else if (player.level>=9) threshold=100000000;
    else threshold=2999+(player.level-1)*4000;
    if (player.experience>threshold) {
        player.level++;
        // Starts the 20-step burst and refills health to the new maximum, 100+20*level.
        burstTimer=20;
        player.health=100+player.level*20;
        maxHealth=player.health;
        // Example at new level 4: attackPower 18, defense 6, missChance 18, auraDamage 2 and
        // stunChance 13.
        player.attackPower=10+player.level*2;
        player.defense=2+player.level;
        missChance=10+player.level*2;
        auraDamage=player.level>>1;
        stunChance=5+player.level*2;
        ultimateDamage=150+(player.level-6)*50;
}
}

/**
 * Runs enemy death countdowns, payouts and drops, then the player's death, respawn and game over.
 */
private void updateDeaths() {
	for (int i=0; i<this.enemies.length; i++)
	{
		
		// An enemy at or below zero health is held in state 6 and phase 10. The countdown starts
		// at 16 only once, because later frames find deathTimer positive or the unit inactive.
		if (this.enemies[i].health<=0)
		{
			this.enemies[i].behavior=6;
			this.enemies[i].updatePhase(10);
			if (this.enemies[i].isActive && this.enemies[i].deathTimer<=0)
			this.enemies[i].deathTimer=16;
		this.enemies[i].deathTimer-=1;
		// blink while dying
		if (this.enemies[i].deathTimer==14 
				|| this.enemies[i].deathTimer==10 || this.enemies[i].deathTimer==6) this.enemies[i].isActive=true;
		if (this.enemies[i].deathTimer==12 
				|| this.enemies[i].deathTimer==8 || this.enemies[i].deathTimer==4) this.enemies[i].isActive=false;
		
		// At -1, 17 frames after death, the enemy pays its experience, counts a kill if it is
		// type 2 and drops its pickup into the first free slot for 100 ticks. It then moves 1000
		// px up so lane tests never match it again. If all 15 slots are full, nothing drops.
		if (this.enemies[i].deathTimer==-1)
		{
			player.experience+=this.enemies[i].experience;
			if (this.enemies[i].unitType==2) kills+=1; 
			if (this.enemies[i].dropType>0){
				for (int j=0; j<15; j++)
					if (pickups[j][0]==0) {
						pickups[j][0]=this.enemies[i].dropType;  pickups[j][1]=this.enemies[i].posX;
						pickups[j][2]=this.enemies[i].laneY; pickups[j][3]=100;  break;	
					}
			}
			this.enemies[i].laneY-=1000;
		}
		}
		
	}
	
	
	// Player death starts a 50-frame countdown in deathTimer that blinks like an enemy's, then
	// respawns the player with full health.
	if (player.health<=0)
	{
		player.isActive=false;
		if (livesLeft>0)
		{
			if (player.deathTimer>0)
			{
				player.deathTimer-=1;
				if (player.deathTimer==48
						|| player.deathTimer==44 || player.deathTimer==40) player.isActive=true;
				if (player.deathTimer==46
						|| player.deathTimer==42 || player.deathTimer==38) player.isActive=false;
			}
			if (player.deathTimer==0)
			{
				player.deathTimer=50; player.isActive=true;
				player.health=maxHealth;
				// Respawn pushes enemies 30 px away from the player's screenX,
				// rightward if right of it and leftward if left; an enemy exactly at screenX
				// stays put.
				for (int i=0; i<this.enemies.length; i++)
					if (this.enemies[i].posX+scrollX>player.screenX)  this.enemies[i].posX+=30;
					else if (this.enemies[i].posX+scrollX<player.screenX)  this.enemies[i].posX-=30;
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
	if (goalKind == 1 && wave > 2 || goalKind == 2 && wave > 0) wave -= 1;
	enemies = new BattleController[enemyTypes[wave].length];
	cells   = new SessionState[enemies.length + 1];
	for (int i = 0; i < enemies.length; i++) { enemies[i] = new BattleController(); cells[i] = new SessionState(); }
	cells[enemies.length] = new SessionState();
	for (int i = 0; i < enemies.length; i++) {
		enemies[i].setUnitType(enemyTypes[wave][i]);
		enemies[i].posX = spawnX[wave][i];
		enemies[i].laneY        = laneYs[Math.abs(random.nextInt()) % 5];
		if (enemies[i].unitType == 5) enemies[i].drawY = enemies[i].laneY - 5;
		else                            enemies[i].drawY = enemies[i].laneY;
		enemies[i].attackFront = -1;
	}
	syncCells();
	waveEndTicks = 0;
}

/**
 * Per-update counters: stage goals, popup and stun timers, the level aura, regeneration, the
 * message display and pickup expiry.
 */
public void tick()
{
	tickCounter+=1;
	// timed and kill-count phases end on their own
	if ((goalKind==1 && tickCounter>=1840) || (goalKind==2 && kills>=13)){
	// wave+=1 cancels the wave-=1 inside advanceOutro. The goal stays met on later updates, so
	// outroFrame climbs to 70, and then loadStage resets tickCounter and kills.
	wave+=1; advanceOutro();
	if (stage<8 && outroFrame==0) loadStage(stage); else if (stage==8 && outroFrame==0) levelComplete=true;}
	
	
for(int i=0; i<this.enemies.length; i++)
{
if (enemies[i].damageTimer>0) enemies[i].damageTimer-=1;

if (enemies[i].stunTimer>0) enemies[i].stunTimer-=1;

// Aura from level 2: every 10 ticks, enemies whose centre is within about 30 px of the player's,
// on the same lane or 4 px off, lose auraDamage health and show it.
if (player.centerX-enemies[i].centerX<30 && player.centerX-enemies[i].centerX>=-30
		&& (enemies[i].laneY-player.laneY==4 || enemies[i].laneY-player.laneY==-4 || enemies[i].laneY==player.laneY)
		&& tickCounter%10==0 && player.level>1  && player.deathTimer==50){ 
	enemies[i].damageOnes=auraDamage; enemies[i].damageTens=0; enemies[i].health-=auraDamage; enemies[i].damageTimer=5; }

}


if (player.damageTimer>0) player.damageTimer-=1;

// Power 6 regenerates 1 health every 10 ticks while the player is alive.
if (powerSlots[3]==6 && tickCounter%10==0 && player.deathTimer>=50) {player.health+=1;
if (player.health>=maxHealth) player.health=maxHealth;}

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
		if (this.enemies[i].posX<=levelLeft[wave]+10) this.enemies[i].posX=levelLeft[wave]+10;
		else if (this.enemies[i].posX>=levelRight[wave]-15) this.enemies[i].posX=levelRight[wave]-15;
	}
	
		if (player.posX<= levelLeft[wave])
			player.posX=  levelLeft[wave];
		if (player.posX>= levelRight[wave]-25)
			player.posX=  levelRight[wave]-25;
		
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

	briefingLine1 = levelData.briefingLines1[stage]; briefingLine2 = levelData.briefingLines2[stage];
	briefingLine3 = levelData.briefingLines3[stage]; briefingLine4 = levelData.briefingLines4[stage];
	briefingLine5 = levelData.briefingLines5[stage]; briefingLine6 = levelData.briefingLines6[stage];
	briefingLine7 = levelData.briefingLines7[stage];

	outroLine1 = levelData.outroLines1[stage]; outroLine2 = levelData.outroLines2[stage];
	outroLine3 = levelData.outroLines3[stage]; outroLine4 = levelData.outroLines4[stage];
	outroLine5 = levelData.outroLines5[stage]; outroLine6 = levelData.outroLines6[stage];
	outroLine7 = levelData.outroLines7[stage];

	theme=levelData.stageThemes[stage];
	loadList    = levelData.stageUnitTypes[stage];
	enemyTypes  = levelData.stageWaveUnits[stage];
	spawnX      = levelData.stageSpawnX[stage];
	waveCount   = levelData.stageWaveUnits[stage].length;
	levelRight  = levelData.stageRightBounds[stage];
	levelLeft   = levelData.stageLeftBounds[stage];
	waveRules   = levelData.stageWaveRules[stage];
	goalKind   = levelData.stageGoalKinds[stage];

	levelData = null; System.gc();
}

/**
 * Copies unit state into the draw list by index: enemies first, the player into the last cell.
 */
public void syncCells()
{
	for (int i=0; i<enemies.length; i++)
	{
		// Refreshes the draw baseline first, 5 px above the lane for unitType 5.
		if (enemies[i].unitType==5) enemies[i].drawY=enemies[i].laneY-5;
		else enemies[i].drawY=enemies[i].laneY;
		cells[i].unitType=enemies[i].unitType;
		cells[i].direction=enemies[i].facing; cells[i].variant=enemies[i].variant;
		
		cells[i].posX=enemies[i].posX; 
		cells[i].drawY=enemies[i].drawY;
		
		cells[i].laneY=enemies[i].laneY;

		// hitCenter is the body centre from updateHitboxes and attackFront the attack front edge.
		// launchY is the launch lane, shotFlying and flightStep carry the projectile state, and
		// the remaining fields drive the damage popup and stun icon.
		cells[i].hitCenter=enemies[i].centerX;
		cells[i].attackFront=enemies[i].attackFront;
		cells[i].launchY=enemies[i].launchY;
		
		cells[i].active=enemies[i].isActive;
		cells[i].shotFlying=enemies[i].shotFlying;
		cells[i].flightStep=enemies[i].flightStep;
		cells[i].mode=enemies[i].mode;
		
		cells[i].onesDigit=enemies[i].damageOnes;
		cells[i].tensDigit=enemies[i].damageTens;
		cells[i].damageTimer=enemies[i].damageTimer;
		cells[i].stunTimer=enemies[i].stunTimer;
	}
	
	cells[enemies.length].unitType=player.unitType;
	cells[enemies.length].direction=player.facing; cells[enemies.length].variant=player.variant;
	cells[enemies.length].posX=player.posX; cells[enemies.length].drawY=player.drawY;
	cells[enemies.length].laneY=player.laneY; cells[enemies.length].hitCenter=player.centerX;
	cells[enemies.length].attackFront=player.attackFront; cells[enemies.length].launchY=player.launchY;
	
	cells[enemies.length].active=player.isActive;	cells[enemies.length].shotFlying=player.shotFlying;
	cells[enemies.length].flightStep=player.flightStep;
	cells[enemies.length].mode=player.mode;
	
	cells[enemies.length].onesDigit=player.damageOnes;
	cells[enemies.length].tensDigit=player.damageTens;
	cells[enemies.length].damageTimer=player.damageTimer;
	cells[enemies.length].stunTimer=player.stunTimer;
}

/**
 * For each unit computes centerX, the body centre, and the hit span bodyLeft..bodyRight in
 * world x, mirrored through baseOffsets for facing 0. Any other facing value keeps the old
 * results. Enemies that are not changing lane snap to a lane within 2 px.
 */
private void updateHitboxes() {
    for (int i = 0; i < this.enemies.length; i++) {
        if (this.enemies[i].facing == 0) {
            this.enemies[i].centerX = this.enemies[i].posX + baseOffsets[this.enemies[i].unitType] - (widths[this.enemies[i].unitType][this.enemies[i].variant] >> 1);
            this.enemies[i].bodyLeft = this.enemies[i].posX + baseOffsets[this.enemies[i].unitType] - hitSpanEnd[this.enemies[i].unitType][this.enemies[i].variant];
            this.enemies[i].bodyRight = this.enemies[i].posX + baseOffsets[this.enemies[i].unitType] - hitSpanStart[this.enemies[i].unitType][this.enemies[i].variant];
        } else if (this.enemies[i].facing == 1) {
            this.enemies[i].centerX = this.enemies[i].posX + (widths[this.enemies[i].unitType][this.enemies[i].variant] >> 1);
            this.enemies[i].bodyLeft = this.enemies[i].posX + hitSpanStart[this.enemies[i].unitType][this.enemies[i].variant];
            this.enemies[i].bodyRight = this.enemies[i].posX + hitSpanEnd[this.enemies[i].unitType][this.enemies[i].variant];
        }
        // snap to the nearest lane unless changing lanes
        if (this.enemies[i].phase != 3 && this.enemies[i].phase != 4)
            for (int j = 0; j < 5; j++) {
                // Only the first five lanes are snap targets.
                if (this.enemies[i].laneY - laneYs[j] <= 2 && this.enemies[i].laneY - laneYs[j] >= -2)
                    this.enemies[i].laneY = laneYs[j];
            }
    }
    // The player uses row 0 of every table.
    if (player.facing == 0) {
        player.centerX = player.posX + baseOffsets[0] - (widths[0][player.variant] >> 1);
        player.bodyLeft = player.posX + baseOffsets[0] - hitSpanEnd[0][player.variant];
        player.bodyRight = player.posX + baseOffsets[0] - hitSpanStart[0][player.variant];
    } else if (player.facing == 1) {
        player.centerX = player.posX + (widths[0][player.variant] >> 1);
        player.bodyLeft = player.posX + hitSpanStart[0][player.variant];
        player.bodyRight = player.posX + hitSpanEnd[0][player.variant];
    }
}
	
	/**
	 * Reads resource /<value>.png into a buffer sized from resourceSizes and builds an Image from it. Any
	 * failure, including a missing resource, prints the trace and returns null.
	 */
	private Image loadImage(short value)
	  {
	 // Byte count of each resource, indexed by value 0..20. The lookup is outside the try, so any
	 // other value throws to the caller.
	 int resourceSizes[] = {1623,1834,436,425,2938,2913,1443,1130,786,775,1774,1777,
			 	265,313,315,1992,1494,885,911,879,2293};
	 
	 int offset=0; int l=0; 
  	
	 // Exactly resourceSizes[value] bytes are read, so each entry must equal its resource's length.
	 byte b[]= new byte[resourceSizes[value]];
    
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
