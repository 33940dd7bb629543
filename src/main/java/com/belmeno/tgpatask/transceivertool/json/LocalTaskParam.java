/*
 * Gson turns a task into JSON from its public fields, with the param map as a nested object; a
 * null cmd is left out, since Gson skips null fields by default.
 */
package com.belmeno.tgpatask.transceivertool.json;

import com.google.gson.Gson;

import java.util.HashMap;

/** One task from the app: its command name, echoed back, and its parameters ("ip", "duration"). */
public class LocalTaskParam {
    public String cmd;
    public HashMap<String, String> param = new HashMap<>();

    public static String generateJsonStr(LocalTaskParam localTaskParam) {
        return new Gson().toJson(localTaskParam);
    }
}
