/*
 * Pairs whatever Base_Entity holds with one VipVo_Entity in result, null until set.
 */
package Bean;

public class VipVo_Entity_Result extends Base_Entity {
    private VipVo_Entity result;

    public VipVo_Entity getResult() {
        return result;
    }

    public void setResult(VipVo_Entity result) {
        this.result = result;
    }
}
