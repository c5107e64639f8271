/*
 * Ties the Module base to the ANR type. Its code and its name both come from the one Excep_Anr
 * constant, so they cannot disagree.
 */
package com.duowan.supersdk.excpreport.module;

import com.duowan.supersdk.excpreport.ExceptionReport;

public class ANRExcepModule extends Module {
    @Override
    public int getExpCode() {
        return ExceptionReport.ExceptionType.Excep_Anr.getCode();
    }

    @Override
    public String getExpName() {
        return ExceptionReport.ExceptionType.Excep_Anr.getTypeName();
    }
}
