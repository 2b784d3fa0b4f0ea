/*
 * Declares the Activity lifecycle callbacks, plus activity results and state saving, that
 * SdkHelperManager implements and relays to every helper it created.
 */
package com.alsatro.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

interface ISdkLifeCycle {
	void onCreate(Bundle savedInstanceState, Activity activity);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onRestart();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onSaveInstanceState(Bundle outState);

}
