package com.dornezo.theclub.stsapi;

/**
 * An item of the update list that hears the messages other items send to that list.
 */
public interface IMessageListener {
	/**
	 * instigator is the item that sent the message.
	 */
	void receiveMessage(String message, Object instigator);
}
