/*
 * Response envelope with the inherited status code and message, plus one DoctorVo_Entity result.
 */
package Bean;

public class DoctorVo_Entity_Result extends Base_Entity {
	private DoctorVo_Entity result;

	public DoctorVo_Entity getResult() {
		return result;
	}

	public void setResult(DoctorVo_Entity result) {
		this.result = result;
	}

}
