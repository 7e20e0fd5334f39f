/*
 * Moves an enemy projectile drawn with a pooled particle effect: cannon shots fly right, catapult
 * stones arc left under gravity, and once hit either kind reverses its horizontal drift. The
 * effect is taken from a Game pool and destroy returns it.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.math.Circle;

public class Particle {
	Circle bounds = new Circle();
	Game game;
	boolean active;
	int type;
	ParticleEffectPool.PooledEffect flame;
	Assets assets;
	float vSpeed;
	protected final static int CANNON = 0, CATAPULT = 1;
	
	/**
	 * type must be CANNON or CATAPULT; otherwise flame stays null and draw and destroy fail.
	 */
	Particle(Game game, float x, float y, int type) {
		this.game = game;
		this.type = type;
		active = true;
		
		assets = game.a;
		
		if (type == CANNON) {
			bounds.set(x, y, 10);
			flame = game.cannonEffectPool.obtain();
		} else if (type == CATAPULT) {
			bounds.set(x, y, 14);
			flame = game.catapultEffectPool.obtain();
			vSpeed = 500;
		}
	}
	
	public void update(float delta) {
		
		if (type == CANNON) {
			if (active) {
				bounds.x += 200 * delta;
			} else {
				// A hit cannonball falls with gravity 1250 per s², down to about -600, drifting
				// left 150 units/s.
				if (vSpeed > -600) {
					vSpeed -= 2500 * 0.5f * delta;
				}
				bounds.x -= delta * 300 * 0.5f;
				bounds.y += vSpeed * delta;
			}
		} else if (type == CATAPULT) {
			bounds.y += vSpeed * delta;
			// A stone starts at 500 upward and at 1250 per s² peaks after 0.4 s.
			if (vSpeed > -300) {
				vSpeed -= 2500 * 0.5f * delta;
			}
			if (active) {
				bounds.x -= 350 * delta;
			} else {
				bounds.x += delta * 300 * 0.5f;
			}
		}
		
	}
	
	void destroy() {
		flame.free();
	}
	
	void hit() {
		active = false;
		assets.hit_enemyS.play();
	}
	
	public void draw() {
		flame.setPosition(bounds.x, bounds.y);
		flame.draw(game.b, game.delta);
	}

}
