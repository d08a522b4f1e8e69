/*
 * Constants naming model events, carrying only their names and declaration-order ordinals.
 */
package com.manager.android.idm.download;

public enum LauncherModelActions {

	mainActivityDatasLoading,
	mainActivityDatasLoaded,
	updateRequired,
	downloadUpdate,
	downloadFinished,
	playerProgressUpdate,
	fileThumbImageUpdate

}
