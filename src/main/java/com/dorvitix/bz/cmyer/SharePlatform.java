package com.dorvitix.bz.cmyer;

/**
 * The platform class HomeActivity registers with ShareSDK; nothing is read from it.
 */
public class SharePlatform {
}
