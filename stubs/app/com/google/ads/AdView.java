package com.google.ads;

/**
 * Stand-in for the ad SDK's banner view (ads are not rebuilt here). MainActivity only declares a
 * field of this type, so it has no members.
 */
public class AdView {
}
