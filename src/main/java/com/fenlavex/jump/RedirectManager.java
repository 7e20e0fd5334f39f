/*
 * Shows a downloaded promotion after a short delay, as either a full-screen image overlay or a
 * confirmation prompt, and gives 1000 gingers when the player follows it to the store page.
 * customAdLoaded raises one readiness flag per content type. update waits for the package flag and
 * the timer, prefers the image over the text, and then clears every flag so the choice is made
 * once. A preference keyed by the package name suppresses the promotion after a reward.
 */
package com.fenlavex.jump;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;

public class RedirectManager {
	
	/**
	 * Seconds before any promotion may appear; for example, 4 s at 60 fps is about 240 updates.
	 */
	float promptTimer = 4;
	
	Rectangle customAdRect = new Rectangle(64, 100, 350, 592);
	/**
	 * The close circle overlaps the rectangle's top-right corner, so taps there close the overlay
	 * instead of rewarding.
	 */
	Circle customAdClose = new Circle(397, 681, 40);
		
	boolean displayCustom;	
	boolean customImageReady, customPackageReady, customTextReady;
	Communicator communicator;
	Main main;
	SpriteBatch spriteBatch;
	Assets assets;
	Downloader downloader;
	
	RedirectManager(Main main) {
		communicator = main.communicator;
		this.main = main;
		this.spriteBatch = main.batch;
		assets = main.a;
		downloader = new Downloader(this);
	}
	
	void update(float delta) {
		if (promptTimer > 0) promptTimer -= delta;
		
		if (customPackageReady && promptTimer <= 0 && !main.prefs.contains(downloader.packageName)) {
			// On desktop the package comparison is skipped; elsewhere a promotion for the running
			// app itself is never shown.
			if (Gdx.app.getType() == Application.ApplicationType.Desktop || !downloader.packageName.equals(communicator.getPackage())) {
				if (customImageReady) 
					displayCustom = true;
				else if (customTextReady) 
					showDownloadPrompt();				
				// Cleared even when neither image nor text is ready, which drops that promotion
				// until new flags arrive.
				customImageReady = false;
				customTextReady = false;
				customPackageReady = false;
			}
		}
		
		if (displayCustom) {
			if(Gdx.input.justTouched()) {
				if (customAdRect.contains(main.x, main.y) && !customAdClose.contains(main.x, main.y)) {
					main.prefs.putBoolean(downloader.packageName, true);
					addCurrency();
					displayCustom = false;
					downloader.dispose();
					communicator.openURL("market://details?id=" + downloader.packageName);
				}
				else if (customAdClose.contains(main.x, main.y)) {
					displayCustom = false;
					downloader.dispose();
				}
			}
		}
	}
	
	void draw() {
		if (displayCustom) {
			spriteBatch.begin();
			spriteBatch.setColor(1,1,1,.8f);
			spriteBatch.draw(assets.blackR, 0, 0, 480, 800);
			spriteBatch.setColor(1,1,1,1);
			// Drawn at 1.6 times the image's own size, offset to sit over customAdRect.
			spriteBatch.draw(downloader.customAdR, 40, 88, assets.w(downloader.customAdR)*1.6f, assets.h(downloader.customAdR)*1.6f);
			spriteBatch.end();
		}
	}
	
	void customAdLoaded(int type) {
		if (type == 0)
			customImageReady = true;
		else if (type == 1)
			customPackageReady = true;
		else if (type == 2)
			customTextReady = true;
	}
	
	void addCurrency() {		
		main.game.gingers+=1000;
	}
	
	void showDownloadPrompt() {
		downloader.dispose();
		communicator.confirm(new ConfirmInterface() {
			@Override
			public void yes() {
				main.prefs.putBoolean(downloader.packageName, true);
				addCurrency();
				communicator.openURL("market://details?id=" + downloader.packageName);
			}

			@Override
			public void no() {	}
					
		} , downloader.promoText);
	}
	
	void dispose() {
		downloader.dispose();
		displayCustom = false;
	}
}
