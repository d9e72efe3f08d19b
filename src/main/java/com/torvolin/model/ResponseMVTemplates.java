/*
 * Container with three empty nested classes; none declares any member.
 */
package com.torvolin.model;

public class ResponseMVTemplates {

    public static class Pivot {
    }

    public static class Templates {
    }

    public static class Data {
    }
}
