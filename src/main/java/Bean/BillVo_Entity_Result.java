/*
 * Response envelope with the inherited status code and message, plus one BillVo_Entity result.
 */
package Bean;

public class BillVo_Entity_Result extends Base_Entity {
	private BillVo_Entity result;

	public BillVo_Entity getResult() {
		return result;
	}

	public void setResult(BillVo_Entity result) {
		this.result = result;
	}

}
