/*
 * Turns validation results into the JSON string stored as TransactionContext sdkResults: the
 * Builder copies check and warning values out of a ValidationResults, and toString groups them.
 */
package com.brirara.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class ResultsPayload {

    private List<ValidationCheck> checkResults;
    private List<Warning> warnings;

    private ResultsPayload(List<ValidationCheck> checkResults, List<Warning> warnings) {
        this.checkResults = checkResults;
        this.warnings = warnings;
    }

    @Override
    public String toString() {
        // A check whose reason was built from a message goes to DD with that message; one built
        // from a code goes to DPNA with the code, e.g. VALUE_IS_NULL_OR_BLANK maps the check's
        // name to RE04.
        Map<String, String> DDMap = new HashMap<>();
        Map<String, String> DPNAMap = new HashMap<>();
        for (ValidationCheck c : checkResults) {
            if (c.getReason().hasMessage()) {
                DDMap.put(c.getName(), c.getReason().toString());
            }
            else {
                DPNAMap.put(c.getName(), c.getReason().toString());
            }
        }

        List<String> SWList = new ArrayList<>();
        for (Warning w : warnings) {
            SWList.add(w.getId());
        }

        Map<String, Object> jsonMap = new HashMap<>();

        // Empty groups are left out, so with only coded reasons and no warnings the result looks
        // like {"DPNA":{"x":"RE04"},"DV":"1.5"}; key order is not fixed.
        if (!DDMap.isEmpty()) {
            jsonMap.put("DD", DDMap);
        }
        if (!DPNAMap.isEmpty()) {
            jsonMap.put("DPNA", DPNAMap);
        }
        if (!SWList.isEmpty()) {
            jsonMap.put("SW", SWList);
        }

        // version of sdkResults
        jsonMap.put("DV", "1.5");

        JSONObject results = new JSONObject(jsonMap);
        return results.toString();
    }

    static class Builder {

        private List<ValidationCheck> results;
        private List<Warning> warnings;
        private ValidationResults source;

        Builder(ValidationResults aSource) {
            source = aSource;
        }

        /**
         * The lists hold the same ValidationCheck objects, so toString reads their reasons as they
         * are at call time.
         */
        ResultsPayload build() {
            results = new ArrayList<>();
            warnings = new ArrayList<>();

            results.addAll(source.getAttributes().values());
            warnings.addAll(source.getWarnings().values());

            return new ResultsPayload(results, warnings);
        }

    }

}
