/*
 * Declares ten menu constants, each of five base kinds paired with a Light variant.
 */
package com.manager.android.idm.download;

public enum ActionMenuTypes {

	mainMenu,
	mainMenuLight,
	browserMenu,
	browserMenuLight,
	downloadMenu,
	downloadMenuLight,
	fileManagerMenu,
	fileManagerMenuLight,
	mediaPlayerMenu,
	mediaPlayerMenuLight
}
