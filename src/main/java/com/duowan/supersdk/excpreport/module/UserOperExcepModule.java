/*
 * Ties the Module base to the user operation type. Its code and its name both come from the one
 * Excep_UserOpration constant, so they stay consistent.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

public class UserOperExcepModule extends Module {
    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_UserOpration.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_UserOpration.getTypeName();
    }
}
