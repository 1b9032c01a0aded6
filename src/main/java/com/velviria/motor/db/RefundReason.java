package com.velviria.motor.db;

/**
 * One deposit refund reason built in the app; only its text is sent to the server.
 */
public class RefundReason {
    /**
     * id and status are set here but have no getters. Only text can be read back.
     */
    private int id;
    private int status;
    private String text;

    public RefundReason(int id, int status, String text) {
        this.id = id;
        this.status = status;
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
