/*
 * Response envelope with the inherited status code and message, plus one GoodsListVo_Entity
 * result.
 */
package Bean;

public class GoodsListVo_Entity_Result extends Base_Entity {
	private GoodsListVo_Entity result;

	public GoodsListVo_Entity getResult() {
		return result;
	}

	public void setResult(GoodsListVo_Entity result) {
		this.result = result;
	}

}
