/*
 * Declares twenty-six action-mode constants in three groups: fourteen starting with down, eleven
 * starting with file, and one starting with brow. The trailing comma after the last constant is
 * legal Java.
 */
package com.manager.android.idm.download;

public enum ActionModTypes {
	
	downApkMenu,
	downVideoMenu,
	downMusicMenu,
	downImageMenu,
	downOtherMenu,
	downZipMenu,
	downContinuesMenu,
	downPausedMenu,
	downMultiFMenu,
	downMultiFMusicMenu,
	downMultiMixedMenu,
	downMultiDownloadingMenu,
	downMultiContinuesMenu,
	downMultiPausedMenu,
	
	fileApkMenu,
	fileVideoMenu,
	fileMusicMenu,
	fileImageMenu,
	fileOtherMenu,
	fileZipMenu,
	fileFolderMenu,
	fileMultiMenu,
	fileMultiMusicMenu,
	fileMultiFolderMenu,
	fileMultiMixedMenu,
	
	browLongPressMenu,
}
