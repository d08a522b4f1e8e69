/*
 * Kinds of file a list row can show, each with its own icon.
 */
package com.manager.android.idm.download;

public enum FileTypes {
	apk,
	music,
	video,
	image,
	other,
	folder,
	zip
}
