package com.manager.android.idm.download;

/**
 * Which part of the app is currently active.
 */
public enum ModelStates {

	//states of the overall program
	mainActivity,
	browser,
	downloads,
	options,
	player,
	fileManager
	
	
}
