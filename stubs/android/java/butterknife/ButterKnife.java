package butterknife;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for ButterKnife's {@code ButterKnife} class. No served ButterKnife release has both
 * generations of its API, and this project keeps both kinds of checked-in bindings: the 6.0-style
 * {@code X$$ViewInjector} with its static {@code inject(Finder, X, Object)} and {@code reset(X)},
 * and the 8-style {@code X_ViewBinding} constructor {@code (X, View)}. Like the library, it finds
 * the binding by class name through reflection, walking up from the target's class until it
 * reaches a framework class. The rest of ButterKnife (Unbinder, Utils, DebouncingOnClickListener,
 * OnClick, BindView) comes from the real butterknife-runtime and butterknife-annotations 10.2.3.
 */
public final class ButterKnife {
    private static final Map<Class<?>, Method> INJECTORS = new LinkedHashMap<>();
    private static final Map<Class<?>, Method> RESETTERS = new LinkedHashMap<>();
    private static final Method NONE;

    static {
        try {
            NONE = ButterKnife.class.getDeclaredMethod("none");
        } catch (NoSuchMethodException e) {
            throw new AssertionError(e);
        }
    }

    private ButterKnife() {
    }

    @SuppressWarnings("unused")
    private static void none() {
    }

    /** Where the views are looked up: an Activity, a View or a Dialog. */
    public enum Finder {
        VIEW {
            @Override
            public View findOptionalView(Object source, int id) {
                return ((View) source).findViewById(id);
            }
        },
        ACTIVITY {
            @Override
            public View findOptionalView(Object source, int id) {
                return ((Activity) source).findViewById(id);
            }
        },
        DIALOG {
            @Override
            public View findOptionalView(Object source, int id) {
                return ((Dialog) source).findViewById(id);
            }
        };

        public abstract View findOptionalView(Object source, int id);

        public View findRequiredView(Object source, int id, String who) {
            View view = findOptionalView(source, id);
            if (view == null) {
                throw new IllegalStateException("Required view with id '" + id + "' for " + who
                        + " was not found. If this view is optional add '@Optional' annotation.");
            }
            return view;
        }
    }

    public static void inject(Activity target) {
        inject(target, target, Finder.ACTIVITY);
    }

    public static void inject(View target) {
        inject(target, target, Finder.VIEW);
    }

    public static void inject(Dialog target) {
        inject(target, target, Finder.DIALOG);
    }

    public static void inject(Object target, Activity source) {
        inject(target, source, Finder.ACTIVITY);
    }

    public static void inject(Object target, View source) {
        inject(target, source, Finder.VIEW);
    }

    public static void inject(Object target, Dialog source) {
        inject(target, source, Finder.DIALOG);
    }

    /** Sets the fields the injector assigned back to null. */
    public static void reset(Object target) {
        Method reset = find(target.getClass(), RESETTERS, "reset");
        if (reset != NONE) invoke(reset, target);
    }

    private static void inject(Object target, Object source, Finder finder) {
        Method inject = find(target.getClass(), INJECTORS, "inject");
        if (inject != NONE) invoke(inject, finder, target, source);
    }

    private static synchronized Method find(Class<?> cls, Map<Class<?>, Method> cache, String name) {
        Method method = cache.get(cls);
        if (method != null) return method;
        String clsName = cls.getName();
        if (clsName.startsWith("android.") || clsName.startsWith("java.")) return NONE;
        try {
            Class<?> injector = Class.forName(clsName + "$$ViewInjector", true, cls.getClassLoader());
            method = name.equals("inject")
                    ? injector.getMethod(name, Finder.class, cls, Object.class)
                    : injector.getMethod(name, cls);
        } catch (ClassNotFoundException e) {
            method = find(cls.getSuperclass(), cache, name);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Unable to inject views for " + clsName, e);
        }
        cache.put(cls, method);
        return method;
    }

    private static void invoke(Method m, Object... args) {
        try {
            m.invoke(null, args);
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException) throw (RuntimeException) cause;
            throw new RuntimeException("Unable to inject views", cause);
        }
    }

    /** Binds an activity through its {@code X_ViewBinding}, the 8-style binding. */
    public static Unbinder bind(Activity target) {
        return bind(target, target.getWindow().getDecorView());
    }

    public static Unbinder bind(Object target, View source) {
        for (Class<?> cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
            String name = cls.getName();
            if (name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.")) break;
            try {
                Class<?> binding = Class.forName(name + "_ViewBinding", true, cls.getClassLoader());
                Constructor<?> c = binding.getConstructor(cls, View.class);
                return (Unbinder) c.newInstance(target, source);
            } catch (ClassNotFoundException e) {
                // try the superclass, as the library does
            } catch (ReflectiveOperationException e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                throw new RuntimeException("Unable to create binding instance.", cause);
            }
        }
        return Unbinder.EMPTY;
    }
}
