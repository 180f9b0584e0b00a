/*
 * Pairs whatever Base_Entity holds with one VipVo_Entity_P in result, null until set.
 */
package Bean;

public class VipVo_Entity_ResultP extends Base_Entity {
    private VipVo_Entity_P result;

    public VipVo_Entity_P getResult() {
        return result;
    }

    public void setResult(VipVo_Entity_P result) {
        this.result = result;
    }
}
