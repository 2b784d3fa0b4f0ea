package com.alsatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.alsatro.sdk.gms.GmsHelper;
import com.alsatro.sdk.gms.IGmsTracker;

/**
 * Base of every SDK helper. The lifecycle methods do nothing unless a helper overrides them;
 * init marks a helper visible to Analytics under its name.
 */
public abstract class AbsSdkHelper implements ISdkLifeCycle, IGmsTracker {
	/**
	 * Null until onCreate runs; makeText needs it set before it is called.
	 */
	protected Activity activity;
	public String name;
	private boolean visible;

	public void init(boolean visible, String name) {
		this.visible = visible;
		this.name = name;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setScreen() {
		// Before init, visible is false, so no screen is sent. A helper that init marks hidden
		// never reports its name to Analytics.
		if (visible) {
			GmsHelper.setScreen(name);
		}
	}

	/** No text shows an empty toast, as on a device. */
	public void makeText(String str) {
		Toast.makeText(activity, str == null ? "" : str, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Activity activity) {
		// Kept for makeText and for subclasses that need the activity later in its lifecycle.
		this.activity = activity;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
}
