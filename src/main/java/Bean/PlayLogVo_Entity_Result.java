/*
 * Response envelope with the inherited status code and message, plus one PlayLogVo_Entity result.
 */
package Bean;

public class PlayLogVo_Entity_Result extends Base_Entity {
	private PlayLogVo_Entity result;

	public PlayLogVo_Entity getResult() {
		return result;
	}

	public void setResult(PlayLogVo_Entity result) {
		this.result = result;
	}

}
