/*
 * Stand-in for OpenGL ES 1.x (test side only). The test host has no GL: this GL11 draws nothing;
 * glGenTextures hands out increasing texture ids.
 */
package com.dorvovo.launcher;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL11;

public final class StubGL implements InvocationHandler {
    public final GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(),
            new Class<?>[] { GL11.class }, this);
    private int nextTexture = 1;

    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        if (method.getName().equals("glGenTextures")) {
            for (int i = 0; i < (Integer) args[0]; i++) {
                if (args[1] instanceof int[]) {
                    ((int[]) args[1])[(Integer) args[2] + i] = nextTexture++;
                } else {
                    ((IntBuffer) args[1]).put(nextTexture++);
                }
            }
        }
        Class<?> type = method.getReturnType();
        // Every other call draws and stores nothing, and answers 0, false or null, so glIsTexture
        // is false even for an id glGenTextures handed out, unlike a real GL11.
        return type == int.class ? Integer.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
    }
}
