package com.fenlavex.jump;

public interface Communicator{
	public void loginGPGS();
	public void getLeaderboardGPGS();
	public void submitScoreGPGS(int score);
	public boolean isSignedInGPGS();
	public void openURL(String url);
	public void share(int score);
	public void loadRank();
	public String getRank();
	public void showInterstitial();
	public String getPackage() ;
	public void showToast(final String text);
	public void setRecord(int record);
	/**
	 * Promts the user to agree to an action with no and yes buttons and a message
	 */
	public void confirm(ConfirmInterface c, String s);
}
