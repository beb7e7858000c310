/*
 * Lists purchase and store failures, each pairing a numeric code with a readable description, and
 * reportError puts both into the JSON object the web UI receives.
 */
package com.fenrivel.base.constants;

/**
 * Errors answered to the web UI as {"code", "description"}.
 */
public enum Error {

    AlreadyProcessed(1, "The purchase was already processed"),
    FailedToConsumePurchase(2, "Failed to consume the purchase"),
    FailedToInitialiseStore(3, "Failed to initialise the store"),
    FailedToInitiatePurchase(4, "Failed to initiate the purchase"),
    FailedToMakePurchase(5, "Failed to make the purchase"),
    FailedToProcessProducts(6, "Failed to process the products"),
    FailedToValidateReceipt(7, "Failed to validate the receipt"),
    FailedToValidateTransaction(8, "Failed to validate the transaction"),
    MissingPurchaseData(9, "The purchase data is missing"),
    PurchaseCancelled(10, "The purchase was cancelled"),
    UnknownValidationError(11, "Unknown validation error");

    /**
     * Codes are unique and run from 1 to 11. They are set explicitly rather than taken from
     * ordinal(), so reordering constants keeps the codes sent.
     */
    private final int code;
    private final String description;

    Error(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
