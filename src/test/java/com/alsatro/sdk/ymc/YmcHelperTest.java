/*
 * Checks that YmcHelper.onCreate, given null and a plain activity, creates a "ymc" directory under
 * that activity's files directory.
 */
package com.alsatro.sdk.ymc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YmcHelperTest {

	@Test
	public void nativeSdkGetsItsFolderUnderTheFilesDirectory() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new YmcHelper().onCreate(null, activity);
		assertTrue(new File(activity.getFilesDir(), "ymc").isDirectory());
	}
}
