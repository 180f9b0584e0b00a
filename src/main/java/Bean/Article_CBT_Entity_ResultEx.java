/*
 * Response envelope with the inherited status code and message, plus one Article_CBT_Entity_Result
 * result.
 */
package Bean;

public class Article_CBT_Entity_ResultEx extends Base_Entity {
	private Article_CBT_Entity_Result result;

	public Article_CBT_Entity_Result getResult() {
		return result;
	}

	public void setResult(Article_CBT_Entity_Result result) {
		this.result = result;
	}
}
