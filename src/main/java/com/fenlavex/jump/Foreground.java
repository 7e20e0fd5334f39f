package com.fenlavex.jump;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;

import java.util.Random;

/**
 * Draws particles like snow and stars as well as the
 * side background items and the foreground items
 */
public class Foreground{
	Game g;
	SpriteBatch b;
	Assets a;

	Random gen = new Random();
	private float delta;

	protected final static int MAX_SNOW = 70;
	protected final static int MAX_STARS = 50;
	
	int sideItem = -1;//The side background item
	boolean sideFlipped;
	float sideX, sideItemY;
	
	int[] fgItem = {-1, -1};//The foreground items
	float[] fgX = new float[2];
	float foregroundY, foreground1Y;
	/** The angle for the rotating background items */
	float[] fgDeg = new float[2];
	/**
	 * The graphics for the stars in Moy's space level
	 */
	float[] starX = new float[MAX_STARS], starY = new float[MAX_STARS], starSize = new float[MAX_STARS];
	/**
	 * The graphics for the snowflakes in the winter level
	 */
	float[] snowX = new float[MAX_SNOW], snowY = new float[MAX_SNOW], snowSize = new float[MAX_SNOW], snowDeg = new float[MAX_SNOW];

	Foreground(Game g){
		this.g = g;
		b = g.b;
		a = g.a;

		reset();
	}
	
	void reset(){
		int newSide = gen.nextInt(a.sideItemR.length);
		while(newSide == sideItem)newSide = gen.nextInt(a.sideItemR.length);
		sideItem = newSide;
		sideFlipped = gen.nextBoolean();
		sideItemY = 1024+gen.nextFloat()*300;
		sideX = 60+gen.nextFloat()*300;
		for(int i = 0; i < MAX_STARS; i ++){
			starX[i] = gen.nextFloat()*480;
			starY[i] = 1024+gen.nextFloat()*1024;
			if(gen.nextFloat()<0.3f)starSize[i] = 0.05f+gen.nextFloat()*0.6f;//Bigger stars
			else starSize[i] = 0.05f+gen.nextFloat()*0.3f;
		}
		for(int i = 0; i < MAX_SNOW; i ++){
			snowX[i] = gen.nextFloat()*480;
			snowY[i] = 1024+gen.nextFloat()*1024;
			snowDeg[i] = gen.nextFloat()*360;
			snowSize[i] = 0.2f+gen.nextFloat()*0.4f;
		}
		foregroundY = 150+gen.nextFloat()*500;
		foreground1Y = foregroundY+500+gen.nextFloat()*500;
		fgDeg[0] = 0;fgDeg[1] = 0;
		// Order matters: item 0 avoids the current item 1, then item 1 avoids the new item 0.
		fgItem[0] = newFgItem(1, 0, 3);
		fgItem[1] = newFgItem(0, 0, 3);
		for(int i = 0; i < 2; i++)setForegroundX(i);
	}
	
	/**
	 * Moves the particles and updates the background foreground items and
	 * repeats the side items
	 */
	void update(float delta){
		this.delta = delta;
		
		sideItemY-=g.vDelta*g.SIDE_SPD;
		if(sideItemY<-a.h(a.sideItemR[sideItem])){
			int newSide = gen.nextInt(a.sideItemR.length);
			while(newSide == sideItem)newSide = gen.nextInt(a.sideItemR.length);
			// Adding instead of assigning keeps the distance already scrolled past the bottom.
			sideItemY += 1024+gen.nextFloat()*800;
			sideItem = newSide;
			sideFlipped = gen.nextBoolean();
			sideX = 60+gen.nextFloat()*300;
		}
		
		// While both items are below the screen, nothing here rotates, moves or is replaced.
		if(foregroundY<-a.h(a.bkItemR[fgItem[0]]) && foreground1Y<-a.h(a.bkItemR[fgItem[1]])){
			return;
		}
		/*Rotate items*/
		for(int i = 0; i < 2; i++){
			if(fgItem[i] == 0 || fgItem[i] == 2
					 || fgItem[i] == 6 || fgItem[i] == 7){//Press factories, balloons, satellites
				fgDeg[i]+=20*delta;
			}
		}
		
		foregroundY-=g.vDelta*g.FG_SPD;
		foreground1Y-=g.vDelta*g.FG_SPD;
		/*These are the foregrounds in front of the player. Shorter foregrounds*/
		if(foregroundY<-a.h(a.bkItemR[fgItem[0]])){
			// The new spot is 800-1300 above the other item, so the two never overlap. If
			// foreground1Y is 900, the new spot is 1700-2200.
			foregroundY = foreground1Y+800+gen.nextFloat()*500;
			if(g.lowBk == 2)fgItem[0] = newFgItem(1, 3, 8);//Foreground heights differ in the forest
			else if(g.lowBk>=1 || g.backgroundY<-600)fgItem[0] = newFgItem(1, 3, 5);
			else fgItem[0] = newFgItem(1, 0, 3);
			fgDeg[0] = 0;
			setForegroundX(0);
		}
		if(foreground1Y<-a.h(a.bkItemR[fgItem[1]])){
			foreground1Y = foregroundY+800+gen.nextFloat()*500;
			if(g.lowBk == 2)fgItem[1] = newFgItem(0, 3, 8);
			else if(g.lowBk>=1 || g.backgroundY<-600)fgItem[1] = newFgItem(0, 3, 5);
			else fgItem[1] = newFgItem(0, 0, 3);
			fgDeg[1] = 0;
			setForegroundX(1);
		}
		
	}
	
