package com.duowan.supersdk.channel;

/**
 * Raises a warning when 10 calls arrive less than 100 seconds after the first one in the window.
 */
public class SdkSimpleMethodMonitor implements SdkMethodMoniInterface {
    private static final long METHOD_WARN_TIMES = 10;
    private static final long METHOD_INVOKE_WARN_DURING = 10*1000;
    private long methodApiBeginTime = 0;
    private long methodInvokeTimes = 0;
    private  boolean monitorResult = false;

    public SdkSimpleMethodMonitor(){
        methodApiBeginTime = 0;
        methodInvokeTimes = 0;
    }
    @Override
    public void addmonitor(String obj) {
        // A begin time below 100000 ms is taken as unset, which covers a fresh or cleared monitor,
        // and starts a new window at count 1. So does a call 100 s or more into a window that raised
        // no warning.
        if (methodApiBeginTime < 100000 || !monitorResult
                && System.currentTimeMillis() - methodApiBeginTime >= METHOD_WARN_TIMES * METHOD_INVOKE_WARN_DURING) {
            methodApiBeginTime = System.currentTimeMillis();
            methodInvokeTimes = 1;
            monitorResult = false;
        } else {
            // Once raised, the warning stays on and counting stops until cleanMonitorState.
            if(monitorResult)return;
            ++methodInvokeTimes;

            if (methodInvokeTimes >= METHOD_WARN_TIMES) {
                // For example, a 10th call 60 s after the first gives 60000 / 10 = 6000 ms, which
                // is below 10000, so the warning is raised.
                long avgTime = (System.currentTimeMillis() - methodApiBeginTime) / METHOD_WARN_TIMES;

                if(avgTime < METHOD_INVOKE_WARN_DURING){
                    monitorResult = true;
                }
            }
        }

    }

    @Override
    public boolean isMonitorWarn() {
        return monitorResult;
    }

    @Override
    public void cleanMonitorState() {
        methodApiBeginTime = 0;
        methodInvokeTimes = 0;
        monitorResult = false;
    }

}
