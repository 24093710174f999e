// Stand-in for the Flutter engine's FlutterView.
package io.flutter.view;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView
{
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    public void receive(String channel, MethodCall call, MethodChannel.Result result)
    {
        // A channel without a handler throws NullPointerException here, unlike Flutter.
        handlers.get(channel).onMethodCall(call, result);
    }
}
