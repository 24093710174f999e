// As the Flutter tool generates it for an app without plugins.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant
{
    public static void registerWith(FlutterActivity registry)
    {
    }
}
