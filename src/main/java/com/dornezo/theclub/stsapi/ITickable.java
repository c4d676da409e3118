package com.dornezo.theclub.stsapi;

/**
 * Something the game views update once a frame, before drawing.
 */
public interface ITickable {
	/** @param deltaTime seconds since the last frame */
	void tick(float deltaTime);
}
