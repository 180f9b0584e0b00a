/*
 * Response envelope whose result is a single Article_CBT_Entity, beside the inherited status
 * fields.
 */
package Bean;

public class Article_CBT_Read_Entity_Result extends Base_Entity {
	private Article_CBT_Entity result;

	public Article_CBT_Entity getResult() {
		return result;
	}

	public void setResult(Article_CBT_Entity result) {
		this.result = result;
	}

}
