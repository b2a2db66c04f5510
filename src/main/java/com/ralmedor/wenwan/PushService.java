/*
 * Subclasses the JPush JCommonService without adding any members.
 */
package com.ralmedor.wenwan;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {     
}
