package com.alsatro.sdk.gms;

/**
 * Declares a visibility check and a setScreen call for implementing classes.
 */
public interface IGmsTracker {
	boolean isVisible();

	public void setScreen();
}
