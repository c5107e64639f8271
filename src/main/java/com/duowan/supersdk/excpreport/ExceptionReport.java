/*
 * Routes exception reports by numeric code to one registered Module per exception kind, and
 * uploads crash files left on disk. initEnv must run first: it stores the application context,
 * rebuilds the code-to-module map and initializes the shared ReportBean, and only then sets
 * hasInit, so any report call made before it is silently ignored. Callers pass either a raw code
 * or an ExceptionType, and both paths look up the module and hand it the message and extra
 * strings.
 */
package com.duowan.supersdk.excpreport;

import android.content.Context;

import com.duowan.supersdk.excpreport.module.ANRExcepModule;
import com.duowan.supersdk.excpreport.module.ExcepCrash;
import com.duowan.supersdk.excpreport.module.GameCrashExcepModule;
import com.duowan.supersdk.excpreport.module.Module;
import com.duowan.supersdk.excpreport.module.NetworkExcepModule;
import com.duowan.supersdk.excpreport.module.SdkCrashExcepModule;
import com.duowan.supersdk.excpreport.module.UserOperExcepModule;
import com.duowan.supersdk.excpreport.report.ReportBean;

import java.util.HashMap;

public class ExceptionReport {

    /**
     * Keyed by each module's getExpCode; a second module with the same code would replace the
     * first.
     */
    static HashMap<Integer, Module> moduleHashMap = new HashMap<>(2);
    private static Context mcontext;
    private static boolean hasInit = false;

    public static void initEnv(Context context,String appid) {
        mcontext = context.getApplicationContext();
        // Cleared so that a repeated initEnv rebuilds the map instead of keeping modules from the
        // earlier call.
        moduleHashMap.clear();
        ANRExcepModule anrExcepModule = new ANRExcepModule();
        GameCrashExcepModule gameCrashExcepModule=new GameCrashExcepModule();
        SdkCrashExcepModule sdkCrashExcepModule = new SdkCrashExcepModule();
        UserOperExcepModule userOperExcepModule =new UserOperExcepModule();
        NetworkExcepModule networkExcepModule=new NetworkExcepModule();
        registerModule(anrExcepModule);
        registerModule(gameCrashExcepModule);
        registerModule(sdkCrashExcepModule);
        registerModule(userOperExcepModule);
        registerModule(networkExcepModule);
        // Fills the singleton bean that each module clones per report, so it must finish before
        // hasInit opens reporting.
        ReportBean.getInstance().initInfo(context,appid);
        hasInit = true;
    }

    private static void registerModule(Module module) {
        moduleHashMap.put(module.getExpCode(), module);
    }

    public static void normalExpReport(int code, String msg, String... more) {
        if(hasInit){
            Module module = moduleHashMap.get(code);
            // Codes without a registered module, such as 9999, are dropped with no error.
            if (module != null) {
                module.excReport(msg, more);
            }
        }

    }
    public static void normalExpReport(ExceptionType et, String msg, String... more) {
        if(hasInit){
            Module module = moduleHashMap.get(et.getCode());
            if (module != null) {
                module.excReport(msg, more);
            }
        }

    }

    public static void crashReport(){
        if(hasInit){
            // Uploads crash files written by the crash handler in an earlier run, using the
            // application context stored by initEnv.
            ExcepCrash.crashReport(mcontext);
        }
    }

    public Context getContext() {
        return mcontext;
    }


    /**
     * Codes 1001 to 1005 match the getExpCode of the five modules registered in initEnv, and
     * typeName is sent as the report's name.
     */
    public enum ExceptionType {

        Excep_GameCrash(1001, "游戏崩溃"),
        Excep_SdkCrash(1002, "SDK崩溃"),
        Excep_Anr(1003, "ANR异常"),
        Excep_Network(1004, "网络异常"),
        Excep_UserOpration(1005,"用户操作异常");

        private int code;
        private String typeName;

        private ExceptionType(int code, String typeName) {
            this.setCode(code);
            this.setTypeName(typeName);
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

    }

}
