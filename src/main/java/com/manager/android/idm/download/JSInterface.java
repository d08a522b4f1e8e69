package com.manager.android.idm.download;

import android.content.Context;

public class JSInterface {
	
	Context mContext;

    /** Instantiate the interface and set the context */
    JSInterface(Context c) {
        mContext = c;
    }

    /** Hook for intercepting video playback from the page; does nothing for now */
    public void interceptPlay(String source) {
    }

}
