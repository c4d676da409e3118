package com.dornezo.theclub.stsapi;

/**
 * Moves an actor each frame.
 */
public abstract class Controller implements ITickable {
	/**
	 * This is the actor that this controller moves on each tick.
	 */
	public abstract Actor getActor();
}
