package camera;

import android.os.IBinder;

import java.lang.reflect.Method;

// The old platform flashlight service (IHardwareService.setFlashlightEnabled), reached by reflection where the
// platform has it; target is null elsewhere. The scanner turns it off when it pauses.
public final class CameraReflector {
    public static final Object target;
    public static final Method method;

    static {
        Object service = null;
        Method setter = null;
        try {
            Object binder = Class.forName("android.os.ServiceManager").getMethod("getService", String.class).invoke(null, "hardware");
            service = Class.forName("android.os.IHardwareService$Stub").getMethod("asInterface", IBinder.class).invoke(null, binder);
            setter = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
        } catch (Exception e) {
            service = null;
        }
        target = service;
        method = setter;
    }

    public static Object invoke(Method method, Object target, Object[] args) {
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
