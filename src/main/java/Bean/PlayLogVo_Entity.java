/*
 * Holds one day's play record as a day number, its text form and the seconds played, and turns the
 * seconds into whole minutes played and remaining.
 */
package Bean;

import java.io.Serializable;

public class PlayLogVo_Entity implements Serializable {
	private int repoDay;
	private int play_sec;
	private String repoDay_text;

	public int getRepoDay() {
		return repoDay;
	}

	public void setRepoDay(int repoDay) {
		this.repoDay = repoDay;
	}

	public int getPlay_sec() {
		return play_sec;
	}

	public void setPlay_sec(int play_sec) {
		this.play_sec = play_sec;
	}

	public String getRepoDay_text() {
		return repoDay_text;
	}

	public void setRepoDay_text(String repoDay_text) {
		this.repoDay_text = repoDay_text;
	}

	// 已播放时长，单位分钟
	public int getPlay_minuteEx() {
		return getPlay_sec() / 60;
	}

	// 剩余时长，单位分钟
	public int getSurplus_minuteEx() {
		// Both values use integer division. Example: play_sec 130 gives 2 minutes played and (7200
		// - 130) / 60 = 117 remaining; the result goes negative once play_sec exceeds 7200.
		return (7200 - getPlay_sec()) / 60;
	}
}
