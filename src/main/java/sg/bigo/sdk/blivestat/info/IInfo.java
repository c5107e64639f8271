/*
 * Marshallable statistics payload that also reports its message uri.
 */
package sg.bigo.sdk.blivestat.info;

import sg.bigo.svcapi.proto.Marshallable;

public interface IInfo extends Marshallable {
    int uri();
}
