/*
 * Stand-in for the event bus library's Subscriber annotation, which no package registry serves.
 * Written from this app's calls alone.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method that receives the events posted under its tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

    /**
     * The tag of post(event), and of a bare @Subscriber.
     */
    String DEFAULT_TAG = "default_tag";

    String tag() default DEFAULT_TAG;
}
