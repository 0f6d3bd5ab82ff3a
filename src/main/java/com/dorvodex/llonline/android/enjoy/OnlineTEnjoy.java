/*
 * Holds one question's id, text, type code and option list as public fields with getters. The
 * three-argument constructor leaves options null, so code that calls getOptions on a question
 * built that way gets null rather than an empty list.
 */
package com.dorvodex.llonline.android.enjoy;

import java.util.List;

/**
 * One test question. type "1" is a choice question with options, type "2" a yes/no question.
 */
public class OnlineTEnjoy {

    public String id;
    public String question;
    public String type;
    public List<String> options;

    public OnlineTEnjoy(String id, String question, String type, List<String> options) {
        this.id = id;
        this.question = question;
        this.type = type;
        this.options = options;
    }

    public OnlineTEnjoy(String id, String question, String type) {
        this.id = id;
        this.question = question;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getType() {
        return type;
    }

    public List<String> getOptions() {
        return options;
    }

}
