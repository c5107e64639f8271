/*
 * Lazily created singleton that collects key-value parameters and passes them as one JSON object
 * to Ypc.initialize when openAntiPlugin runs. addParam calls must come first, and a null value is
 * stored as an empty string.
 */
package com.duowan.supersdk.channel;

import android.content.Context;

import com.google.gson.Gson;
import com.yy.yp.Ypc;

import java.util.HashMap;

public class AntiPluginFac {
    private HashMap<String,Object> param;
    private Ypc mDuowanYpc;
    private static AntiPluginFac instance;

    private AntiPluginFac(){
        param = new HashMap<>();
        mDuowanYpc = new Ypc();
        param.clear();
    }

    public static AntiPluginFac getInstance(){
        if(instance == null){
            instance = new AntiPluginFac();
        }
        return instance;
    }

    public void addParam(String key,Object o){
        if(o == null){
            o = "";
        }
        param.put(key,o);
    }

    public void openAntiPlugin(Context context){
        mDuowanYpc.initialize(context,new Gson().toJson(param));
    }
}
