/*
 * Opens the game in a desktop window, configuring title and size, then starting Main with a
 * DesktopCommunicator.
 */
package com.fenlavex.jump.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.fenlavex.jump.Main;

public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Christmas Jump");
		// Portrait window, 480 pixels wide and 800 tall.
		config.setWindowedMode(480, 800);
		new Lwjgl3Application(new Main(new DesktopCommunicator()), config);
	}
}
