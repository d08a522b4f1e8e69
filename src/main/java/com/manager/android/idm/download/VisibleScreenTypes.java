/*
 * Names the screen that is visible: one of five web views or three tool screens.
 */
package com.manager.android.idm.download;

public enum VisibleScreenTypes{
    webView1, webView2, webView3, webView4, webView5, downloadManager, fileManager, musicPlayer
}
