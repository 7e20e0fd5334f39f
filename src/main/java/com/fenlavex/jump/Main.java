/*
 * Runs the application loop: it sets up a 480×800 view, assets, the game and the redirect overlay,
 * then each frame caps the time step, maps touch to view space, handles the exit prompt, refreshes
 * the player's rank and either advances loading or updates and draws the game. Assets are polled
 * until done, then Game.init runs once and the screen switches to GAME.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class Main extends ApplicationAdapter {
	SpriteBatch batch;
	float x, y, delta, inputDelay, getRankT = 1f, targetVolume = 1;
	boolean justTouched;
	int screen, diamonds;
	static final int LOADING = 0, MENU = 1, GAME = 2, SHOP = 3;
	Assets a;
	Game game;
	Preferences prefs;
	Texture img;
	Communicator communicator;
	RedirectManager redirectManager;
	
	public Main(Communicator communicator) {
		this.communicator = communicator;
	}
	
	@Override
	public void create () {
		prefs = Gdx.app.getPreferences("christmasJump");
		batch = new SpriteBatch();
		batch.getProjectionMatrix().setToOrtho2D(0, 0, 480, 800);
		
		a = new Assets(batch);
		game = new Game(this);
		
		redirectManager = new RedirectManager(this);
		
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	@Override
	public void render () {
		// Capping at 0.04 s keeps a slow frame from pushing the game far forward.
		delta = Math.min(0.04f, Gdx.graphics.getDeltaTime());
		x = Gdx.input.getX() * 480f / Gdx.graphics.getWidth();
		// Input y counts down from the top, so it is flipped before scaling to 800.
		y = (Gdx.graphics.getHeight() - Gdx.input.getY()) * 800f / Gdx.graphics.getHeight();
		justTouched = Gdx.input.justTouched();
		
		if (justTouched && Gdx.app.getType() == Application.ApplicationType.Desktop) {
			System.out.println("x: " + x + " y: " + y);
		}
		
		if (inputDelay >= 0) {
			inputDelay -= delta;
		}
		
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		
		redirectManager.update(delta);
		
		// The half-second inputDelay keeps one held press from opening several prompts.
		if (Gdx.input.isKeyPressed(Keys.BACK) && inputDelay < 0 && game.moyIdle && !redirectManager.displayCustom) {
			inputDelay = 0.5f;
			communicator.confirm(new ConfirmInterface() {
				public void yes() {
					Gdx.app.exit();
				}
				public void no() {}
			}, "Would you like to exit the game?");
		}
		
		game.adTimer -= delta;
		
		// The first rank query comes about one second after start, then every 8 s while signed in;
		// if not signed in at that moment, getRankT stays at or below zero and no later query
		// happens.
		if (getRankT > 0) {
			getRankT -= delta;
			if (getRankT <= 0) {
				if (communicator.isSignedInGPGS()) {
					String rank = communicator.getRank();
					if (!rank.contains("error")) {
						game.rank = rank;
					}
					communicator.loadRank();
					getRankT = 8;
				}
			}
		}
		
		switch (screen) {
		case LOADING:
			a.update();
			if (a.done) {
				game.init();
				screen = GAME;
			}
			break;
		case GAME:
			updateMusic();
			// While the overlay shows, the game is frozen but still drawn beneath it.
			if (!redirectManager.displayCustom) {
				game.update(delta);
			}
			game.draw();
			redirectManager.draw();
			break;
		}
	}
	
	void updateMusic() {
		if (a.music.getVolume() < targetVolume) {
			// Volume rises by delta/5 per frame, so going from 0 to 1 takes five seconds, clamped
			// to targetVolume.
			a.music.setVolume(a.music.getVolume() + delta / 5);
			if (a.music.getVolume() > targetVolume) {
				a.music.setVolume(targetVolume);
			}
		}		
		
		if (!a.music.isPlaying()) {
			a.music.play();
		}
	}
	
	@Override
	public void resume() {
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}
	
	@Override
	public void pause() {
		// Saving waits until loading finished, since game.init has not run before then.
		if (screen != LOADING) {
			game.saveData();
		}
		prefs.flush();
		if (a.music != null) {
			a.music.pause();
		}
		if (redirectManager != null) {
			redirectManager.dispose();
		}
	}
	
	@Override
	public void dispose() {
		a.dispose();
	}
}
