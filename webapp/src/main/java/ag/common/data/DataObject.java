package ag.common.data;

/**
 * Base of the data models. It holds no serialised fields.
 */
public class DataObject {
    public long getId() {
        return 0;
    }
}
