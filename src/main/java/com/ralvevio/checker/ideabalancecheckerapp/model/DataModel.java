package com.ralvevio.checker.ideabalancecheckerapp.model;

/**
 * One list row: its title, the code it dials or sends, and its type ("CALL" dials, any other
 * type sends an SMS on the screens that have one).
 */
public class DataModel {
    private String title;
    private String code;
    private String type;

    public DataModel(String title, String code, String type) {
        this.title = title;
        this.code = code;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
