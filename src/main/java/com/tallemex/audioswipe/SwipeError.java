/*
 * Error kinds passed to SwipeCallback.onError by the reader implementations.
 */
package com.tallemex.audioswipe;

public enum SwipeError {
	NOT_DETECTED, NOT_SUPPORTED, OTHER
};
