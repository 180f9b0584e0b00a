package constants;

public class MACRO {
    /** Intent / Bundle 中传递对象的键 */
    public static final String NORMAL_OBJ = "normal_obj";
}
