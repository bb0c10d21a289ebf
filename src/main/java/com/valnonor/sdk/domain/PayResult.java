/*
 * Keeps only the resultStatus entry of the given map, which is null when the map lacks it.
 */
package com.valnonor.sdk.domain;

import java.util.Map;

public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() { return resultStatus; }
}
