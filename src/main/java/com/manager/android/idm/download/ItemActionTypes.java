/*
 * Constants naming item actions, carrying only their names and declaration-order ordinals.
 */
package com.manager.android.idm.download;

public enum ItemActionTypes {

	ringtone,
	notification,
	alarm,
	wallpaper,
	open,
	delete,
	share,
	install,
	play,
	watch,
	view,
	remove,
	playlist,
	resume,
	pause,
	restart,
	rename,
	zip,
	unzip
	
}
