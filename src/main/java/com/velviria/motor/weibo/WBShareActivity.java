/*
 * Empty subclass that inherits all of Umeng's Weibo share-callback behaviour.
 */
package com.velviria.motor.weibo;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
