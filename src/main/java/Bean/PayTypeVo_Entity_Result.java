/*
 * Response envelope holding a PayTypeVo_Entity array as its result, beside the inherited status
 * fields.
 */
package Bean;

public class PayTypeVo_Entity_Result extends Base_Entity {
	private PayTypeVo_Entity[] result;

	public PayTypeVo_Entity[] getResult() {
		return result;
	}

	public void setResult(PayTypeVo_Entity[] result) {
		this.result = result;
	}

}
