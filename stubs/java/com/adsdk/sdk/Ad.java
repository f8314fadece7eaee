package com.adsdk.sdk;

/** Stand-in for the ad SDK's ad; no ads are shown. */
public class Ad {
}
