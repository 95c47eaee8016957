/* Stand-in for the Xiaomi mediation ad SDK: not the real SDK. */
package com.xiaomi.ad.mediation.rewardvideoad;

public class MMAdReward {
}
