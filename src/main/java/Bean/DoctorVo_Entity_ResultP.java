/*
 * Response envelope with the inherited status code and message, plus one DoctorVo_Entity_P result.
 */
package Bean;

public class DoctorVo_Entity_ResultP extends Base_Entity {
	private DoctorVo_Entity_P result;

	public DoctorVo_Entity_P getResult() {
		return result;
	}

	public void setResult(DoctorVo_Entity_P result) {
		this.result = result;
	}

}
