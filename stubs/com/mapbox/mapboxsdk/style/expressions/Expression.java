// Stand-in for the Mapbox Maps SDK 9.x (native renderer, not loadable here): style expressions as a small tree
// that evaluate(feature) works out, so layer filters apply to queried features.
package com.mapbox.mapboxsdk.style.expressions;

import com.google.gson.JsonElement;
import com.mapbox.geojson.Feature;

import java.util.Objects;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    public static Expression literal(String value) {
        return new Expression("literal", value);
    }

    public static Expression get(String key) {
        return new Expression("get", key);
    }

    public static Expression eq(Expression compareOne, Expression compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    public static Expression eq(Expression compareOne, String compareTwo) {
        return eq(compareOne, literal(compareTwo));
    }

    /**
     * The value of this expression for the feature: a String, Double, Boolean or null.
     */
    public Object evaluate(Feature feature) {
        switch (operator) {
            case "literal":
                return arguments[0];
            case "get":
                String key = (String) arguments[0];
                return feature.hasNonNullValueForProperty(key) ? toValue(feature.getProperty(key)) : null;
            default:
                return Objects.equals(((Expression) arguments[0]).evaluate(feature),
                        ((Expression) arguments[1]).evaluate(feature));
        }
    }

    private static Object toValue(JsonElement element) {
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        if (element.getAsJsonPrimitive().isNumber()) {
            return element.getAsDouble();
        }
        return element.getAsJsonPrimitive().isBoolean() ? (Object) element.getAsBoolean() : element.getAsString();
    }
}
