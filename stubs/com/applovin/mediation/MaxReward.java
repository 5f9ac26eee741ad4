// Stands in for the AppLovin MAX SDK, whose ad service cannot be reached here.
package com.applovin.mediation;

/**
 * Empty here; the SDK's reward carries a label and an amount.
 */
public class MaxReward {
}
