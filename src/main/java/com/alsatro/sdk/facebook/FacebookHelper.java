package com.alsatro.sdk.facebook;

import com.alsatro.sdk.AbsSdkHelper;

/**
 * The helper SdkHelperManager creates for FACEBOOK. The Facebook calls themselves live in the
 * game's activity, so this helper only follows the lifecycle.
 */
public class FacebookHelper extends AbsSdkHelper {
}
