// Stands in for com.yayawan.sdk.domain.Question (written from its one caller, com.jauker.widget.Yanzhengma_dialog).
package com.yayawan.sdk.domain;

/**
 * 帮助问答: 问题与解答
 */
public class Question {
    public String name;
    public String content;
}
