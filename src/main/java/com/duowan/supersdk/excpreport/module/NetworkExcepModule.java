/*
 * Ties the Module base to the network type. Its code and its name both come from the one
 * Excep_Network constant, so they stay consistent.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

public class NetworkExcepModule extends Module {
    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_Network.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_Network.getTypeName();
    }
}
