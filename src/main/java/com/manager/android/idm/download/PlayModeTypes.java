package com.manager.android.idm.download;

/**
 * PlayList Options and player state enumaration
 */
public enum PlayModeTypes
{
	/**
	 * Repeat and shuffle come as on/off pairs; the last two values are player state.
	 */
	repeat_on,
	repeat_off,
	shuffle_on,
	shuffle_off,
	player_playing,
	player_paused,
}
