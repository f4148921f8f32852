// Stand-in for Flutter's MethodCall (the engine is not rebuilt).
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    private final Map<String, Object> arguments;

    /**
     * Takes only a Map here, whereas Flutter's MethodCall accepts any Object as arguments and
     * exposes it as a public field.
     */
    public MethodCall(String method, Map<String, Object> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        return arguments == null ? null : (T) arguments.get(key);
    }
}
