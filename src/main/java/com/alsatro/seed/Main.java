package com.alsatro.seed;

import android.app.Activity;

/**
 * The game's activity base. The engine that runs behind it (renderer and scripts) is not part of
 * this code: the scripts reach the activity through the members of its subclass.
 */
public class Main extends Activity {

	/**
	 * Returns this, so callers holding a Main get it as a plain Activity.
	 */
	public Activity getActivity() {
		return this;
	}
}
