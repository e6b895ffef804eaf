package com.mimetix.space.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.mimetix.space.core.SpaceWar;

/**
 * Starts the libGDX edition in a desktop window, kept at the world's 648 by 1152 proportions.
 */
public class DesktopLauncher {
	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Space War");
		config.setWindowedMode(360, 640);
		new Lwjgl3Application(new SpaceWar(new DesktopAdsController()), config);
	}
}
