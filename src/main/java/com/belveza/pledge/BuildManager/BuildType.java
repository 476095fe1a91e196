/*
 * Supplies the API base URL by returning the public static field testing.
 */
package com.belveza.pledge.BuildManager;

public class BuildType {
    public static String testing =" https://pledge-api.example/";

    public static String getBaseUrl() {
        return testing;
    }
}
