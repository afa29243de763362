package com.valrovan.example;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;

/** Runs a test or the example session against a game whose assets hold no channel files (plain mode): target/resources-plain.ap_. */
public class PlainGameRunner extends RobolectricTestRunner {

    public PlainGameRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected Properties getBuildSystemApiProperties() {
        Properties properties = new Properties();
        properties.putAll(super.getBuildSystemApiProperties());
        properties.setProperty("android_resource_apk", "target/resources-plain.ap_");
        return properties;
    }
}
