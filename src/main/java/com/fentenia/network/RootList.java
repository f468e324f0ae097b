/*
 * Runtime-visible annotation holding an array of SimpleXML Root annotations, empty by default.
 */
package com.fentenia.network;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.simpleframework.xml.Root;

@Retention(RetentionPolicy.RUNTIME)
public @interface RootList {
    Root[] value() default {};
}
