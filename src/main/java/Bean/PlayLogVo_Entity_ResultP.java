/*
 * Response envelope with the inherited status code and message, plus one PlayLogVo_Entity_P
 * result.
 */
package Bean;

public class PlayLogVo_Entity_ResultP extends Base_Entity {
	private PlayLogVo_Entity_P result;

	public PlayLogVo_Entity_P getResult() {
		return result;
	}

	public void setResult(PlayLogVo_Entity_P result) {
		this.result = result;
	}
}
