package com.tallemex.audioswipe.test;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
