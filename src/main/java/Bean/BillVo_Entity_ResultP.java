/*
 * Response envelope with the inherited status code and message, plus one BillVo_Entity_P result.
 */
package Bean;

public class BillVo_Entity_ResultP extends Base_Entity {
	private BillVo_Entity_P result;

	public BillVo_Entity_P getResult() {
		return result;
	}

	public void setResult(BillVo_Entity_P result) {
		this.result = result;
	}

}
