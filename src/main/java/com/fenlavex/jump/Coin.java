/*
 * A gingerbread pickup with a circular hit area of radius 25 around its position, drawn as either
 * the gold or the normal sprite. Its update does nothing, so it stays fixed where it was created.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.math.Circle;

public class Coin{
	Assets a;
	Game g;
	Circle bounds = new Circle();
	/**
	 * Whether this is a golden gingerbread
	 */
	boolean golden;

	Coin(Game g, float x, float y, boolean golden){
		this.g = g;
		this.golden = golden;
		a = g.a;
		bounds.set(x, y, 25);
	}

	public void update(float delta){

	}

	public void draw(){
		// Offsets by half the region size so the sprite is centred on the circle.
		if(golden)g.b.draw(a.gingerbreadGoldR, bounds.x-a.w(a.gingerbreadGoldR)/2,
								 bounds.y-a.h(a.gingerbreadGoldR)/2, a.w(a.gingerbreadGoldR),
								 a.h(a.gingerbreadGoldR));
		else g.b.draw(a.gingerbreadR, bounds.x-a.w(a.gingerbreadR)/2,
								 bounds.y-a.h(a.gingerbreadR)/2, a.w(a.gingerbreadR),
								 a.h(a.gingerbreadR));
	}
}
