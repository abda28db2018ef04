/*
 * Runs the push SDK's PushService unchanged under an app-owned class.
 */
package com.beltetor.cp.push

import com.igexin.sdk.PushService

class HyPushService : PushService()
