/*
 * Binder interface whose stub uses the com.google.android.gms.dynamic.IObjectWrapper descriptor.
 * asInterface returns null for a null binder and returns the local object when it already
 * implements ObjectWrapper. Otherwise it returns a new ObjectWrapperProxy around the binder.
 */
package wrapper;

import android.os.IBinder;
import android.os.IInterface;

public interface ObjectWrapper extends IInterface {
    abstract class ObjectWrapperStub extends j3.b_2 implements ObjectWrapper {
        public ObjectWrapperStub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static ObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            return queryLocalInterface instanceof ObjectWrapper ? (ObjectWrapper) queryLocalInterface : new ObjectWrapperProxy(iBinder);
        }
    }
}
