package com.platform.unitils;

/**
 * Which platform SDK this build carries; the dispatcher sets it in onCreate.
 */
public class PlatformType {
	public static int platformType = 0;
}
