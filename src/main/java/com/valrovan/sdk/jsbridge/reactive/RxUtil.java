/*
 * A process-wide dispatcher that turns parsed page requests into reflective calls on registered
 * receiver objects. Receivers are bound to one LnJsWebView at a time. For each receiver, post
 * looks up a ValroVanJavascriptInterface method named after the request, creates a callback object
 * from a ValroVanJavascriptCallback nested class if one fits, splices it into the string
 * parameters and invokes the method. The callback gets the current web view and the request's
 * callback name, so the method can answer the page.
 */
package com.valrovan.sdk.jsbridge.reactive;

import android.util.Log;
import android.util.Pair;

import com.valrovan.sdk.jsbridge.LnJsWebView;
import com.valrovan.sdk.jsbridge.dto.CallNativeRequest;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class RxUtil {
    private static final String TAG = RxUtil.class.getSimpleName();
    /**
     * Lazily created single instance; get() is synchronized, so concurrent first calls create only
     * one.
     */
    private static RxUtil sRxUtil;
    private List<Object> listenerList = new ArrayList<>();
    private LnJsWebView mWebView;

    private RxUtil() {

    }

    public synchronized static RxUtil get() {
        if (null == sRxUtil) {
            sRxUtil = new RxUtil();
        }
        return sRxUtil;
    }

    public void register(LnJsWebView webView, Object receiver) {

        Log.d(TAG, "register " + (webView == null) + " object:" + receiver);
        if (webView != null) {
            // Binding a different web view drops every receiver registered for the previous one. A
            // null web view is ignored, and the same receiver can be added twice, which makes it
            // handle each request twice.
            if (webView != this.mWebView) {
                this.mWebView = webView;
                listenerList.clear();
                listenerList.add(receiver);
            } else {
                listenerList.add(receiver);
            }
        }
    }

    public void unregisterAll() {
        listenerList.clear();
    }

    /**
     * 解除绑定
     *
     * @param receiver
     */
    public void unregister(Object receiver) {
        listenerList.remove(receiver);
    }

    public void post(CallNativeRequest request) {
        // Every receiver with a matching method is invoked, not just the first, and reflection
        // errors are printed while the loop goes on.
        for (Object item : listenerList) {
            Method method = getMatchValroVanJsInterfaces(item, request);
            if (method == null) {
                continue;
            }
            try {
                String[] params = request.getParams();
                // A new callback object is made for each call, so it carries this request's
                // callback name. Callback classes are expected to extend CallJsHandler, because
                // the instance is cast to it.
                Pair<Integer, Object> pair = getCallbackParam(item, method);
                if (pair != null && pair.second != null) {
                    ((CallJsHandler) pair.second).setCallbackFuncName(request.getCallbackFunc());
                    ((CallJsHandler) pair.second).setupWebview(mWebView);
                }

                Object[] objects = makeupParams(pair, params);

                // An empty result means there are neither parameters nor a callback. Parameters
                // are strings, so the method's other parameters must be String, or invoke throws
                // IllegalArgumentException, which is caught below.
                if (objects != null && objects.length != 0) {
                    method.invoke(item, objects);
                } else {
                    method.invoke(item);
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    private Method getMatchValroVanJsInterfaces(Object listenerObj, CallNativeRequest request) {
        Log.d("pipa", "listenerObj:" + listenerObj);
        Class clazz = listenerObj.getClass();
        // getDeclaredMethods lists only methods of the receiver's own class, not inherited ones;
        // among overloads with the same name, whichever the array lists first is used.
        Method[] methods = clazz.getDeclaredMethods();
        if (methods != null) {
            for (Method method : methods) {
                if (method.isAnnotationPresent(ValroVanJavascriptInterface.class) && isMethodMatch(method, request)) {
                    return method;
                }
            }
        }
        return null;
    }

    private boolean isMethodMatch(Method method, CallNativeRequest request) {
        if (method == null || request == null) {
            return false;
        }
        String functionName = request.getFuncName();

        if (null != method && !isEmpty(functionName) && null != method.getName() && method.getName().equals(functionName)) {
            return true;
        }

        return false;
    }

    private Pair<Integer, Object> getCallbackParam(Object object, Method method) {
        Class clazz = object.getClass();

        // Only nested classes of the receiver's class are searched. The first annotated one that
        // fits a parameter is created through its no-argument constructor, and if that fails no
        // callback is passed.
        Class[] clazzs = clazz.getDeclaredClasses();
        Class[] clazzesParameter = method.getParameterTypes();

        if (clazzs == null) {
            return null;
        }
        if (clazzesParameter == null) {
            return null;
        }

        for (Class item : clazzs) {
            if (item.isAnnotationPresent(ValroVanJavascriptCallback.class)) {
                for (int i = 0; i < clazzesParameter.length; i++) {
                    if (clazzesParameter[i].isAssignableFrom(item)) {
                        try {
                            return new Pair<>(i, item.newInstance());
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                            return null;
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * 把回调对象插入到其参数位置，组成最终的调用参数
     */
    public Object[] makeupParams(Pair<Integer, Object> pair, Object[] objects) {
        if (pair == null) {
            return objects;
        }

        // Example: params ["a", "b"] with the callback at index 1 give ["a", callback, "b"], and
        // no params give just [callback]. Null params become empty strings.
        if (objects == null || objects.length == 0) {
            objects = new Object[1];
            objects[0] = pair.second;
        } else {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] == null) {
                    objects[i] = "";
                }
                Log.i("h5frame", (String) objects[i]);
                Class<?> clazz = objects[i].getClass();
                if(Long.class.equals(clazz)){
                    objects[i] = Long.parseLong((String) objects[i]);
                }
                list.add(objects[i]);
            }

            list.add(pair.first, pair.second);
            objects = list.toArray();
        }
        return objects;
    }


    private boolean isEmpty(String str) {
        return str == null || str.trim().equals("");
    }
}
