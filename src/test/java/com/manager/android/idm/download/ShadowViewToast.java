package com.manager.android.idm.download;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's Toast builds no view; on a device of target 17 makeText gives the text view that
 * ApplicationModel colours, so this shadow sets it.
 */
@Implements(Toast.class)
public class ShadowViewToast extends ShadowToast {

	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = ShadowToast.makeText(context, text, duration);
		// Without it getView() stays null under Robolectric, and ApplicationModel would find no
		// text view to colour.
		toast.setView(ToastPresenter.getTextToastView(context, text));
		return toast;
	}
}
