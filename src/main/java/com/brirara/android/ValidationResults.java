/*
 * Splits a list of ValidationChecks into attributes and warnings, keyed by check name. Names
 * starting with "SW" are warnings. A warning is created only when its message is "1", which
 * AttributeManager uses for true. All other checks are kept as attributes.
 */
package com.brirara.android;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Validation Results
 * <p>
 * Keeps calculated values for every attr check and each warning.
 */
final class ValidationResults {
    private Map<String, ValidationCheck> attributes = new HashMap<>();
    private Map<String, Warning> warnings = new HashMap<>();

    ValidationResults(Context context, List<ValidationCheck> results) {
        for (ValidationCheck result : results) {
            // An SW check whose message is anything other than "1" is dropped and not kept as an
            // attribute.
            if (result.getName().startsWith("SW")) {
                if (result.getReason().hasMessage() && result.getReason().getMessage().equals("1")) {
                    warnings.put(result.getName(), createWarning(context, Warnings.valueOf(result.getName())));
                }
            } else {
                // A later check with the same name replaces an earlier one.
                attributes.put(result.getName(), result);
            }
        }

    }

    private Warning createWarning(Context context, Warnings warning) {
        // The message text is resolved through the given Context's resources when the results are
        // built.
        String message = context.getString(warning.getMessageId());
        return new Warning(warning.getId(), message, warning.getSeverity());
    }

    Map<String, ValidationCheck> getAttributes() {
        return attributes;
    }

    Map<String, Warning> getWarnings() {
        return warnings;
    }
}
