/*
 * Loads and holds every texture region, font, sound, music track and Spine skeleton the game draws
 * or plays. The constructor queues the files on an AssetManager and loads only the loading-screen
 * image right away. The caller then calls update each frame: it advances loading, draws the
 * progress bar and, once the manager is finished, fills the fields in createTextures and sets
 * done. Nothing except the loading-screen regions should be read before done is true. newSong
 * later swaps the current music track at random.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import java.util.Random;

public class Assets {

	/**
	 * Single regions taken by name from the items atlas in createTextures, except blackR; all are
	 * null until loading completes.
	 */
	TextureRegion rocketR, groundR, moyJumpR, moyScaredR, moyCollisionR,
	eyesR, starR, starShineR, snowR, jukeboxR, leaderboardsR, 
	playR, blackR, springTopR, springR, gingerbreadGoldR, gingerbreadR,
	moyCrashedR, bandageR, gingerCurrencyR, costBkR, unlockButtonR,
	scoreboardR, gameOverR, alertR, platformSpikesR;
	/**
	 * -1 means no track is chosen yet, so the first pick in newSong accepts any of the four
	 * indices.
	 */
	int currentSong = -1;
	Random gen = new Random();
	TextureAtlas items;
	/**
	 * Each array's length sets how many numbered regions loadArray asks for, e.g. length 3 fetches
	 * suffixes 0 to 2.
	 */
	TextureRegion[] backgroundR = new TextureRegion[3];
	TextureRegion[] bkItemR = new TextureRegion[11];
	TextureRegion[] platformR = new TextureRegion[3];
	TextureRegion[] platformBrokenR = new TextureRegion[3];
	TextureRegion[] platformWeakR = new TextureRegion[2];
	TextureRegion[] sideItemR = new TextureRegion[7];
	TextureRegion[] outfitR = new TextureRegion[9], bouncyR = new TextureRegion[3];
	Music music;
	/**
	 * Indexed to match the files music0.mp3 to music3.mp3 queued in the constructor.
	 */
	Music[] musicCollection = new Music[4];
	BitmapFont font;
	Texture fontT;
	/**
	 * Skeleton data for each character and group of items
	 */
	SkeletonData ballData, gingermanData, snowmanData, treeData, cannonData, catapultData;
	/**
	 * Sounds
	 */
	Sound  fallingS, gingerbreadS, hit_enemyS, ice_breakS,
			  jelly_jumpS, moy_jumpS, platform_breakS, rocketS, 
			  rocket_finishS, spring_jumpS, pushS;

	SpriteBatch batch;
	AssetManager manager;
	Texture loadingScreenT;
	TextureRegion loadingScreenR, loadingProgressR;
	/**
	* False until assets are finished loading
	*/
	boolean done;

	/**
	 * Queues assets without blocking; they are not usable until update has seen the manager
	 * finish.
	 */
	Assets(SpriteBatch batch){
		this.batch = batch;
		manager = new AssetManager();

		// Loaded directly instead of through the manager, because it must be drawn while the
		// queued assets are still loading.
		loadingScreenT = new Texture(Gdx.files.internal("loadingscreen.png"));
		// The screen image sits at the top of the texture, and the progress bar strip starts at y
		// 824 below it.
		loadingScreenR = new TextureRegion(loadingScreenT, 0, 0, 480, 800);
		loadingProgressR = new TextureRegion(loadingScreenT, 10, 824, 380, 30);

		manager.load("font.png", Texture.class);
		manager.load("items.pack", TextureAtlas.class);
		// The bound 3 must match backgroundR's length and the read loop in createTextures.
		for(int i = 0; i < 3; i++){
			manager.load("backgrounds/bk"+i+".png", Texture.class);
		}
		manager.load("ball/skeleton.atlas", TextureAtlas.class);
		manager.load("gingerman/skeleton.atlas", TextureAtlas.class);
		manager.load("snowman/skeleton.atlas", TextureAtlas.class);
		manager.load("tree/skeleton.atlas", TextureAtlas.class);
		manager.load("cannon/skeleton.atlas", TextureAtlas.class);
		manager.load("catapult/skeleton.atlas", TextureAtlas.class);
		// The bound 4 must match musicCollection's length and the random range in newSong.
		for(int i = 0; i < 4; i ++){
			manager.load("music/music"+i+".mp3", Music.class);
		}

			manager.load("sounds/falling.mp3", Sound.class);
			manager.load("sounds/gingerbread.mp3", Sound.class);
			manager.load("sounds/hit_enemy.mp3", Sound.class);
			manager.load("sounds/ice_break.mp3", Sound.class);
			manager.load("sounds/jelly_jump.mp3", Sound.class);
			manager.load("sounds/moy_jump.mp3", Sound.class);
			manager.load("sounds/platform_break.mp3", Sound.class);
			manager.load("sounds/rocket.mp3", Sound.class);
			manager.load("sounds/rocket_finish.mp3", Sound.class);
			manager.load("sounds/spring_jump.mp3", Sound.class);
			manager.load("sounds/push.mp3", Sound.class);
	}

	/**
	 * The first manager.update call advances loading before the bar is drawn. The second call's
	 * true result means every queued asset is ready, so regions can be built and the loading
	 * texture released.
	 */
	void update(){
		manager.update();
		drawLoading();
		if(manager.update()){
			createTextures();
			disposeLoading();
			// Set only after createTextures, so done true means every field is filled.
			done = true;
		}
	}

	void drawLoading(){
		batch.begin();
		// The full-screen background is drawn opaque. Blending is turned back on so the progress
		// bar keeps its transparency.
		batch.disableBlending();
		batch.draw(loadingScreenR, 0, 0, 480, 800);
		batch.enableBlending();
		// The bar width grows with progress, e.g. progress 0.5 gives 380 × 0.5 = 190 pixels.
		batch.draw(loadingProgressR, 50, 214, 380*manager.getProgress(), 30);
		batch.end();
	}

	/**
	 * Loads up assets from the AssetManager and sets up sound and music
	 */
	void createTextures(){
		fontT = manager.get("font.png", Texture.class);
		fontT.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		TextureRegion fontR = new TextureRegion(fontT, 0, 0, 512, 256);
		// The glyph layout comes from font.fnt, but its page image is the managed font.png
		// texture, cut to 512 by 256.
		font = new BitmapFont(Gdx.files.internal("font.fnt"), fontR, false);

		items = manager.get("items.pack", TextureAtlas.class);

		groundR = items.findRegion("ground");
		moyJumpR = items.findRegion("moyJump");
		moyScaredR = items.findRegion("moyScared");
		moyCollisionR = items.findRegion("moyCollision");
		eyesR = items.findRegion("eyes");
		starR = items.findRegion("star");
		starShineR = items.findRegion("starShine");
		snowR = items.findRegion("snow");
		jukeboxR= items.findRegion("jukebox");
		leaderboardsR = items.findRegion("leaderboards");
		playR = items.findRegion("play");
		// A tiny solid image whose region is stretched wherever a black fill is drawn.
		Texture blackT = new Texture(Gdx.files.internal("black.png"));
		blackR = new TextureRegion(blackT, 0, 0, 2, 2);
		rocketR = items.findRegion("rocket");
		springTopR = items.findRegion("springTop");
		springR = items.findRegion("spring");
		gingerbreadGoldR = items.findRegion("gingerbreadGold");
		gingerbreadR = items.findRegion("gingerbread");
		moyCrashedR = items.findRegion("moyCrashed");
		bandageR = items.findRegion("bandage");
		gingerCurrencyR = items.findRegion("gingerCurrency");
		costBkR = items.findRegion("costBk");
		unlockButtonR = items.findRegion("unlockButton");
		scoreboardR = items.findRegion("scoreboard");
		gameOverR = items.findRegion("gameOver");
		alertR = items.findRegion("alert");
		platformSpikesR = items.findRegion("platformSpikes");

		loadArray(platformR, "platform");
		loadArray(platformBrokenR, "platformBroken");
		loadArray(platformWeakR, "platformWeak");
		loadArray(bkItemR, "bkItem");
		loadArray(sideItemR, "sideItem");
		loadArray(outfitR, "outfit");
		loadArray(bouncyR, "bouncy");

		for(int i = 0; i < 3; i++){
			Texture t = manager.get("backgrounds/bk"+i+".png", Texture.class);
			t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			// Each background is cut to 480 by 1024, so every bk file must be at least that size.
			backgroundR[i] = new TextureRegion(t, 0, 0, 480, 1024);
		}

		for(int i = 0; i < 4; i++){
			musicCollection[i] = manager.get("music/music"+i+".mp3", Music.class);
		}
		// Starts on track 0 at zero volume. Playback and fading are left to callers.
		music = musicCollection[0];
		music.setVolume(0);
		currentSong = 0;

		/**
		 * Sounds
		 */
			fallingS = manager.get("sounds/falling.mp3", Sound.class);
	    gingerbreadS = manager.get("sounds/gingerbread.mp3", Sound.class);
	    hit_enemyS = manager.get("sounds/hit_enemy.mp3", Sound.class);
	    ice_breakS = manager.get("sounds/ice_break.mp3", Sound.class);
	    jelly_jumpS = manager.get("sounds/jelly_jump.mp3", Sound.class);
	    moy_jumpS = manager.get("sounds/moy_jump.mp3", Sound.class);
	    platform_breakS = manager.get("sounds/platform_break.mp3", Sound.class);
	    rocketS = manager.get("sounds/rocket.mp3", Sound.class);
	    rocket_finishS = manager.get("sounds/rocket_finish.mp3", Sound.class);
	    spring_jumpS = manager.get("sounds/spring_jump.mp3", Sound.class);
	    pushS = manager.get("sounds/push.mp3", Sound.class);
	    
	    /*Set up skeletons*/
	    ballData = loadSpineData("ball");
	    gingermanData = loadSpineData("gingerman");
	    snowmanData = loadSpineData("snowman");
	    treeData = loadSpineData("tree");
	    cannonData = loadSpineData("cannon");
	    catapultData = loadSpineData("catapult");
	}
	
	/**
	 * Gets spine data
	 * @param name The name of the folder that the data is in, the json file has to have the same name
	 */
	SkeletonData loadSpineData(String name){
		// Reads the atlas queued for this folder, so name must be one of the six folders loaded in
		// the constructor.
		TextureAtlas ta = manager.get(name+"/skeleton.atlas", TextureAtlas.class);
		SkeletonJson json = new SkeletonJson(ta);
		
		return json.readSkeletonData(Gdx.files.internal(name+"/skeleton.json"));
	}

	/**
	 * Stops the old track, then picks a random different one. It never starts playback and leaves
	 * the new track's volume at 0.
	 */
	void newSong(){
		if(music != null)music.stop();
		int newS = gen.nextInt(4);
		// Redraws until the index differs from the current one. With four tracks each draw repeats
		// with chance 1/4, so the loop ends.
		while(newS == currentSong){
			newS = gen.nextInt(4);
		}
		currentSong = newS;
		music = musicCollection[newS];
		music.setVolume(0);
	}

	/**
	 * Sets the regions of a TextureRegion[] to an array of regions in TextureAtlas
	 * @param a A TextureRegion array
	 * @param id A name of an array of regions in TextureAtlas
	 */
	void loadArray(TextureRegion[] a, String id){
		// Region names are id plus the index, e.g. "outfit0" to "outfit8". A missing name leaves
		// null in that slot.
		for(int i = 0; i < a.length; i ++){
			a[i] = items.findRegion(id + i);
		}
	}

	/**
	 * Region size is returned as float so it can be used directly in draw arithmetic.
	 */
	float w(TextureRegion t){
		return t.getRegionWidth();
	}

	float h(TextureRegion t){
		return t.getRegionHeight();
	}

	/**
	 * Unloads and disposes every asset the manager holds.
	 */
	void dispose(){
		manager.clear();
	}

	/**
	 * Called once loading finishes, since the loading screen is no longer drawn after that.
	 */
	void disposeLoading(){
		loadingScreenT.dispose();
	}


}
