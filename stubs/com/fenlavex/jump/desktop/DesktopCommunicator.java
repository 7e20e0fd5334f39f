package com.fenlavex.jump.desktop;

import com.badlogic.gdx.Gdx;
import com.fenlavex.jump.Communicator;
import com.fenlavex.jump.ConfirmInterface;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JOptionPane;

/**
 * Stand-in for the phone's services on the desktop: Google Play Games sign-in and
 * leaderboard, interstitial ads, sharing and toasts are not rebuilt, only printed or
 * kept here; confirm asks with a Swing dialog
 */
public class DesktopCommunicator implements Communicator {
	boolean signedIn;
	int record;
	String rank = "error";
	ArrayList<Integer> scores = new ArrayList<Integer>();

	public void loginGPGS() {
		signedIn = true;
		System.out.println("Signed in to Google Play Games");
	}

	public void getLeaderboardGPGS() {
		ArrayList<Integer> sorted = new ArrayList<Integer>(scores);
		Collections.sort(sorted, Collections.reverseOrder());
		System.out.println("Leaderboard:");
		for (int i = 0; i < sorted.size(); i++)
			System.out.println((i + 1) + ". " + sorted.get(i));
	}

	public void submitScoreGPGS(int score) {
		scores.add(score);
		System.out.println("Submitted score " + score);
	}

	public boolean isSignedInGPGS() {
		return signedIn;
	}

	public void openURL(String url) {
		System.out.println("Open " + url);
		Gdx.net.openURI(url);
	}

	public void share(int score) {
		System.out.println("Share: my record in Christmas Jump is " + record);
	}

	public void loadRank() {
		int place = 1;
		for (int s : scores)
			if (s > record)
				place++;
		rank = Integer.toString(place);
	}

	public String getRank() {
		return rank;
	}

	public void showInterstitial() {
		System.out.println("Interstitial ad");
	}

	public String getPackage() {
		return "com.fenlavex.jump";
	}

	public void showToast(String text) {
		System.out.println("Toast: " + text);
	}

	public void setRecord(int record) {
		this.record = record;
	}

	public void confirm(final ConfirmInterface c, final String s) {
		new Thread(new Runnable() {
			public void run() {
				final boolean yes = JOptionPane.showConfirmDialog(null, s, "Christmas Jump", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						if (yes)
							c.yes();
						else
							c.no();
					}
				});
			}
		}).start();
	}
}
