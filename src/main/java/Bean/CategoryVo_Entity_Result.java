/*
 * Response envelope with the inherited status code and message, plus one CategoryVo_Entity_P
 * result.
 */
package Bean;

public class CategoryVo_Entity_Result extends Base_Entity {
	private CategoryVo_Entity_P result;

	public CategoryVo_Entity_P getResult() {
		return result;
	}

	public void setResult(CategoryVo_Entity_P result) {
		this.result = result;
	}

}
