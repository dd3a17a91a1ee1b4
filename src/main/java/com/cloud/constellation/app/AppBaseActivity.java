package com.cloud.constellation.app;

import com.welnozo.openim.android.foundation.app.BaseActivity;

/**
 * Base of the app's screens.
 */
public class AppBaseActivity extends BaseActivity {
}
