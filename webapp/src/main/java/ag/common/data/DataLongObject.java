package ag.common.data;

/**
 * A data model with a numeric id.
 */
public class DataLongObject extends DataObject {

    /**
     * The number in value, or 0 when it is empty or not a number.
     */
    public static long getLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
