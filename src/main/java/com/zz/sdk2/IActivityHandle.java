/*
 * Callback that BaseActivity offers activity results to first; returning true marks the result as
 * handled.
 */
package com.zz.sdk2;

import android.content.Intent;

public interface IActivityHandle {
	boolean onActivityResultControl(int requestCode, int resultCode, Intent data);
}