	/**
	 * Repeats the foreground items, but makes sure the 2 items do not repeat for
	 * consecutive items
	 * @param otherFgId The id of the foreground item not being repeated
	 * @param start The id of bkItems to begin with
	 * @param len How many ids to select from
	 */
	int newFgItem(int otherFgId, int start, int len){
		int newItem = gen.nextInt(len)+start;
		while(newItem == fgItem[otherFgId])newItem = gen.nextInt(len)+start;
		return newItem;
	}
	
	
	/**
	 * Draws the snowflakes.
	 */
	public void drawSnow(){	
		if(!g.moyIdle)for(int i = 0; i < MAX_SNOW; i ++){
			b.draw(a.snowR, snowX[i]+MathUtils.cosDeg(snowDeg[i])*30, snowY[i],
					a.w(a.snowR)/2, a.h(a.snowR)/2,
					a.w(a.snowR), a.h(a.snowR), snowSize[i], snowSize[i], 0);
			// This uses the delta saved by update(), so update() must run first. Flakes fall 100
			// px/s faster than the scroll.
			snowY[i] -= g.vDelta+delta*100;
			snowDeg[i] += delta*60;
			if(snowY[i] < -a.h(a.snowR)*snowSize[i]){
				// Adding one screen height keeps the flakes spread out vertically.
				snowY[i] += 1024;
				snowDeg[i] = gen.nextFloat()*360;
				snowX[i]= gen.nextFloat()*480;
				snowSize[i] = 0.2f+gen.nextFloat()*0.4f;
			}
		}
	}
	
	public void drawStars(){
		if(g.highBk >=2)for(int i = 0; i < MAX_STARS; i ++){
			b.draw(a.starR, starX[i], starY[i],
					a.w(a.starR)/2, a.h(a.starR)/2,
					a.w(a.starR), a.h(a.starR), starSize[i], starSize[i], 0);
			// At 0.6 of the background speed, stars scroll slower for depth.
			starY[i] -= g.vDelta*g.BK_SPD*0.6f;
			if(starY[i] < -a.h(a.starR)*starSize[i]){
				starY[i] += 1024;
				starX[i]= gen.nextFloat()*480;
				if(gen.nextFloat()<0.3f)starSize[i] = 0.1f+gen.nextFloat()*0.6f;//Bigger stars
				else starSize[i] = 0.1f+gen.nextFloat()*0.3f;
	}
		}
	}
	
	/**
	 * Sets the X position of a foreground item
	 */
	void setForegroundX(int n){
		switch(fgItem[n]){
		case 0://Press factory
			fgX[n] = gen.nextFloat()*32;
			break;
		case 1://Flying ships
			fgX[n] = 0;
			break;
		case 2://Balloons
			fgX[n] = gen.nextFloat()*108;
			break;
		case 3://Tree
			fgX[n] = 0;
			break;
		case 4:
			fgX[n] = 0;
			break;
		case 5:
			// This places the item flush with the right edge of the 480-wide screen.
			fgX[n] = 480-a.w(a.bkItemR[5]);
			break;
		case 6://Satellites
			fgX[n] = gen.nextFloat()*100;
			break;
		case 7://Satellites
			fgX[n] = gen.nextFloat()*100;
			break;
			
		case 8:
			fgX[n] = gen.nextFloat()*200;//Pines
			break;
		case 9:
			fgX[n] = gen.nextFloat()*200;//Grass
			break;
		case 10:
			fgX[n] = gen.nextFloat()*200;//Flowers
			break;
		}
	}
	
	void drawSideItem(){
		if(sideItem<2)//Comets and meteroids
			b.draw(a.sideItemR[sideItem], sideX, sideItemY);
		else{
			if(!sideFlipped)b.draw(a.sideItemR[sideItem], -2, sideItemY);
			else b.draw(a.sideItemR[sideItem], 482, sideItemY,
					-a.w(a.sideItemR[sideItem]), a.h(a.sideItemR[sideItem]));
		}
	}
	
	void draw(){
		if(foregroundY>-a.h(a.bkItemR[fgItem[0]])){
			// This sways ±10 px. Items that do not rotate keep fgDeg at 0, so they get no offset.
			b.draw(a.bkItemR[fgItem[0]], fgX[0]+MathUtils.sinDeg(fgDeg[0])*10, foregroundY);
		}
		if(foreground1Y>-a.h(a.bkItemR[fgItem[1]]))
			b.draw(a.bkItemR[fgItem[1]], fgX[1]+MathUtils.sinDeg(fgDeg[1])*10, foreground1Y);
	}
}
