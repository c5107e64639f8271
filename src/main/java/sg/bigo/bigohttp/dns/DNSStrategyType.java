/*
 * Integer constants selecting a DNS strategy, plus a source-retained annotation type that exists
 * only at compile time for marking int values that hold them.
 */
package sg.bigo.bigohttp.dns;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface DNSStrategyType {
    int DNS_PREFER_SYSTEM       =       1;
    int DNS_PREFER_LINKD        =       2;
    int DNS_FOR_HELLO_YO        =       3;
    @Retention(RetentionPolicy.SOURCE)
    @interface DNS_USER_STRATEGY_TYPE {
    }
}
