package com.manager.android.idm.download;

/**
 * Download lifecycle states, stored by name in records and read back by valueOf.
 */
public enum DownloadStatus {
	awake, initialized, started, downloading, stoped, finished, deleted
}
