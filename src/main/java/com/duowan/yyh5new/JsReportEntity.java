/*
 * Read-only holder for the report the game page sends, with every field a string, the role level
 * included. There are no setters, so the values are set only by whatever deserializes the report
 * into these private fields.
 */
package com.duowan.yyh5new;

/**
 * The page's report data (JS report): role, server, level and the action it reports.
 */
public class JsReportEntity {
    private String roleid;
    private String rolename;
    private String gser;
    private String servername;
    private String rolelevel;
    private String action;
    private String actionvalue;

    public String getRoleid() {
        return roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public String getGser() {
        return gser;
    }

    public String getServername() {
        return servername;
    }

    public String getRolelevel() {
        return rolelevel;
    }

    public String getAction() {
        return action;
    }

    public String getActionvalue() {
        return actionvalue;
    }
}
