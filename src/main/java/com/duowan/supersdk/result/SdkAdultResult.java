/*
 * The result for category 6, adding the adult status and the age.
 */
package com.duowan.supersdk.result;

public class SdkAdultResult extends DwResult {
    public int adultStatus;
    public int age;

    public SdkAdultResult() {
        super(6);
    }
}
