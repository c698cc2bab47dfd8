package com.google.ads;

/**
 * Stand-in for the ad service's request (stubs/): it carries nothing, and nothing is loaded from
 * anywhere.
 */
public class AdRequest {
}
