/*
 * Response envelope with the status code and message inherited from Base_Entity, plus one
 * ArticleVo_Entity_P result.
 */
package Bean;

public class ArticleVo_Entity_Result extends Base_Entity {
	private ArticleVo_Entity_P result;

	public ArticleVo_Entity_P getResult() {
		return result;
	}

	public void setResult(ArticleVo_Entity_P result) {
		this.result = result;
	}

}
