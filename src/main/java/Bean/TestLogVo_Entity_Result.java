/*
 * Response envelope with the inherited status code and message, plus one TestLogVo_Entity_P
 * result.
 */
package Bean;

public class TestLogVo_Entity_Result extends Base_Entity {
	private TestLogVo_Entity_P result;

	public TestLogVo_Entity_P getResult() {
		return result;
	}

	public void setResult(TestLogVo_Entity_P result) {
		this.result = result;
	}

}
