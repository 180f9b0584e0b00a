/*
 * Response envelope with the inherited status code and message, plus one MusicVo_Entity_P result.
 */
package Bean;

public class MusicVo_Entity_Result extends Base_Entity {
    private MusicVo_Entity_P result;

    public MusicVo_Entity_P getResult() {
        return result;
    }

    public void setResult(MusicVo_Entity_P result) {
        this.result = result;
    }

}
