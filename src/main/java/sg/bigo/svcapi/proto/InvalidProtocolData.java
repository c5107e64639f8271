package sg.bigo.svcapi.proto;

/**
 * Thrown when a buffer does not hold what unmarshall expects.
 */
public class InvalidProtocolData extends Exception {
    public InvalidProtocolData(Throwable cause) {
        super(cause);
    }
}
