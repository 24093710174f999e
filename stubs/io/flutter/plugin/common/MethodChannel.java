// Stand-in for the Flutter engine's MethodChannel.
package io.flutter.plugin.common;

import io.flutter.view.FlutterView;

public class MethodChannel
{
    private final FlutterView view;
    private final String name;

    public MethodChannel(FlutterView view, String name)
    {
        this.view = view;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler)
    {
        view.handlers.put(name, handler);
    }

    public interface MethodCallHandler
    {
        void onMethodCall(MethodCall call, Result result);
    }

    /**
     * Unlike Flutter's Result, this has no error method.
     */
    public interface Result
    {
        void success(Object result);

        void notImplemented();
    }
}
