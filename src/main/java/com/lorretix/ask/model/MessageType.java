package com.lorretix.ask.model;

/**
 * Ordinal follows declaration order: USER_INBOX is 0, USER_OUTBOX is 1.
 */
public enum MessageType{
        /** Received Message*/
        USER_INBOX,
        /** Send Message*/
        USER_OUTBOX
}
