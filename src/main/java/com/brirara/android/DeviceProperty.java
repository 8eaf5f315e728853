/*
 * Declares metadata for a device property on a method: its 3DS index, attribute name, the
 * permission it needs, a fallback value, the value type used in validation and an OS version
 * range. Because of runtime retention, reflection can read these values off the annotated methods.
 */
package com.brirara.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime so the values can be read by reflection from annotated methods.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
@interface DeviceProperty {

    // 3ds id
    String threeDsIndex();

    String attrName();

    // Permission name of check /NP - for no need permission
    String permission() default "NP";

    String defaultValue() default "<n/a>";

    ValidationCheck.ValueType returnType() default ValidationCheck.ValueType.STRING;

    int minOSVersion() default 8;
    int maxOSVersion() default -1;
}
