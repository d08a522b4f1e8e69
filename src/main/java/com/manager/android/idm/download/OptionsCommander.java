/*
 * Keeps a first-in-first-out queue of option command strings: each add method appends its command
 * to the tail unless an equal string is already queued, getCurrentCommand reads the head and
 * nextCommand drops it. An empty queue is held as a null array, not a zero-length one, so a null
 * from getCurrentCommand means the queue is drained.
 */
package com.manager.android.idm.download;

public class OptionsCommander {

	/**
	 * Queue storage with the head at index 0, or null when nothing is queued; entries are compared
	 * with equals, so every entry must be non-null.
	 */
	private String[] commands;
	public static final String deleteBrowserHistoryCommand= "DeleteBrowserHistory";
	public static final String deleteDownloadListCommand= "DeleteDownloadList";
	public static final String deletePlayListCommand= "DeletePlayList";

	public void addDeleteBrowserHistoryCommand() {
		if(this.commands != null) {
			String[] tempList = new String[this.commands.length + 1];
			// Copies each entry into an array one slot longer and puts the new command in the
			// extra last slot; if an equal entry turns up first, tempList is pointed back at the
			// existing array and the loop stops, leaving the queue unchanged. Example: [A, B] plus
			// B stays [A, B], while plus C gives [A, B, C].
			for (int i = 0; i <= this.commands.length; i++) {
				if (i != this.commands.length) {
					if (this.commands[i].equals(deleteBrowserHistoryCommand)) {
						tempList = this.commands;
						break;
					}
					tempList[i] = this.commands[i];
				} else {
					tempList[i] =  deleteBrowserHistoryCommand;
				}
			}
			this.commands = tempList;
		} else {
			this.commands = new String[]{deleteBrowserHistoryCommand};
		}
	}

	public void addDeleteDownloadListCommand() {
		if(this.commands != null) {
			String[] tempList = new String[this.commands.length + 1];
			for (int i = 0; i <= this.commands.length; i++) {
				if (i != this.commands.length) {
					if (this.commands[i].equals(deleteDownloadListCommand)) {
						tempList = this.commands;
						break;
					}
					tempList[i] = this.commands[i];
				} else {
					tempList[i] =  deleteDownloadListCommand;
				}
			}
			this.commands = tempList;
		} else {
			this.commands = new String[]{deleteDownloadListCommand};
		}
	}

	public void addDeletePlayListCommand() {
		if(this.commands != null) {
			String[] tempList = new String[this.commands.length + 1];
			for (int i = 0; i <= this.commands.length; i++) {
				if (i != this.commands.length) {
					if (this.commands[i].equals(deletePlayListCommand)) {
						tempList = this.commands;
						break;
					}
					tempList[i] = this.commands[i];
				} else {
					tempList[i] =  deletePlayListCommand;
				}
			}
			this.commands = tempList;
		} else {
			this.commands = new String[]{deletePlayListCommand};
		}
	}

	/**
	 * Same append-unless-present logic as the fixed commands above, for a string supplied by the
	 * caller.
	 */
	public void addVerfiedCommand(String verifiedCommand) {
		if(this.commands != null) {
			String[] tempList = new String[this.commands.length + 1];
			for (int i = 0; i <= this.commands.length; i++) {
				if (i != this.commands.length) {
					if (this.commands[i].equals(verifiedCommand)) {
						tempList = this.commands;
						break;
					}
					tempList[i] = this.commands[i];
				} else {
					tempList[i] =  verifiedCommand;
				}
			}
			this.commands = tempList;
		} else {
			this.commands = new String[]{verifiedCommand};
		}
	}

	public String getCurrentCommand() {
		if(this.commands != null && this.commands.length > 0) {
			return this.commands[0];
		}
		return null;
	}

	public void nextCommand() {
		if(this.commands != null) {
			if(this.commands.length > 1) {
				// Shifts every entry one slot left, dropping the head, so [A, B, C] becomes [B,
				// C]; a queue of one entry becomes null.
				String[] tempList = new String[this.commands.length - 1];
				for (int i = 0; i < this.commands.length - 1; i++) {
					tempList[i] = this.commands[i + 1];
				}
				this.commands = tempList;
			} else {
				this.commands = null;
			}
		} else {
			this.commands = null;
		}
	}

	/**
	 * Returns the live array rather than a copy, so writes to it change the queue.
	 */
	public String[] getFullList() {
		return commands;
	}

}
