/*
 * Builds a table of checks from every DeviceInfo method that carries DeviceProperty, then runs
 * each check against a Context to give it a Reason. Construction first asks LocationHelper to
 * refresh the location and then scans once, so the same ValidationCheck objects live for the whole
 * life of the manager. collectValues calls each method reflectively. getAttributeValue filters by
 * permission and OS version first, then turns the method's return value into a string or a reason
 * code. Each call to collectValues writes a new reason onto the shared checks.
 */
package com.brirara.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attribute Manager
 * <p>
 * Prepares all values for validation checks.
 * <p>
 */
final class AttributeManager {
    private static Logger LOG = new Logger(AttributeManager.class);

    private Map<String, ValidationCheck> attributes;

    /**
     * A failed location refresh is only logged, so the attribute table is still built and checks
     * still run.
     */
    AttributeManager(Context context) {
        try {
            LocationHelper.getInstance().refreshLocation(context);
        } catch (Exception e) {
            LOG.error("Can't update location", e);
        }
        this.attributes = initializeAttributes();
    }

    private ValidationCheck.Reason getAttributeValue(Context context, ValidationCheck attr) {

        String result = null;
        // a denied permission is reported without a value
        boolean permissionDenied = false;
        DeviceProperty ann = attr.descriptor;

        // The literal "NP" skips the permission check. Any other permission that is not granted
        // stops the check here, before the method is invoked.
        if (!ann.permission().equals("NP") && context.checkCallingOrSelfPermission(ann.permission()) != PackageManager.PERMISSION_GRANTED) {
            //permission not granted
            LOG.debug("Don't have necessary permission for attr: " + ann.attrName());
            return new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.PERMISSION_NOT_GRANTED);
        }

