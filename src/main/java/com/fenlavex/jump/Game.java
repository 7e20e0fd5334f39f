/*
 * Runs one round of the vertical jumping game and its start menu: the constructor loads saved
 * progress and builds the opening platforms, then update is called each frame before draw. While
 * the player is idle, update only handles taps on the menu areas. Once play is tapped, it runs the
 * hand push, the spring launch, gravity and steering, then moves items, particles, monsters,
 * platforms and coins and tests each against the player's rectangles. maxY, the highest height
 * reached, drives score, difficulty, the camera target and the culling of objects left below the
 * view. gameOver starts a two-second countdown that ends in reset, hidden behind the black fade
 * drawn by drawBlackOverlay.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.SkeletonRenderer;

import java.util.ArrayList;
import java.util.Random;

public class Game {
	/**
	 * Seconds written back into adTimer whenever showInterstitial shows an ad, so ads are spaced
	 * at least this far apart.
	 */
	protected static final float AD_CD = 180f;

	Random gen = new Random();
	int theme;

	Main m;
	Assets a;
	SpriteBatch b;

	int score, bestScore, lastScore;
	/**
	 * lowBk and highBk index backgroundR for the lower and upper 1024-pixel background tiles;
	 * gingers is the currency spent on outfits and saved to preferences.
	 */
	int highBk = 1, lowBk, gingers;
	float playDeg, launcherCliffDeg;
	float platformY, backgroundY, maxY;
	/**
	 * sideForce is added to player.x each frame as whole pixels, not scaled by delta, and decays
	 * toward zero at 60 per second.
	 */
	float time_remaining, delta, starAlpha, sideForce;
	boolean playing, moyCrashed;
	String rank;
	float vDelta;
	int outfit, lastUsableOutfit;
	float createRocketCD;
	float handOffset;
	float springT;
	boolean initialPlatforms;
	float blackOverlay;
	int difficulty;
	float gameOverT, gameOverX;
	float hSpeed, vSpeed;
	boolean launchSpringActive;
	float jukeboxCD = 30f;
	float adTimer = 40f;
	float createMonsterCD;
	Item rocket;
	float FG_SPD = .2f, BK_SPD = .1f, SIDE_SPD = .4f;
	Vector3 v3 = new Vector3();
	/**
	 * player is the sprite's bottom-left corner; playerRect is a 66x10 strip at the feet used for
	 * landing and item pickup, while collisionRect covers the body trimmed 9 pixels per side and
	 * is used for hazards and coins.
	 */
	Vector2 player = new Vector2();
	Rectangle playerRect = new Rectangle();
	Rectangle collisionRect = new Rectangle();
	ArrayList<Platform> platformArray = new ArrayList<Platform>();
	/**
	 * Removals found during the for-each loops are collected here and applied afterwards, because
	 * removing inside those loops would throw ConcurrentModificationException.
	 */
	ArrayList<Platform> toBeRemoved = new ArrayList<Platform>();
	ArrayList<Coin> coinArray = new ArrayList<Coin>();
	ArrayList<Coin> cToRemove = new ArrayList<Coin>();
	ArrayList<Item> itemArray = new ArrayList<Item>();
	ArrayList<Monster> monsterArray = new ArrayList<Monster>();
	ArrayList<Particle> particleArray = new ArrayList<Particle>();
	Platform pToBeRemoved;
	float collisionT;
	/**
	 * Vertical gap between successive calls of createPlatform, since each call first raises
	 * platformY by this amount.
	 */
	protected static final int PLATFORM_OFFSET = 220;
	float tweenOff, tweenA, tweenTargetA;
	Foreground foreground;
	OrthographicCamera cam;
	SkeletonRenderer renderer;
	ParticleEffectPool cannonEffectPool, catapultEffectPool;
	//Animations
	AnimationStateData cannonAnimData;
	AnimationStateData catapultAnimData;
	AnimationStateData gingerAnimData;
	AnimationStateData treeAnimData;
	AnimationStateData ballAnimData;
	AnimationStateData snowmanAnimData;

	/**Touch areas of the menu buttons**/
	Rectangle wardrobeRect = new Rectangle(290, 29, 93, 116);
	Rectangle purchaseRect = new Rectangle(274, 151, 128, 91);
	Rectangle leaderboardRect = new Rectangle(317, 303, 140, 136);
	Circle playCirc = new Circle(48, 129, 65);

	/**
	 * Indexed by outfit; index 0 is always unlocked by loadData, so its cost is never charged.
	 */
	protected static final int[] OUTFIT_COST = new int[]{100, 100, 200, 400, 600, 1000, 1500, 2000, 2500};
	protected static final float[] YELLOW = new float[]{255, 221, 85}, BLUE = new float[]{46, 95, 168};

	boolean[] outfitUnlocked;
	boolean moyIdle;

	/**
	 * The order matters: outfitUnlocked and foreground must exist before reset, which calls
	 * foreground.reset and moves the camera, and before loadData, which fills outfitUnlocked. Each
	 * particle pool starts with 2 effects and keeps at most 10 free.
	 */
	Game(Main main){
		this.m = main;
		a = main.a;
		b = main.batch;
		outfitUnlocked = new boolean[a.outfitR.length];
		foreground = new Foreground(this);

		cam = new OrthographicCamera(480, 800);
		renderer = new SkeletonRenderer();
		ParticleEffect cannonEffect = new ParticleEffect();
		cannonEffect.load(Gdx.files.internal("data/cannonFlame"), Gdx.files.internal("data"));
		cannonEffectPool = new ParticleEffectPool(cannonEffect, 2, 10);

		ParticleEffect catapultEffect = new ParticleEffect();
		catapultEffect.load(Gdx.files.internal("data/catapultFlame"), Gdx.files.internal("data"));
		catapultEffectPool = new ParticleEffectPool(catapultEffect, 2, 10);
		reset();
		loadData();
	}

	/**
	 * Reads skeleton data from the assets, so it must be called after those are loaded.
	 */
	void init(){
		cannonAnimData = new AnimationStateData(a.cannonData);
		catapultAnimData = new AnimationStateData(a.catapultData);
		gingerAnimData = new AnimationStateData(a.gingermanData);
		treeAnimData = new AnimationStateData(a.treeData);
		ballAnimData = new AnimationStateData(a.ballData);
		snowmanAnimData = new AnimationStateData(a.snowmanData);
	}

	/**
	 * While rocket is set, update pins the player to it, forces vSpeed to 1500 and skips item,
	 * particle, monster and spike collisions.
	 */
	void activateRocket(Item it){
		rocket = it;

	}

	/**
	 * Missing keys come back as 0 or false from libGDX Preferences, so a first run starts with
	 * outfit 0, which is the one outfit forced unlocked here.
	 */
	void loadData(){
		gingers = m.prefs.getInteger("gingers");
		bestScore = m.prefs.getInteger("bestScore");
		lastScore = m.prefs.getInteger("lastScore");
		outfit = m.prefs.getInteger("outfit");
		lastUsableOutfit = outfit;
		for (int i = 0; i < a.outfitR.length; i++){
			if (i == 0)
				outfitUnlocked[i] = true;
			else
				outfitUnlocked[i] = m.prefs.getBoolean("outfitUnlocked" + i);
		}

	}

	/**
	 * Leaving vSpeed at 500 lets the player keep rising briefly after the rocket ends, instead of
	 * dropping at once.
	 */
	void deactivateRocket(){
		rocket = null;
		vSpeed = 500;
	}

	void saveData(){
		m.prefs.putInteger("bestScore", bestScore);
		m.prefs.putInteger("lastScore", lastScore);
		m.prefs.putInteger("gingers", gingers);
		// Browsing to a locked outfit on the menu is not persisted; the last unlocked choice is
		// stored instead.
		if (outfitUnlocked[outfit])
			m.prefs.putInteger("outfit", outfit);
		else
			m.prefs.putInteger("outfit", lastUsableOutfit);
		for (int i = 0; i < a.outfitR.length; i++){
			m.prefs.putBoolean("outfitUnlocked" + i, outfitUnlocked[i]);
		}
	}

	void reset(){
		difficulty = 0;

		foreground.reset();
		moyIdle = true;
		playing = false;
		moyCrashed = false;
		launchSpringActive = false;
		springT = 0;
		initialPlatforms = true;
		backgroundY = 0;
		lowBk = 0;
		highBk = 1;
		createRocketCD = 0;
		handOffset = 0;
		sideForce = 0;
		// Particles are destroyed before the list is cleared so each one releases its resources.
		for (int i = 0; i < particleArray.size(); i++){
			particleArray.get(i).destroy();
		}
		particleArray.clear();
		tweenA = 0;
		tweenTargetA = 1;
		cam.position.set(240, 400, 0);
		score = 0;
		player.set(105, 88);
		maxY = cam.position.y;
		hSpeed = 0;
		vSpeed = 0;
		starAlpha = 0;
		platformArray.clear();
		coinArray.clear();
		itemArray.clear();
		monsterArray.clear();
		// Example: with difficulty 0, the first createPlatform puts a row of three MAIN platforms
		// at y 600 (x 93.5, 193.5, 293.5); the next three put one MAIN at 820, 1040 and 1260, each
		// with three RANDOM platforms about 55, 110 and 165 above.
		platformY = 380;
		for (int i = 0; i < 4; i++){
			createPlatform();
		}

	}

	void update(float delta){
		this.delta = delta;
		createRocketCD -= delta;
		createMonsterCD -= delta;
		jukeboxCD -= delta;


		// Menu taps are tested in order; a purchase needs the shown outfit to be locked and
		// gingers to cover its cost.
		if (moyIdle){
			if (m.justTouched){
				if (playCirc.contains(m.x, m.y)){
					moyIdle = false;
					outfit = lastUsableOutfit;
				} else if (wardrobeRect.contains(m.x, m.y)){
					// The wardrobe cycles through every outfit, wrapping to 0, but only unlocked
					// ones become lastUsableOutfit, which the play tap restores.
					outfit++;
					if (outfit >= a.outfitR.length)
						outfit = 0;
					if (outfitUnlocked[outfit])
						lastUsableOutfit = outfit;
				} else if (purchaseRect.contains(m.x, m.y) && !outfitUnlocked[outfit] && gingers >= OUTFIT_COST[outfit]){
					outfitUnlocked[outfit] = true;
					lastUsableOutfit = outfit;
					gingers -= OUTFIT_COST[outfit];
				} else if (leaderboardRect.contains(m.x, m.y)){
					if (!m.communicator.isSignedInGPGS()){
						m.communicator.loginGPGS();
					} else{
						m.communicator.getLeaderboardGPGS();
					}
				}
			}
		} else{
			if (Gdx.input.isKeyPressed(Keys.BACK) && m.inputDelay < 0){
				m.inputDelay = .5f;
				tweenTargetA = 0;
			}
			// The hand push lasts 15/200 = 0.075 s; the early return freezes every other update
			// until the push ends with a 400 jump.
			if (handOffset < 15f){
				handOffset += 200f * delta;
				if (handOffset >= 15f){
					a.pushS.play();
					hSpeed = 150;
					jump(400);
				}
				return;
			}
			// Gravity of 1250 per second squared stops once vSpeed reaches -600, capping the fall
			// speed to within one frame's step.
			if (vSpeed > -600f)
				vSpeed -= 1250f * delta;
			// Steering is ignored during the spring launch and the game-over countdown; on
			// devices, tilt reading times -160 gives the horizontal speed.
			if (playing && gameOverT <= 0) {
				if (Gdx.app.getType() == Application.ApplicationType.Desktop){
					if (Gdx.input.isKeyPressed(Keys.LEFT))
						hSpeed = -380;
					else if (Gdx.input.isKeyPressed(Keys.RIGHT))
						hSpeed = 380;
					else
						hSpeed = 0;
				} else
					hSpeed = Gdx.input.getAccelerometerX() * -160;
				if (rocket != null){
					rocket.bounds.x += hSpeed * delta;
					// The rocket is clamped to x 28..412 instead of wrapping like the player.
					if (rocket.bounds.x > 412)
						rocket.bounds.x = 412;
					else if (rocket.bounds.x < 28)
						rocket.bounds.x = 28;
				}
			}

			if (!playing)
				updateMoyLaunch();
			if (sideForce > 0)
			{
				sideForce -= 60f * delta;
				if (sideForce < 0)
					sideForce = 0;
			}
			else if (sideForce < 0)
			{
				sideForce += 60f * delta;
				if (sideForce > 0)
					sideForce = 0;

			}
			if (rocket != null)
			{
				player.y = rocket.bounds.y + 32;
				player.x = rocket.bounds.x - 13;
				vSpeed = 1500;
			}
			else{
				player.y += vSpeed * delta;
				player.x += hSpeed * delta + sideForce;
			}

			playerRect.set(player.x, player.y, 66, 10);
			collisionRect.set(player.x + 9, player.y, a.w(a.moyJumpR) - 18, a.h(a.moyJumpR));
			// Leaving one side of the 480-wide screen puts the player just past the other side.
			if (player.x < -a.w(a.moyJumpR))
				player.x = 480;
			if (player.x > 480)
				player.x = -a.w(a.moyJumpR);
			// Falling 500 below the highest point ends the round; the gameOverT check stops
			// gameOver from firing again during the countdown.
			if (player.y < maxY - 500 && gameOverT <= 0){
				gameOver();

			}
			if (gameOverT > 0){
				gameOverT -= delta;
				if (gameOverT <= 0)
					reset();
			}
			vDelta = 0;
			if (player.y > maxY){
				vDelta = player.y - maxY; //this is how far you move
				maxY = player.y;
				// maxY only grows. Example: maxY 6500 gives difficulty 2, the first level where
				// createPlatform adds rockets, elevators and monsters.
				difficulty = MathUtils.floor(maxY / 3000f);
			}

			// The compound assignment truncates to int, so a rise of 0.7 added to a score of 10
			// leaves it at 10.
			score += vDelta;

			foreground.update(delta);
			//update background
			backgroundY -= vDelta * BK_SPD;
			if (backgroundY < -1024){
				backgroundY += 1024;
				if (lowBk == 0){
					lowBk = 1;
					highBk = 2;
				} else if (lowBk == 1){
					lowBk = 2;
				}
			}

			v3.set(240, maxY, 0);

			// The camera covers half the remaining distance to maxY each frame, so how fast it
			// follows depends on the frame rate.
			cam.position.lerp(v3, .5f);
			cam.update();

			// Iterating from the end lets remove(i) run inside the loop without skipping the next
			// element.
			for (int i = itemArray.size() - 1; i >= 0; i--){
				Item it = itemArray.get(i);
				it.update(delta);
				if (rocket == null && it.active && Intersector.overlaps(playerRect, it.bounds) && !moyCrashed && gameOverT <= 0){
					it.activate();
				}
				if (it.bounds.y < maxY - 650){
					itemArray.remove(i);
				}
			}
			for (int i = particleArray.size() - 1; i >= 0; i--){
				Particle p = particleArray.get(i);
				p.update(delta);
				// Cannon particles push the player right by 20, catapult particles push left by
				// 22.
				if (rocket == null && p.active && Intersector.overlaps(p.bounds, collisionRect) && !moyCrashed){
					p.hit();
					if (p.type == Particle.CANNON)
						pushMoySideWays(20);
					else if (p.type == Particle.CATAPULT)
						pushMoySideWays(-22);
				}
				if (p.bounds.x > 550 || p.bounds.y < maxY - 450){
					p.destroy();
					particleArray.remove(i);
				}
			}
			for (int i = monsterArray.size() - 1; i >= 0; i--){
				Monster m = monsterArray.get(i);
				m.update(delta);
				if (Intersector.overlaps(m.bounds, collisionRect) && rocket == null && !moyCrashed && gameOverT <= 0){
					crash();
				}
				if (m.bounds.y < maxY - 650){
					monsterArray.remove(i);
				}
			}
			for (Platform p : platformArray){
				p.update(delta);
				if (Intersector.overlaps(collisionRect, p.pRect) && p.spikes && !moyCrashed && rocket == null && gameOverT <= 0){
					crash();
				}
				// Landing needs vSpeed at or below zero and a fully opaque platform. Cracked
				// platforms fall without a bounce, weak ones fall and bounce, and the rest just
				// bounce.
				if (vSpeed <= 0 && Intersector.overlaps(playerRect, p.pRect) && !moyCrashed && p.alpha == 1 && gameOverT <= 0){
					if (p.cracked){
						p.startFalling();
						a.platform_breakS.play(1f);
					}else if (p.weak){
						p.startFalling();
						a.ice_breakS.play(.5f);
						jump(800);
					}else {
						jump(800);
						a.moy_jumpS.play(.5f);
					}
				}

				// Platforms are queued once they are more than 421 below maxY or fully faded.
				if (p.pRect.y < maxY - 400 - 21 || p.alpha <= 0){
					toBeRemoved.add(p);
				}
			}
			for (Coin c : coinArray){
				c.update(delta);
				if (Intersector.overlaps(c.bounds, collisionRect) && !moyCrashed && gameOverT <= 0){
					if (c.golden)
						gingers += 5;
					else
						gingers++;
					a.gingerbreadS.play();
					cToRemove.add(c);
				}
			}
			collisionT -= delta;
			if (cToRemove.size() > 0)
			{
				for (Coin c : cToRemove)
					coinArray.remove(c);
				cToRemove.clear();
			}
			if (toBeRemoved.size() > 0){
				for (Platform p : toBeRemoved){
					platformArray.remove(p);
					// only removed main and rocket platforms are replaced
					if (p.type == Platform.MAIN || p.type == Platform.ROCKET)
						createPlatform();
				}
				toBeRemoved.clear();
			}
		}
	}

	void pushMoySideWays(float force){
		sideForce = force;
	}

	/**
	 * A crashed player no longer lands, collects or triggers anything, so they fall until
	 * gameOver.
	 */
	void crash(){
		moyCrashed = true;
		a.hit_enemyS.play();
	}

	/**
	 * jump only ever raises vSpeed: a bounce of 800 during the rocket's 1500 does nothing and does
	 * not restart collisionT.
	 */
	public void jump(float force){
		if (vSpeed < force){
			vSpeed = force;
			collisionT = 1 / 4f;
		}
	}

	/**
	 * Moves tweenA toward tweenTargetA by delta per call, clamped to 0..1.
	 */
	void updateTweenAlpha(){
		if (tweenA < tweenTargetA){
			tweenA += delta;
			if (tweenA > 1.0f){
				tweenA = 1.0f;
			}
		} else if (tweenA > tweenTargetA){
			tweenA -= delta;
			if (tweenA < 0.0f){
				tweenA = 0.0f;
			}
		}
	}

	/**
	 * Timeline after this call: the overlay stays hidden for 1 s, fades in from 3 to 2, and reset
	 * runs when gameOverT hits 0, while the screen is fully black. The score is submitted only as
	 * a new best while signed in, but setRecord is always called.
	 */
	void gameOver(){
		a.fallingS.play();
		gameOverX = player.x;
		if (gameOverX < 0)
			gameOverX = 0;
		else if (gameOverX > 480 - a.w(a.gameOverR))
			gameOverX = 480 - a.w(a.gameOverR);
		lastScore = score;
		if (score > bestScore){
			bestScore = score;
			if (m.communicator.isSignedInGPGS()){
				m.communicator.submitScoreGPGS(score);
			}
		}
		m.communicator.setRecord(bestScore);
		gameOverT = 2;
		blackOverlay = 4;
	}

	public void createPlatform(){
		// x falls in [0, 390) so a platform starting there stays on screen.
		float x = gen.nextFloat() * 390f;
		float plusPlusY = 0;
		Platform mainP = null;
		platformY += PLATFORM_OFFSET;
		if (initialPlatforms){
			initialPlatforms = false;
			for (int i = 0; i < 3; i++){
				platformArray.add(new Platform(this, 93.5f + i * 100, platformY, Platform.MAIN));
			}
		} else{
			// A rocket row returns early and gets no extra platforms or monsters.
			if (difficulty > 1 && gen.nextFloat() < .05f && createRocketCD < 0){
					platformArray.add(new Platform(this, x, platformY, Platform.ROCKET));
					createRocketCD = 20f;
					return;
			}
			mainP = new Platform(this, x, platformY, Platform.MAIN);
			platformArray.add(mainP);

		}
		// The two branches draw separate random numbers: elevator 20%, and if that misses, a
		// monster 50% of the time (40% overall) once the 10 s cooldown has passed.
		if (difficulty > 1 && gen.nextFloat() < .2f){
			x = gen.nextFloat() * 390f;
			float newY1 = platformY + PLATFORM_OFFSET / 3f;
			platformArray.add(new Platform(this, x, newY1, Platform.ELEVATOR));
		} else if (difficulty > 1 && gen.nextFloat() < .5f && createMonsterCD < 0){
			int monsterType = gen.nextInt(6);
			createMonsterCD = 10f;
			float mX = gen.nextFloat() * 390f;
			float newY1 = platformY + PLATFORM_OFFSET / 3f + gen.nextFloat();

			// Cannons are pinned to the left edge and catapults to the right; gingerman and ball
			// monsters get no platform of their own.
			if (monsterType == Monster.CANNON)
				mX = 0;
			else if (monsterType == Monster.CATAPULT)
				mX = 399;
			if (monsterType != Monster.GINGERMAN && monsterType != Monster.BALL)
				platformArray.add(new Platform(this, mX, newY1, Platform.MONSTER));

			if (mainP != null)
				mainP.moving = false;
			monsterArray.add(new Monster(this, mX, newY1, monsterType));
			float otherPlatformX = 0;
			// x is still the main platform's x here, so the partner sits 198 away on the same row:
			// x 250 gives 52, x 100 gives 298.
			if (x > 200)
				otherPlatformX = x - 198;
			else
				otherPlatformX = x + 198;
			platformArray.add(new Platform(this, otherPlatformX, platformY, Platform.MONSTER));

		} else{
			// difficulty 0 gives three extra platforms and 1 gives two; from 2 upward, there is a
			// 40% chance of one, otherwise none.
			int pToMake = 3 - difficulty;
			if (pToMake < 1){

				if (gen.nextFloat() < .4f){
					pToMake = 1;
				} else{
					pToMake = 0;
				}
			}
			// One platform is lifted 55, two by a random 0..55; three stay at their 55 spacing.
			if (pToMake == 1){
				plusPlusY += 55;
			} else if (pToMake < 3){
				plusPlusY += gen.nextFloat() * PLATFORM_OFFSET / 4;
			}
			for (int i = 1; i <= pToMake; i++){
				x = gen.nextFloat() * 390f;
				float newY1 = platformY + 55 * i + gen.nextFloat() * 5;
				platformArray.add(new Platform(this, x, newY1 + plusPlusY, Platform.RANDOM));
			}

		}

	}

	/**
	 * Drawing runs in three passes: background and foreground in screen space, the world through
	 * the camera, then the HUD in screen space again.
	 */
	void draw(){
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();

		// Background tiles are drawn with blending off, as opaque images.
		b.disableBlending();
		int bkY = MathUtils.round(backgroundY);
		b.draw(a.backgroundR[lowBk], 0, bkY, 480, 1024);
		b.draw(a.backgroundR[highBk], 0, bkY + 1024, 480, 1024);
		b.enableBlending();
		foreground.drawStars();
		foreground.draw();
		foreground.drawSideItem();

		b.end();

		cam.update();
		b.setProjectionMatrix(cam.combined);
		b.begin();
		b.draw(a.groundR, 0, 0, a.w(a.groundR), a.h(a.groundR));

		b.draw(a.scoreboardR, 0, 230, a.w(a.scoreboardR), a.h(a.scoreboardR));
		a.font.getData().setScale(.8f);
		a.font.draw(b, Integer.toString(bestScore), 0, 343, 154, Align.center, true);

		a.font.draw(b, Integer.toString(lastScore), 0, 274, 154, Align.center, true);
		// The spring's height scales by 0.5 + 0.5 * elastic(springT): half height before launch,
		// overshooting to about 1.125 at springT 0.1, settling at full height.
		b.draw(a.springR, 210, 30, a.w(a.springR), a.h(a.springR) * (.5f + computeElastic(springT) * .5f));
		b.draw(a.springTopR, 206, 53 + a.h(a.springR) * .5f * computeElastic(springT), a.w(a.springTopR), a.h(a.springTopR));

		playDeg += delta * 100f;
		b.draw(a.playR, -100 + MathUtils.cosDeg(playDeg) * 3 + handOffset, 95);
		launcherCliffDeg += delta * 40f;
		b.draw(a.leaderboardsR, 310, 300 + MathUtils.sinDeg(launcherCliffDeg) * 5);

		for (Platform p : platformArray)
			p.draw();
		for (Item it : itemArray)
		{
			if (it != rocket)
				it.draw();
		}
		for (Coin c : coinArray)
			c.draw();
		for (Particle p : particleArray)
			p.draw();
		for (Monster m : monsterArray)
			m.draw();
		// The active rocket is drawn after the monsters so it appears on top.
		for (Item it : itemArray)
		{
			if (it == rocket)
				it.draw();
		}
		if (collisionT > 0 || moyIdle || handOffset < 15f){

			b.draw(a.moyCollisionR, player.x, player.y, a.w(a.moyCollisionR), a.h(a.moyCollisionR));
		}
		else if (moyCrashed){

			b.draw(a.moyCrashedR, player.x, player.y, a.w(a.moyCrashedR), a.h(a.moyCrashedR));
		}
		else{
			// Falling faster than 200 switches to the scared face; eye offsets follow the
			// velocity, limited to 3 pixels above.
			if (vSpeed > -200)
				b.draw(a.moyJumpR, player.x, player.y, a.w(a.moyJumpR), a.h(a.moyJumpR));
			else
				b.draw(a.moyScaredR, player.x, player.y, a.w(a.moyScaredR), a.h(a.moyScaredR));
			float eyeY = vSpeed / 150f;
			float eyeX = hSpeed / 100f;
			if (eyeY > 3)
				eyeY = 3;
			if (eyeX > 3)
				eyeX = 3;

			b.draw(a.eyesR, player.x + 10 + eyeX, player.y + 26 + eyeY, a.w(a.eyesR), a.h(a.eyesR));
		}
		float[] outfitOffsetY = new float[]{40, 18, 0, 9, -6, 0, -5, -3, -1};
		float[] outfitOffsetX = new float[]{4, -7, 0, -2, -8, 0, -14, -4, -11};
		b.draw(a.outfitR[outfit], player.x + outfitOffsetX[outfit], player.y + outfitOffsetY[outfit]);
		// A locked outfit shows its cost and unlock button over the area tested by purchaseRect.
		if (!outfitUnlocked[outfit]){
			b.draw(a.costBkR, 273, 150);
			b.draw(a.unlockButtonR, 310, 190);
			a.font.getData().setScale(.67f);
			a.font.draw(b, Integer.toString(OUTFIT_COST[outfit]), 234, 245 - 61, 200, Align.center, true);
		}
		if (moyCrashed)
			b.draw(a.bandageR, player.x + 32, player.y + 42, a.w(a.bandageR), a.h(a.bandageR));
		b.end();
		b.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		b.begin();
		// Shows an alert at the top edge when the first monster is more than 400 above maxY,
		// beyond the 800-high view centred on maxY.
		if (monsterArray.size() > 0 && monsterArray.get(0).skel.getY() > maxY + 400)
			b.draw(a.alertR, monsterArray.get(0).skel.getX() - a.w(a.alertR) / 2f, 800 - a.h(a.alertR));
		if (gameOverT > 0){
			b.draw(a.gameOverR, gameOverX, 0);
		}
		foreground.drawSnow();
		a.font.getData().setScale(.8f);
		a.font.draw(b, Integer.toString(score), 5, 798);
		a.font.draw(b, Integer.toString(gingers), 0, 798, 445, Align.right, true);
		b.draw(a.gingerCurrencyR, 448, 792 - 29);

		drawBlackOverlay();

		b.end();
	}

	/**
	 * Decreases by delta on every draw: values above 3 draw nothing, 3 to 2 fades in, 2 to 1.5 is
	 * full black and asks for an ad, and below 1.5 fades out.
	 */
	void drawBlackOverlay(){
		blackOverlay -= delta;
		if (blackOverlay <= 0 || blackOverlay > 3)
			return;
		else if (blackOverlay >= 2 && blackOverlay <= 3)
			b.setColor(1, 1, 1, 3 - blackOverlay);
		else if (blackOverlay > 1.5f){
			b.setColor(1, 1, 1, 1);
			showInterstitial();
		} else{
			b.setColor(1, 1, 1, blackOverlay / 1.5f);

		}
		b.draw(a.blackR, 0, 0, 480, 800);
		b.setColor(1, 1, 1, 1);
	}


	void updateMoyLaunch(){
		if (player.x > 200)
			hSpeed = 0;
		// Reaching the spring height launches with 1200; springT then runs for 1 s, after which
		// playing turns on and steering starts.
		if (player.y <= 63){ 
			jump(1200);
			a.spring_jumpS.play();
			launchSpringActive = true;
		}
		if (launchSpringActive){
			springT += delta; 
			if (springT >= 1){
				springT = 1;
				playing = true;
			}
		}
	}

	void showInterstitial(){
		// Called every frame while the overlay is fully black, but resetting adTimer allows only
		// one ad per window.
		if (adTimer < 0){
			adTimer = AD_CD;
			m.communicator.showInterstitial();
		}
	}

	/**
	 * Elastic ease-out with amplitude 1 and period 0.3, so s works out to 0.3/4 = 0.075. Example:
	 * t = 0.1 gives 0.5 * sin(30°) + 1 = 1.25, an overshoot before it settles at 1.
	 */
	final float computeElastic(float t){
		float a = 1.0F;
		float p = .3f;
		float s = 0;
		if (t == 0)
			return 0;
		if (t == 1)
			return 1;
		if (a < 1.0F) {
			a = 1.0F;
			s = p / 4;
		} else
			s = p / (2 * (float) Math.PI) * (float) Math.asin(1/a);
		return a * (float) Math.pow(2.0F, -10.0F * t) * (float) Math.sin((t - s) * 2 * (float) Math.PI / p) + 1.0F;
	}
}
