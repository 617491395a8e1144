/*
 * Stand-in for the GPU behind GLSurfaceView (a plain stand-in: this host has no OpenGL ES). It
 * hands out texture names from glGenTextures and accepts every other GL10 call, drawing nothing.
 */
package example.gpu;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StandInGL10 {

	private StandInGL10() {
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler() {
			private int mNextTexture = 1;

			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("glGenTextures")) {
					int[] textures = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						textures[(Integer) args[2] + i] = mNextTexture++;
					}
				}
				// Methods returning int give 0, so glGetError always reports GL_NO_ERROR.
				return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
			}
		});
	}
}
