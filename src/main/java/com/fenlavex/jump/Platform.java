/*
 * Models one 81 by 20 platform whose type code and game.difficulty decide, by random draws,
 * whether it moves sideways, rises and sinks, is cracked, weak or spiked. The constructor may also
 * add an item or coin to the game's shared arrays, but only on a plain static platform. update
 * moves the rectangle and, once startFalling is called, fades and lowers it. draw picks the
 * texture in the order cracked, weak, spikes, plain.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

public class Platform {
	Rectangle pRect;
	Game game;
	int type, weakSkin, platformSkin, bkPhase;
	protected final static int RANDOM = -1, MAIN = 0, ELEVATOR = 1, ROCKET = 2, MONSTER = 3;
	float speed, targetPos, startingPos, width, delta, yOffset, alpha, targetPosY, startingPosY;
	Batch batch;
	Assets assets;
	boolean right, moving, weak, spikes, up, cracked, falling;
	Random gen = new Random();
	protected final float PLATFORM_HEIGHT = 20;
	
	Platform(Game game, float x, float y, int type) {
		pRect = new Rectangle();
		this.game = game;
		this.type = type;
		batch = game.b;
		assets = game.a;
		alpha = 1;
		width = 81;
		platformSkin = 1;
		// Either 0 or 1, picking one of the weak textures.
		weakSkin = gen.nextInt(2);
		
		switch (type) {
		// A cracked platform can't be weak or spiked, but it can still be moving.
		case RANDOM:
			if (game.difficulty > 0) {
				moving = gen.nextFloat() < 0.3f;
			}
			cracked = gen.nextFloat() < 0.2f;
			if (!cracked && game.difficulty > 2) {
				weak = gen.nextFloat() < 0.3f;
			}
			if (!cracked && game.difficulty > 4) {
				spikes = gen.nextFloat() < 0.5f;
			}
			break;
		case MAIN:
			if (game.difficulty > 2) {
				moving = gen.nextFloat() < 0.3f;
			}
			if (game.difficulty > 4) {
				weak = gen.nextFloat() < 0.3f;
			}
			break;
		case ELEVATOR:
			// The elevator travels between its spawn y and 80 units above it.
			targetPosY = 80 + y;
			startingPosY = y;
			up = true;
			if (game.difficulty > 5) {
				if (gen.nextFloat() < 0.3f) {
					moving = true;
				}
			}
			break;
		case ROCKET:
			game.itemArray.add(new Item(game, x, y, Item.ROCKET));
			break;
		case MONSTER:
			weak = gen.nextFloat() < 0.3f;
			break;
		}
		
		if (game.difficulty > 6) {
			// Speed is 80 to 140 past difficulty 6, else 40 to 80.
			speed = 80 + gen.nextFloat() * 60;
		} else {
			speed = gen.nextFloat() * 40 + 40;
		}
		
		if (moving) {
			// The far end is 180 units toward the middle: spawned at x 250 it heads left to 70, at
			// x 100 it heads right to 280.
			targetPos = x > 200 ? x - 180 : 180 + x;
			startingPos = x;
			right = targetPos > startingPos;
		}

		pRect.set(x, y, width, PLATFORM_HEIGHT);
		
		// Only plain, static, unflawed platforms may carry a bonus.
		if (!moving && type != ELEVATOR && !cracked && !weak && type != ROCKET && type != MONSTER && !spikes) {
			boolean createdItem = false;
			if (game.difficulty < 4) {
				if (gen.nextFloat() < 0.1f) {
					createdItem = true;
					game.itemArray.add(new Item(game, x, y, Item.NORMAL));
				}
			} else {
				if (gen.nextFloat() < 0.2f) {
					createdItem = true;
					game.itemArray.add(new Item(game, x, y, Item.NORMAL));
				}
			}
			
			if (!createdItem) {
				// The second test makes a fresh draw, so the special coin comes with chance 0.9 ×
				// 0.005, about 0.45%.
				if (gen.nextFloat() < 0.1f) {
					game.coinArray.add(new Coin(game, x + width / 2, y + 40, false));
				} else if (gen.nextFloat() < 0.005f) {
					game.coinArray.add(new Coin(game, x + width / 2, y + 40, true));
				}
			}
		}
		
	}
	
	void startFalling() {
		falling = true;
	}

	public void update(float delta) {
		this.delta = delta;
		if (moving) {
			updateMovingPlatform();
		}
		
		if (type == ELEVATOR) {
			updateElevator();
		}
		
		if (falling) {
			// Alpha drops 1.5 per second, so it reaches zero after about 0.67 s, while the drawing
			// offset sinks 100 units per second.
			alpha -= 3 * 0.5f * delta;
			yOffset -= 200 * 0.5f * delta;
		}
			
	}
	
	void updateElevator() {
		if (up) {
			// Scaling by 80/180 makes the 80-unit vertical trip take as long as a moving
			// platform's 180-unit sideways trip.
			pRect.y += speed * delta * 80 / 180f;
		} else {
			pRect.y -= speed * delta * 80 / 180f;
		}
		
		// Direction flips only after the bound is passed, so one step may overshoot slightly.
		if (pRect.y > targetPosY) {
			up = false;
		}
		
		if (pRect.y < startingPosY) {
			up = true;
		}
	}
	
	void updateMovingPlatform() {
		if (right) {
			pRect.x += speed * delta;
		} else {
			pRect.x -= speed * delta;
		}
		
		if (targetPos > startingPos) {
			if (pRect.x > targetPos) {
				right = false;
			} 
			if (pRect.x < startingPos) {
				right = true;
			}
		} else if (targetPos < startingPos) {
			if (pRect.x < targetPos) {
				right = true;
			} 
			if (pRect.x > startingPos) {
				right = false;
			}
		}
	}

	public void draw() {
		// The tint fades every texture by alpha and is reset to opaque afterwards so later batch
		// draws are unaffected.
		batch.setColor(1, 1, 1, alpha);
		if (cracked) {
			batch.draw(assets.platformBrokenR[platformSkin], pRect.x, pRect.y + yOffset, assets.w(assets.platformBrokenR[platformSkin]), assets.h(assets.platformBrokenR[platformSkin]));
		} else if (weak) {
			batch.draw(assets.platformWeakR[weakSkin], pRect.x, pRect.y + yOffset, assets.w(assets.platformWeakR[weakSkin]), assets.h(assets.platformWeakR[weakSkin]));
		} else if (spikes) {
			batch.draw(assets.platformSpikesR, pRect.x, pRect.y + yOffset, assets.w(assets.platformSpikesR), assets.h(assets.platformSpikesR));
		} else {
			// The plain texture ignores yOffset, so only cracked, weak and spiked platforms
			// visibly sink while falling.
			batch.draw(assets.platformR[platformSkin], pRect.x, pRect.y, assets.w(assets.platformR[platformSkin]), assets.h(assets.platformR[platformSkin]));
		}
		batch.setColor(1, 1, 1, 1);
	}
}
