/*
 * Maps each purchase outcome to the snake_case string that sendPurchaseLog sends as the message
 * query parameter. Only value() gives that string, while name() and toString() give the upper-case
 * constant name.
 */
package com.fenrivel.base.constants;

/**
 * Purchase log messages sent to the game server.
 */
public enum ServerLogMessage {

    STORE_PURCHASE_IGNORED("store_purchase_ignored"),
    STORE_PURCHASE_CANCELLED("store_purchase_cancelled"),
    STORE_PURCHASE_FAILED("store_purchase_failed"),
    STORE_PURCHASE_TRANSACTION_COMPLETE("store_purchase_transaction_complete"),
    STORE_PURCHASE_CONSUME_FAILED("store_purchase_consume_failed"),
    STORE_PURCHASE_VALIDATION_FAILED("store_purchase_validation_failed");

    private final String value;

    ServerLogMessage(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
