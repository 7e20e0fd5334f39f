package com.fenlavex.jump;

/**
 * Use with Communicator for prompting the user to agree to an action with no and yes buttons
 */
public interface ConfirmInterface{
	public void yes();
	public void no();
}
