/*
 * Marks a Retrofit service interface with the BaseUrlProvider class that ServiceFactory
 * instantiates; runtime retention lets getAnnotation find it.
 */
package app.net.client.api.annotation;

import app.net.client.api.BaseUrlProvider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaseUrl {
    Class<? extends BaseUrlProvider> value();
}
