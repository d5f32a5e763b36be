/*
 * Formats arbitrary objects into readable text and writes them to android.util.Log under a tag.
 * Each level method funnels into printObject, which renders Strings as they are, Collections as
 * indexed lines, Maps as key=value lines and other objects through objectToString. printString
 * then adds the optional caller position and picks the Log level. The static isDebug flag gates
 * output: while it is false, only Error-level messages are written and json prints nothing.
 */
package com.talvetra.gamesdk.log;

import android.util.Log;

import com.talvetra.gamesdk.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打印Log
 *
 */
class Logger implements Printer {

    /**
     * When true, each message is prefixed with the caller's class, method and line, taken from the
     * passed StackTraceElement; while false, that element is never read.
     */
    private boolean isShowLogPosition = false;
    private static boolean isDebug = false;
    /**
     * Type names whose field values objectToString prints. They are matched case-insensitively
     * against the field type's full name, so boxed types such as Integer and all other field types
     * are left out.
     */
    private static final String[] types = { "int", "java.lang.String", "boolean", "char", "float", "double", "long", "short", "byte" };

    @Override
    public void d(String tag, StackTraceElement traceElement, Object object) {
        printObject(LogType.Debug, tag, traceElement, object);
    }

    @Override
    public void e(String tag, StackTraceElement traceElement, Object object) {
        printObject(LogType.Error, tag, traceElement, object);
    }

    @Override
    public void w(String tag, StackTraceElement traceElement, Object object) {
        printObject(LogType.Warn, tag, traceElement, object);
    }

    @Override
    public void i(String tag, StackTraceElement traceElement, Object object) {
        printObject(LogType.Info, tag, traceElement, object);
    }

    @Override
    public void v(String tag, StackTraceElement traceElement, Object object) {
        printObject(LogType.Verbose, tag, traceElement, object);
    }

    @Override
    public void json(String tag, StackTraceElement traceElement, String jsonStr) {
        // Only input starting with "{" or "[" is pretty-printed, with four-space indents, at Info
        // level. Anything else, including text with leading whitespace, is dropped silently, and a
        // parse error is logged at Error level.
        if (isDebug) {
            if (!StringUtils.isEmpty(jsonStr)) {
                try {
                    if (jsonStr.startsWith("{")) {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String message = jsonObject.toString(4);
                        i(tag, traceElement, message);
                    } else if (jsonStr.startsWith("[")) {
                        JSONArray jsonArray = new JSONArray(jsonStr);
                        String message = jsonArray.toString(4);
                        i(tag, traceElement, message);
                    }
                } catch (JSONException e) {
                    e(tag, traceElement, e);
                }
            }
        }
    }


    private void printObject(LogType logType, String tag, StackTraceElement traceElement, Object object) {
        // A null object logs nothing at all, not even the text null.
        if (object == null) {
            return;
        }
        if (object instanceof String) {
            printString(logType, tag, traceElement, (String) object);
        } else if (object instanceof Collection) {
            Collection<Object> collection = (Collection<Object>)object;
            String str = "[\n";
            // An empty collection also logs nothing. Otherwise each element gets its index; for
            // example, two elements give "[\n[0]:a,\n[1]:b\n\n]".
            if (collection.isEmpty()) {
                return;
            }
            Iterator<Object> objects = collection.iterator();
            int index = 0;
            while (objects.hasNext()) {
                Object ob = objects.next();
                str += (String.format("[%d]:%s%s", index, objectToString(ob), (index < collection.size()-1 ? ",\n" : "\n" )));
                index++;
            }
            printString(logType, tag, traceElement, str + "\n]");
        } else if (object instanceof Map) {
            // Unlike the collection branch, there is no empty check here, so an empty map still
            // logs " {\n}".
            String str = " {\n";
            Map<Object, Object> map = (Map<Object, Object>) object;
            Set<Object> set = map.keySet();
            for (Object key : set) {
                Object value = map.get(key);
                str += String.format("[%s = %s]\n", objectToString(key), objectToString(value));
            }
            printString(logType, tag, traceElement, str + "}");
        } else {
            printString(logType, tag, traceElement, objectToString(object));
        }
    }

    /**
     * 将对象转换成String
     */
    private <T> String objectToString(T object) {
        if (object == null) {
            return "null";
        }
        String result = object.toString();
        // Only objects still using Object's default toString, whose text starts with ClassName@,
        // are expanded; any object that overrides toString is printed as is.
        if (result.startsWith(object.getClass().getName() + "@")) {
            //只解析一层,不遍历
            StringBuilder builder = new StringBuilder(object.getClass().getSimpleName() + "{");
            // getDeclaredFields covers this class alone, not inherited fields. For example, a
            // Point with int x=1 and y=2 becomes "Point{x=1, y=2}", and a class with no matching
            // fields becomes "Point{}".
            Field[] fields = object.getClass().getDeclaredFields();
            Object value = null;
            for (Field field : fields) {
                field.setAccessible(true);
                for (String type : types) {
                    if (field.getType().getName().equalsIgnoreCase(type)) {
                        value = null;
                        try {
                            value = field.get(object);
                        } catch (IllegalAccessException iae) {
                            value = field == null ? "null" : iae.toString();
                            builder.append(String.format("%s=%s, ", field.getName(), value));
                            // A field's type matches at most one name in types, so this break only
                            // ends the inner scan early after the failure text is written.
                            break;
                        } catch (Throwable o) {
                            builder.append(String.format("%s=%s, ", field.getName(), "null"));
                            break;
                        }
                        value = value == null ? "null" : value.toString();
                        builder.append(String.format("%s=%s, ", field.getName(), value));
                    }
                }
            }
            // 将末尾的", "替换为"}"
            if (builder.toString().endsWith(", ")) {
                builder.replace(builder.length() - 2, builder.length(), "}");
            } else {
                builder.append("}");
            }
            result = builder.toString();
        }

        return result;
    }

    private void printString(LogType logType, String tag, StackTraceElement traceElement, String objStr) {
        String traceStr = "";
        if (isShowLogPosition) {
            traceStr = "日志所在位置:" + getLogPosition(traceElement) + "\n";
        }
        // Without isDebug, the switch handles only Error, so Verbose, Debug, Info and Warn
        // messages are discarded.
        if (isDebug) {
            switch (logType) {
                case Info:
                    Log.i(tag, traceStr + "日志内容:" + objStr);
                    break;
                case Debug:
                    Log.d(tag, traceStr + "日志内容:" + objStr);
                    break;
                case Warn:
                    Log.w(tag, traceStr + "日志内容:" + objStr);
                    break;
                case Error:
                    Log.e(tag, traceStr + "日志内容:" + objStr);
                    break;
                case Verbose:
                    Log.v(tag, traceStr + "日志内容:" + objStr);
                    break;
            }
        } else {
            switch (logType) {
                case Error:
                    Log.e(tag, traceStr + "日志内容:" + objStr);
                    break;
            }
        }
    }

    private String getLogPosition(StackTraceElement traceElement) {
        String classname = traceElement.getClassName();
        // Keeps the simple class name; for example, com.example.Foo becomes Foo.
        classname = classname.substring(classname.lastIndexOf(".") + 1);
        String methodName = traceElement.getMethodName();
        int line = traceElement.getLineNumber();
        return "类名:" + classname + ";方法名:" + methodName + ";所在行数:" + line;
    }

    private enum LogType {
        Verbose, Debug, Info, Warn, Error;
    }

}
