/*
 * Declares a marshallable message carrying a uri code and a settable sequence number.
 */
package sg.bigo.svcapi;

import sg.bigo.svcapi.proto.Marshallable;

public interface IProtocol extends Marshallable {
    public static final int SEQ_NONE = 0;

    public int uri();

    public int seq();

    public void setSeq(int newSeq);
}
