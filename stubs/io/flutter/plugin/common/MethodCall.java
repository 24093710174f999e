// Stand-in for the Flutter engine's MethodCall.
package io.flutter.plugin.common;

import java.util.Map;

public class MethodCall
{
    public final String method;
    private final Object arguments;

    public MethodCall(String method, Object arguments)
    {
        this.method = method;
        this.arguments = arguments;
    }

    public <T> T argument(String key)
    {
        // Unlike Flutter's, JSONObject arguments aren't read here.
        return arguments == null ? null : (T) ((Map<?, ?>) arguments).get(key);
    }
}
