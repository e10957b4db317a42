/*
 * Reuses the library splash screen; customInit adds no extra setup.
 */
package com.selvitia.fitline;

import de.vmapit.gba.component.SplashScreen;

public class SplashActivity extends SplashScreen {
	@Override
	public void customInit() {

	}

}