        // The minimum is inclusive. For example, minOSVersion 26 on SDK 24 is rejected, while 26
        // on SDK 26 goes on.
        if (ann.minOSVersion() > Build.VERSION.SDK_INT) {
            //incompatible SDK version using the method
            LOG.debug("SDK version lower than minimum SDK version" + " for attr " + ann.attrName());
            return new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.NOT_SUPPORTED_BY_PLATFORM_VERSION);
        }

        // -1 means there is no upper bound. For example, a maxOSVersion of 28 rejects SDK 29 but
        // allows SDK 28.
        if (ann.maxOSVersion() != -1 && Build.VERSION.SDK_INT > ann.maxOSVersion()) {
            //incompatible SDK version using the method
            LOG.debug("SDK version higher than maximum SDK version" + " for attr " + ann.attrName());
            return new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.NOT_SUPPORTED_BY_PLATFORM_VERSION);
        }

        try {

            // get even private methods
            Method method = attr.validator;
            method.setAccessible(true);

            // The receiver is null, so each annotated method must be static and accept the Context
            // as its only argument.
            Object rawResult = method.invoke(null, context);

            // Booleans become "1" or "0". Any other type goes through String.valueOf, so a method
            // that returns null gives the string "null" here, not a null reference.
            if (rawResult instanceof String) {
                result = (String) rawResult;
            } else if (rawResult instanceof Boolean) {
                result = booleanToString((Boolean) rawResult);
            } else {
                result = String.valueOf(rawResult);
            }

            // Empty strings and the text "null" both count as blank. A method that returned null
            // therefore ends up as VALUE_IS_NULL_OR_BLANK.
            if (isNullOrBlank(result)) {
                ValidationCheck.Reason reason = new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.VALUE_IS_NULL_OR_BLANK);
                if (result != null) {
                    return reason;
                } else {
                    throw new RuntimeException("Result can't be null, attr: " + ann.attrName());
                }
            } else {
                if (result != null) {
                    // A non-blank value becomes the reason's message, for example "1" for a true
                    // boolean.
                    return new ValidationCheck.Reason(result);
                } else {
                    throw new RuntimeException("Result can't be null, attr: " + ann.attrName());
                }
            }
        } catch (IllegalAccessException e) {
            LOG.error("Can't get access to method for attr " + ann.attrName(), e);

            ValidationCheck.Reason reason = new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.VALUE_IS_NULL_OR_BLANK);
            if (result != null) {
                return reason;
            } else {
                throw new RuntimeException("Result can't be null, attr: " + ann.attrName());
            }

        } catch (InvocationTargetException e) {
            // The validator's own exception is the cause. An IllegalArgumentException or
            // SQLiteException is reported as a blank value, a SecurityException as a missing
            // permission. For other causes, boolean attributes fall back to "0" and the
            // rest to the annotation's default value.
            Throwable cause = e.getCause();
            if (cause instanceof IllegalArgumentException || cause instanceof SQLiteException) {
                LOG.error("In DefaultAttributeManager.getValue for attr " + ann.attrName(), cause);
                // the check gave no value: reported as a blank one, non-null so that finally lets
                // it through
                result = "";
                return new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.VALUE_IS_NULL_OR_BLANK);

            } else if (cause instanceof SecurityException) {
                // result is still null here, so without this flag the finally block would throw
                // over the pending return.
                permissionDenied = true;
                LOG.error("In DefaultAttributeManager.getValue for attr " + ann.attrName(), cause);
                return new ValidationCheck.Reason(ValidationCheck.Reason.ReasonCode.PERMISSION_NOT_GRANTED);
            } else {
                LOG.error("Can't invoke method for attr " + ann.attrName(), e);
                // For example, a boolean attribute whose method throws a NullPointerException
                // reports "0", just as if it had returned false.
                if (ann.returnType() == ValidationCheck.ValueType.BOOLEAN) {
                    result = booleanToString(false);
                } else {
                    // fall back to the default value
                    result = ann.defaultValue();
                }
            }
        } finally {
            // The finally block runs after every return above as well. An exception thrown here
            // replaces the pending return value.
            if (result == null && !permissionDenied) {
                throw new RuntimeException("Result can't be null, attr: " + ann.attrName());
            }
        }

        // Only the generic InvocationTargetException branch reaches this line, carrying the
        // fallback value.
        return new ValidationCheck.Reason(result);
    }

    private String booleanToString(boolean value) {
        return value ? "1" : "0";
    }

    /**
     * Scans DeviceInfo's declared methods for DeviceProperty, which must be retained at runtime to
     * be seen here. Entries are keyed by threeDsIndex, and a duplicate index keeps only the last
     * method found.
     */
    private Map<String, ValidationCheck> initializeAttributes() {
        LOG.debug("Entered initializeAttributes...");
        Map<String, ValidationCheck> attributes = new HashMap<>();
        Class<?> clazz = DeviceInfo.class;
        LOG.debug("Found class: " + clazz.getSimpleName());

        // Only methods declared directly on DeviceInfo are scanned, private ones included.
        // Reflection gives no fixed order, so which of two duplicate indexes wins is not
        // predictable.
        Method[] methods = clazz.getDeclaredMethods();
        LOG.debug("Methods: " + methods.length);
        for (Method method : methods) {
            LOG.debug("getting annotation for method: " + method.getName());
            DeviceProperty ann = method.getAnnotation(DeviceProperty.class);
            LOG.debug("ann=" + ann);
            if (ann != null) {
                LOG.debug("putting an attr: " + ann.threeDsIndex());
                attributes.put(ann.threeDsIndex(), new ValidationCheck(ann.threeDsIndex(), ann, method));
                LOG.debug("done putting");
            }
        }

        LOG.debug("exiting initializeAttributes, got attributes:" + attributes.size());
        return attributes;
    }

    private boolean isNullOrBlank(String str) {
        // Matching the literal "null" catches the result String.valueOf gives for a null return
        // value.
        return StringUtils.isEmpty(str) || "null".equals(str);
    }

    /**
     * The map is a HashMap, so the order of the returned list is not defined. The list holds the
     * same instances on every call, so a later call overwrites the reasons on checks returned
     * earlier.
     */
    List<ValidationCheck> collectValues(Context context) {
        List<ValidationCheck> result = new ArrayList<>();

        for (Map.Entry<String, ValidationCheck> attrEntry : this.attributes.entrySet()) {
            ValidationCheck check = attrEntry.getValue();

            check.reason = getAttributeValue(context, check);

            result.add(check);
        }
        return result;
    }
}
