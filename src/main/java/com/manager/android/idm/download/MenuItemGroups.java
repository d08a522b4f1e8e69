/*
 * Group ids passed as Menu.add's first argument; FolderPickDialog adds both its buttons under
 * fileMenuGroup (400).
 */
package com.manager.android.idm.download;

public final class MenuItemGroups {

	public static final int mainMenuGroup = 100;
	public static final int browMenuGroup = 200;
	public static final int downMenuGroup = 300;
	public static final int fileMenuGroup = 400;
	public static final int mediaMenuGroup = 500;
}
