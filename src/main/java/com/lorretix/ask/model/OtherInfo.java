package com.lorretix.ask.model;

/**
 * Every count is kept as the server's string and is null until set.
 */
public class OtherInfo {
    /** 提问数 */
    public String question_count;
    /** 回答数 */
    public String answer_count;
    /** 收藏数 */
    public String favorite_count;
    /** 关注数 */
    public String follow_count;
    /** 问题未读数 */
    public String question_unread_count;
    /** 回答未读数 */
    public String answer_unread_count;
    /** 有人追问我 未读数 */
    public String ask_again_unread_count;
    /** 站内信未读数 */
    public String site_msg_unread_count;
}
