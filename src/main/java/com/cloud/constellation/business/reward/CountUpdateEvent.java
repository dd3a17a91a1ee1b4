package com.cloud.constellation.business.reward;

import com.welnozo.openim.android.foundation.app.BaseEvent;

/**
 * com.cloud.constellation.business.reward.CountUpdateEvent
 *
 */
public class CountUpdateEvent extends BaseEvent {
}
