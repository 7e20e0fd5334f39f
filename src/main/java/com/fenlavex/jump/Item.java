/*
 * Places a pickup and reacts when the player touches it: bouncy pads and springs launch the
 * player, a rocket carries them for four seconds, and a jukebox changes the song. The constructor
 * fixes the kind and hit box, activate applies the effect through Game, update advances the item's
 * timers and motion, and draw renders the squash or flight from that state.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Item {
	Rectangle bounds = new Rectangle();
	Random gen = new Random();
	Game game;
	SpriteBatch batch;
	Assets assets;
	boolean active, rocketActive, timerActive;
	protected final static int BOUNCY = 0, SPRING = 1, ROCKET = 2, JUKEBOX = 3, NORMAL = 99;
	private int type, bouncyId;
	/**
	 * timer runs from 0 to 1 after activation to drive computeSpring; rocketAcc is added to y each
	 * frame, so it acts as vertical speed.
	 */
	private float timer, delta, rocketTimer, rocketAcc, rocketRot;
	ParticleEffect flame;
	
	Item(Game game, float x, float y, int type) {
		this.game = game;
		batch = game.b;
		assets = game.a;
		active = true;
		// Picks one of three bouncy sprites, 0 to 2.
		bouncyId = gen.nextInt(3);
		if (type == ROCKET) {
			this.type = ROCKET;
		} else {
			// nextInt(2) yields 0 or 1, which are BOUNCY or SPRING, so any requested type other
			// than ROCKET is replaced.
			this.type = gen.nextInt(2);
			// A jukebox has a 10% chance only while game.jukeboxCD is below zero; setting it to 30
			// blocks more jukeboxes until it drops below zero again.
			if (gen.nextFloat() < 0.1f && game.jukeboxCD < 0) {
				this.type = JUKEBOX;
				game.jukeboxCD = 30;
			}
		}
		
		switch (this.type) {
		case BOUNCY:
			bounds.set(x + 15, y + 20, 42, 20);
			break;
		case SPRING:
			bounds.set(x + 16, y + 20, 46, 20);
			break;
		case ROCKET:
			flame = new ParticleEffect();
			flame.load(Gdx.files.internal("data/rocketFlame"), Gdx.files.internal("data"));
			bounds.set(x + 21, y + 45, 40, 80);
			break;
		case JUKEBOX:
			bounds.set(x + 22, y + 20, 36, 40);
			break;
		}
		
	}
	
	void activate() {
		// Pads and springs fire only while game.vSpeed is zero or negative, so the player must be
		// falling onto them; rockets and jukeboxes fire on any touch.
		if (type != ROCKET && game.vSpeed > 0 && type != JUKEBOX) {
			return;
		}
		active = false;
		
		switch (type) {
		case BOUNCY:
			timerActive = true;
			game.jump(1500);
			assets.jelly_jumpS.play();
			break;
		case SPRING:
			timerActive = true;
			assets.spring_jumpS.play();
			game.jump(1500);
			break;
		case ROCKET:
			assets.rocketS.play(0.7f);
			rocketActive = true;
			rocketTimer = 4.0f;
			game.activateRocket(this);
			break;
		case JUKEBOX:
			assets.newSong();
			break;
		}
		
	}
	
	public void update(float delta) {
		this.delta = delta;
		if (timerActive) {
			timer += delta;
			// Clamping lets computeSpring hit its exact-1 case, so the animation settles at rest.
			if (timer > 1) {
				timer = 1;
			}
		}
		
		switch (type) {
		case ROCKET:
			if (rocketActive) {
				rocketTimer -= delta;
				if (rocketTimer <= 0) {
					// When time runs out, the player is released only if this is still the game's
					// rocket; the empty rocket then slows and falls to about -600.
					if (game.rocket == this) {
						game.deactivateRocket();
						assets.rocket_finishS.play();
					}
					if (rocketAcc > -600) {
						rocketAcc -= 2500 * 0.5f * delta;
					}
				} else {
					// Speed rises by 2500 per second up to about 1100; at delta 0.04 that is 100
					// per frame, reaching 1100 after 11 frames.
					if (rocketAcc < 1100) {
						rocketAcc += 5000 * 0.5f * delta;
					}
				}
				// Once released, the rocket drifts right at 100 units/s and turns 60 degrees/s
				// clockwise.
				if (game.rocket != this) {
					bounds.x += 200 * 0.5f * delta;
					rocketRot -= 120 * 0.5f * delta;
				}
				bounds.y += rocketAcc * delta;
			}
			break;
		case BOUNCY:
		case SPRING:
		case JUKEBOX:
			break;
		}
		
		
	}
	
	public void draw() {
		switch (type) {
		case BOUNCY:
			// computeSpring(0) is 0, so an untouched pad is drawn at 0.6 of its height and settles
			// at 1.0 after activation, overshooting on the way.
			batch.draw(assets.bouncyR[bouncyId], bounds.x, bounds.y - 3, assets.w(assets.bouncyR[bouncyId]), assets.h(assets.bouncyR[bouncyId]) * (computeSpring(timer) * 0.4f + 0.6f));
			break;
		case SPRING:
			batch.draw(assets.springR, bounds.x, bounds.y, assets.w(assets.springR), assets.h(assets.springR) * (computeSpring(timer) * 0.6f + 0.4f));
			batch.draw(assets.springTopR, bounds.x - 4, bounds.y + 10 + assets.h(assets.springR) * 0.6f * computeSpring(timer), assets.w(assets.springTopR), assets.h(assets.springTopR));
			break;
		case ROCKET:
			if (game.rocket == this) {
				flame.setPosition(bounds.x + 20, bounds.y + 10);
				flame.draw(batch, delta);
			}
			// Origin is set to the full width and height, so rotation pivots on the sprite's
			// top-right corner.
			batch.draw(assets.rocketR, bounds.x - 28, bounds.y - 28, assets.w(assets.rocketR), assets.h(assets.rocketR), assets.w(assets.rocketR), assets.h(assets.rocketR), 1, 1, rocketRot);
			break;
		case JUKEBOX:
			batch.draw(assets.jukeboxR, bounds.x, bounds.y);
			break;
		}
	}

	// Elastic ease-out curve over time in [0, 1]
	final float computeSpring(float time) {
		// With a fixed at 1 the else branch runs; asin(1) is π/2, so s = p/4 = 0.075.
		float a = 1, p = 0.3f, s;
	 	if (time == 0) return 0; 
	 	if (time == 1) return 1;
	 	if (a < 1) {
	 		a = 1; 
	 		s = p / 4;
	 	} else {
	 		s = p / (2 * MathUtils.PI) * (float)Math.asin(1 / a);
	 	}
	 	return a * (float)Math.pow(2, -10 * time) * (float)Math.sin((time - s) * (2 * MathUtils.PI) / p) + 1;
	}

}
