/*
 * Describes one device-property check: its name, DeviceProperty descriptor and validator Method,
 * plus a Reason set when the value is not reported. ResultsPayload groups checks by whether that
 * Reason carries a message or a code.
 */
package com.brirara.android;

import java.lang.reflect.Method;

class ValidationCheck {

    static public class Reason  {

        public enum ReasonCode {
            MARKET_OR_REGIONAL_RESTRICTION("RE01"),
            NOT_SUPPORTED_BY_PLATFORM_VERSION("RE02"),
            PERMISSION_NOT_GRANTED("RE03"),
            VALUE_IS_NULL_OR_BLANK("RE04");

            private String code;

            ReasonCode(String code) {
                this.code = code;
            }

            public String getCode() {
                return code;
            }
        };

        private ReasonCode code;
        private String message;

        /**
         * Code-only reason: hasMessage is false and toString gives the code, such as RE03 for
         * PERMISSION_NOT_GRANTED.
         */
        Reason(ReasonCode aCode) {
            code = aCode;
        }

        /**
         * Message-only reason: toString gives the message itself.
         */
        Reason(String aMsg) {
            message = aMsg;
        }

        public String getMessage() {
            return message;
        }

        boolean hasMessage() {
            return message != null;
        }

        @Override
        public String toString() {
            return code != null ? code.getCode() : message;
        }
    }

    enum ValueType {
        BOOLEAN,
        STRING
    }

    final String name;
    final DeviceProperty descriptor;
    final Method validator;

    /**
     * Mutable and null until assigned; ResultsPayload reads it through getReason.
     */
    Reason reason;

    ValidationCheck(String aName, DeviceProperty aDescriptor, Method aValidator) {
        name = aName;
        descriptor = aDescriptor;
        validator = aValidator;
    }

    String getName() {
        return name;
    }

    Reason getReason() {
        return reason;
    }

}
