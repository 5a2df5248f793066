package ag.common.models;

/**
 * Base of the JSON models.
 */
public class JObject {
}
