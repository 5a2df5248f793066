package ag.a24h.api.models.system;

import ag.common.data.DataObject;

/**
 * What a push leads to: object type, its id and source.
 */
public class Destination extends DataObject {
    private String id;
    public String title;
    public String description;
    public String type;
    public String src;

    public void setId(String id) {
        this.id = id;
    }

    public String getStringId() {
        return id;
    }
}
