package helper;

/** The preset functions a panel showed, as ids and names joined for the exposure report. */
public class ActivityCleaner {
    private String functionIds = "";
    private String functionNames = "";

    public void setFunctionIds(String functionIds) {
        this.functionIds = functionIds;
    }

    public void setFunctionNames(String functionNames) {
        this.functionNames = functionNames;
    }

    /** The shown functions' ids, reported as the preset function type. */
    public String getType() {
        return functionIds;
    }

    /** The shown functions' names. */
    public String getName() {
        return functionNames;
    }
}
